/*
 * Gives a read-only view of the current instance's transaction log files. start() must run first,
 * because it looks up the transaction and log managers that every other method uses. getFileInfo
 * turns the manager's start times into FileInfo records sorted latest first. getStartTimes,
 * getActualFilecount and readFile all count positions in that sorted order. readFile opens one
 * file through the log manager and keeps its DATA entries as LogEntry objects.
 */
package uk.co.calvanex.system.engine;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine2.TransactionLogManager;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TransactionLogManagerFactory;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.ITransactionLogReader;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ITransactionLogManager;
import uk.co.calvanex.system.iface2.ITransactionManager;
import uk.co.calvanex.system.util.BlockedFile;
import uk.co.calvanex.util.Sort;
import uk.co.calvanex.util.Sortable;

public class TransactionLogReader extends BasicSupport implements ITransactionLogReader {
    
    /**
     * Both managers stay null until start() runs, so calls made before it fail.
     */
    private ITransactionManager transactionManager;
    private ITransactionLogManager transactionLogManager;

    public void start() {
        IInstanceComponent i = InstanceThread.currentInstance();
        transactionManager = TransactionManagerFactory.findTransactionManager(i);
        transactionLogManager = TransactionLogManagerFactory.findTransactionLogManager(i);
    }
 
    /* Check if the application sends transactions to the server */
    public boolean getSendTransactionsToServer() {
        return transactionManager.getSendTransactionsToServer();
    }

    /* Get the configured filecount */
    public int getFilecount() {
        return transactionLogManager.getFilecount();
    }

    /* Get the actual filecount */
    public int getActualFilecount() {
        // Counts only the slots with a non-zero start time, so this can be smaller than the
        // configured getFilecount().
        return getStartTimes().length;
    }

    /* Get the start times of all the files */
    public Date[] getStartTimes() {
        FileInfo[] f = getFileInfo();
        Date[] d = new Date[f.length];
        // Copies the dates in sorted order, latest first, with all the work done in the loop
        // header.
        for (int i=0; i<f.length; d[i]=f[i].date, i++) {}
        return d;
    }

    /* Read a specific file (or null if not existing) */
    public ILogEntry[] readFile(int filenr) throws IOException,ClassNotFoundException {
        // filenr is a position in the latest-first list, not the manager's slot number: start
        // times {0, 500, 900} give [(2,900), (1,500)], so readFile(0) opens slot 2. A negative or
        // too-large filenr returns null.
        FileInfo[] f = getFileInfo();
        /* Get the requested file */
        if ((filenr >= 0) && (filenr < f.length)) {
            Vector v = new Vector();
            BlockedFile file = transactionLogManager.openFileReadOnly(f[filenr].filenr);
            try {
            Enumeration entries = file.entries(0L);
            while (entries.hasMoreElements()) {
                TransactionLogManager.FileEntry entry = null;
                try {
                    // An EOFException skips only the entry it came from. Other IOExceptions and
                    // ClassNotFoundException go to the caller, and the finally block still closes
                    // the file.
                    entry = TransactionLogManager.FileEntry.readEntry((InputStream)entries.nextElement());
                    // Entries of any other type are read but not returned.
                    if (entry.type == TransactionLogManager.FileEntry.DATA) {
                        v.addElement(new LogEntry(entry));
                    }
                } catch (EOFException e) {
                    /* just skip bad entries */
                }
            }
            } finally {
                file.close();
            }
            ILogEntry[] ret = new ILogEntry[v.size()];
            v.copyInto(ret);
            return ret;
        }
        return null;
    }

    /* Get information about existing log files */
    private FileInfo[] getFileInfo() {
        long[] startTimes = transactionLogManager.getStartTimes();
        /* Find existing files, and when they started */
        int count = 0;
        // The first pass counts the used slots so the array has exactly that size; a start time of
        // 0 marks a slot with no file.
        for (int i=0; i<startTimes.length; i++) {
            if (startTimes[i] != 0) {
                count++;
            }
        }
        FileInfo[] f = new FileInfo[count];
        count = 0;
        for (int i=0; i<startTimes.length; i++) {
            if (startTimes[i] != 0) {
                f[count++] = new FileInfo(i,startTimes[i]);
            }
        }
        /* Sort by start time, latest first */
        Sort.sort(f);
        return f;
    }
                 
    /* -----------------------------------------------------------------------
           Inner classes
       ----------------------------------------------------------------------- */
    
    /* The LogEntry Implementation */
    public static class LogEntry implements ILogEntry {
        /**
         * The values are copied from a FileEntry when the object is built; data is kept as the
         * same Vector reference.
         */
        private int transactionNumber;
        private boolean onServer;
        private Vector data;
        private boolean flattened;

        LogEntry(TransactionLogManager.FileEntry source) {
            transactionNumber = source.transactionNumber;
            onServer = source.upToDate;
            data = source.data;
            // flattened is the inverse of the entry's notFlattened flag.
            flattened = !source.notFlattened;
        }

        public int getTransactionNumber() {
           return transactionNumber;
        }

        public boolean isOnServer() {
           return onServer;
        }

        public Vector getData() {
           return data;
        }

        /**
         * A flattened entry gives null; otherwise the first ITransaction in data is returned, or
         * null if there is none.
         */
        public ITransaction getTransaction() {
           if (flattened) {
              return null;
           } else {
              for (int i=0; i<data.size(); i++) {
                 Object obj = data.elementAt(i);
                 if (obj instanceof ITransaction) {
                    return (ITransaction)obj;
                 }
              }
              return null;
           }
        }

    }

    /* File information class */
    static class FileInfo implements Sortable {
        /**
         * The manager's slot number, used to open the file; date is its start time.
         */
        int filenr;
        Date date;

        FileInfo(int filenr,long start) {
            this.filenr = filenr;
            date = new Date(start);
        }

        public int compareTo(Sortable another) {
            // The other date is compared with this one, which reverses the usual order: this at
            // 100 and another at 200 gives a positive result, so the later date sorts first.
            return ((FileInfo)another).date.compareTo(date);
        }
    }

}

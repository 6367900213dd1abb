/*
 * Keeps a rotating set of numbered transaction log files, appends each logged transaction to the
 * current one, and reposts logged entries to the server. Callers log a transaction with
 * logTransaction and then report its outcome with logComplete; a background thread started on
 * first use waits on this object, turns completed and aborted counts into a batch size, and
 * reposts that many entries, using a FIFO of entry sizes to find their byte range. highWaterMark
 * and tideMark are file offsets shared under the object monitor: the first marks where all entries
 * are confirmed, the second how far the thread has read. When the current file passes the size or
 * age limit, it is closed and the next file in the cycle is deleted so it starts again with a new
 * header. Other methods resend logs by date, by number range or under new transaction numbers, all
 * decoding entries through FileEntry.
 */
package uk.co.calvanex.system.engine2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.engine.TransManager;
import uk.co.calvanex.system.error.DuplicateInsertException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.ITransactionLogHeader;
import uk.co.calvanex.system.iface.ITransactionValidator;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IJMXManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.ITransactionLogManager;
import uk.co.calvanex.system.util.BlockedFile;
import uk.co.calvanex.system.util.BlockedFileInputStream;
import uk.co.calvanex.system.util.HardTotalsBlockedFile;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.system.util.RandomAccessBlockedFile;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.Suicide;

/**
 * Fields are guarded by the object monitor in the synchronized methods; run holds the same monitor
 * only while it updates counts and marks, not while it posts.
 */
public class TransactionLogManager extends BasicManager
    implements ITransactionLogManager, TransactionLogManagerMBean, Runnable {

  /**
   * When set, log files are opened as HardTotalsBlockedFile with this class name and a fixed size,
   * and the rename of an unnumbered file is skipped; null selects plain random-access files.
   */
  private String jposClass = null;

  /**
   * Base path; each log file is this name plus a dot and its index, e.g. transaction.log.0 and
   * transaction.log.1.
   */
  private String filename = "transaction.log";
  /**
   * Number of files in the rotation; it is never 1 internally, because setFilecount stores 2 for a
   * request of 1.
   */
  private int filecount = 2;
  /**
   * Remembers a request for one file so that getFilecount can still report 1.
   */
  private boolean filecountWasOne = false;
  /**
   * Size in kilobytes; used as filesize*1024 bytes for hard-totals files and as filesize*922 bytes
   * for the restart threshold.
   */
  private int filesize;
  /**
   * Age in hours after which a file may be restarted; 0 or less leaves fileTimeLimit untouched.
   */
  private int restartHours;
  /**
   * Stored in bytes but set in kilobytes; a file must exceed it before the age limit can restart
   * it.
   */
  private long restartMinSize;

  /**
   * When false, the public entry points return early or return empty results without opening any
   * file.
   */
  private boolean enabled;

  /**
   * Byte sizes of logged entries not yet covered by highWaterMark; logTransaction pushes them and
   * run pops them to advance tideMark, and the queue is replaced whenever everything is confirmed.
   */
  private Fifo txnPositions;
  /**
   * File currently appended to; null until openFile runs and again after restartFile or
   * restartCorruptFiles close it.
   */
  BlockedFile file;
  /**
   * Index of the current file in the rotation; -1 until the first openFile scan picks one.
   */
  private int currentCount;
  /**
   * End offset of the current file when it was opened; last-entry lookups and the startup replay
   * work back from here.
   */
  private long initialEndOfFile;

  /**
   * Reused buffer: each entry is serialized into it after a reset and then copied to the current
   * file in a single append.
   */
  private FileAppenderStream byteOut;

  // for each transaction log file, the start time (milliseconds) in position n
  // contained in file n (0 if not started)
  private long startTimes[];

  /**
   * Offset up to which every logged entry is confirmed; restartFile reposts everything from here
   * on.
   */
  private long highWaterMark;
  /**
   * Number of the last entry below highWaterMark; -1 until a batch is confirmed after the file is
   * opened.
   */
  private int highWaterTransactionNumber = -1;
  /**
   * Offset up to which the thread has selected entries to post; it is kept at or beyond
   * highWaterMark.
   */
  private long tideMark;
  /**
   * Cache filled by logTransaction; -1 makes getLastTransactionNumber read the file instead.
   */
  private int lastTransactionNumber = -1;
  /**
   * Cache filled by logTransaction when the identifier is Serializable; null makes
   * lastTransactionIdentifier read the file.
   */
  private Serializable lastTransactionIdentifier = null;
  /**
   * Entries logged but not yet confirmed by a caller or posted by the thread.
   */
  private int countPending; // entries
  private int countComplete; // entries
  private int countAborted; // entries
  /**
   * Size of the batch the thread is posting; while it is nonzero, logComplete cannot move
   * highWaterMark.
   */
  private int countPosting; // entries
  /**
   * True until the thread finishes its first pass over entries already in the file; while it is
   * true, posts are flagged as possible duplicates, no entry is marked up to date and logComplete
   * never restarts the file.
   */
  private boolean initialRecords = true;
  /**
   * Milliseconds slept after each post by the thread and by resendTransactionsToServer; read in
   * initialize with a default of 0.
   */
  private int postTimeout = 0;
  /**
   * Milliseconds the thread waits before retrying a post that failed with ServerException.
   */
  private int retryTimeout = 9000;

  /**
   * Absolute time in milliseconds after which the age restart can apply; 0 disables it.
   */
  private long fileTimeLimit = 0;
  /**
   * Byte size above which a fully confirmed file is restarted; 0 disables it.
   */
  private long fileSizeLimit = 0;

  /**
   * Optional service that supplies the user text for headers and footers.
   */
  private ITransactionLogHeader headerSupport;
  /**
   * Set after the first lookup, so a lookup that found nothing is not repeated.
   */
  private boolean gotHeaderSupport;

  /**
   * Posting thread, created lazily by startThread and stopped in terminate.
   */
  private Thread thread;

  private IRootData rootData;
  private IServer server;
  private IJMXManager jmxManager;
  private Object jmxHandle;
  private ILogHandler log;

  /**
   * Validator service, fetched lazily by the renumbering methods.
   */
  private ITransactionValidator txnValidator = null;

  /**
   * The first openFile scans all files because currentCount starts at -1; initialize must run
   * before any method that logs, since log is assigned only there.
   */
  public TransactionLogManager() {
    txnPositions = new Fifo();
    file = null;
    currentCount = -1;
    byteOut = new FileAppenderStream();
  }

  @Override
  public void initialize() {
    log = IDebug.debug.getLogHandler(getClass().getName());

    rootData = DataManagerFactory.findDataManager(this).getRootData();

    server = ServerFactoryManagerFactory.findServerFactoryManager(this).getServer();

    IConfigManager configManager = ConfigManagerFactory.findConfigManager(this);
    postTimeout =
        configManager
            .getDynamicInteger("beanstore.client.transactionlogmanager.postTimeout", 0)
            .value;

    jmxManager = JMXManagerFactory.findJMXManager(this);
    // The returned handle is kept so that terminate can unregister.
    jmxHandle = jmxManager.register(this);
  }

  public String getJPOSClass() {
    return jposClass;
  }

  public void setJPOSClass(String value) {
    jposClass = value;
  }

  public String getFilename() {
    return filename;
  }

  public void setFilename(String value) {
    filename = value;
  }

  public int getFilecount() {
    // Reports 1 when 1 was requested, even though two files are in use.
    return filecountWasOne ? 1 : filecount;
  }

  public void setFilecount(int value) {
    filecountWasOne = (value == 1);
    // Example: setFilecount(1) stores 2 and sets the flag; setFilecount(3) stores 3 and clears it.
    filecount = (filecountWasOne ? 2 : value);
  }

  public int getFilesize() {
    return filesize;
  }

  public void setFilesize(int value) {
    filesize = value;
    // Example: setFilesize(100) gives a restart threshold of 92,200 bytes, below the 102,400 bytes
    // given to a hard-totals file of that size.
    fileSizeLimit = ((long) value) * 922;
  }

  public int getRestartHours() {
    return restartHours;
  }

  public void setRestartHours(int value) {
    restartHours = value;
  }

  public int getRestartMinSize() {
    // Truncates to whole kilobytes: setRestartMinSize(50) stores 51,200 bytes, and this then
    // returns 50.
    return (int) (restartMinSize / 1024);
  }

  public void setRestartMinSize(int value) {
    restartMinSize = ((long) value) * 1024;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean value) {
    enabled = value;
  }

  public Serializable lastTransactionIdentifier() {
    if (!enabled) return null;
    // The cache is set only by logTransaction; until then the identifier is read from the file.
    if (lastTransactionIdentifier != null) return lastTransactionIdentifier;

    try {
      openFile();
      // Uses the enumeration ending at initialEndOfFile with the flag set to true; headers and
      // footers carry a null identifier, so any non-null identifier found comes from a data entry.
      for (Enumeration entries = file.entries(initialEndOfFile, true); entries.hasMoreElements(); ) {
        try {
          FileEntry entry = FileEntry.readEntry((InputStream) entries.nextElement());
          if (log.isLogTraceEnabled())
            log.logTrace("reading last transaction id " + entry.transactionIdentifier);
          if (entry.transactionIdentifier != null)
            return (Serializable) entry.transactionIdentifier;
        } catch (EOFException e) {
          // A truncated entry is logged and skipped, and the search goes on with the next element.
          log.logError("incomplete record in log: " + e.toString(), e);
        }
      }
      return null;
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public int getLastTransactionNumber() {
    if (!enabled) return -1;
    // Without a cached value, returns the number of the first data entry the enumeration yields,
    // or -1 if it yields none.
    if (lastTransactionNumber != -1) return lastTransactionNumber;

    try {
      openFile();
      for (Enumeration entries = file.entries(initialEndOfFile, true); entries.hasMoreElements(); ) {
        try {
          FileEntry entry = FileEntry.readEntry((InputStream) entries.nextElement());
          if (entry.type == FileEntry.DATA) {
            if (log.isLogTraceEnabled())
              log.logTrace("reading last transaction id " + entry.transactionIdentifier);
            return entry.transactionNumber;
          }
        } catch (EOFException e) {
          log.logError("incomplete record in log: " + e.toString(), e);
        }
      }
      return -1;
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public int[] getTransactionNumbers() {
    // Reads data-entry numbers from the current file only.
    if (!enabled) return new int[0];

    // Grows in steps of 100: for 250 data entries the array grows to 200 and then 300 slots, and
    // is then trimmed to 250.
    int[] numbers = new int[100];
    int count = 0;

    try {
      openFile();
      for (Enumeration entries = file.entries(0); entries.hasMoreElements(); ) {
        try {
          FileEntry entry = FileEntry.readEntry((InputStream) entries.nextElement());
          if (entry.type == FileEntry.DATA) {
            if (count >= numbers.length) {
              int[] grown = new int[numbers.length + 100];
              System.arraycopy(numbers, 0, grown, 0, count);
              numbers = grown;
            }
            numbers[count++] = entry.transactionNumber;
          }
        } catch (EOFException e) {
          log.logError("incomplete record in log: " + e.toString(), e);
          // Unlike the other readers, stops at the first incomplete record and returns what it has
          // collected so far.
          break;
        }
      }
      if (count != numbers.length) {
        int[] trimmed = new int[count];
        System.arraycopy(numbers, 0, trimmed, 0, count);
        numbers = trimmed;
      }
      return numbers;
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public int getLastTransactionSentToServer() {
    // Returns -1 until a batch is fully confirmed, and again after each openFile.
    return highWaterTransactionNumber;
  }

  /**
   * Rotates to the next file: reposts unconfirmed entries, writes a footer when there is user
   * header text, closes the file and deletes the next file in the cycle.
   */
  public synchronized void restartFile() throws VException {
    if (!enabled) return;

    try {
      openFile();

      if (log.isLogTraceEnabled()) log.logTrace("try to restart transaction log");

      // Entries from highWaterMark on are not confirmed, so they are sent as possible duplicates
      // before the file is left; a truncated entry is skipped.
      for (Enumeration entries = file.entries(highWaterMark); entries.hasMoreElements(); ) {
        try {
          FileEntry entry = FileEntry.readEntry((InputStream) entries.nextElement());
          if (entry.type == FileEntry.DATA)
            postData(entry.data, entry.notFlattened, true);
        } catch (EOFException e) {
        }
      }

      String userHeader = getUserHeader(true);
      if (userHeader != null) {
        byteOut.reset();
        FileEntry.writeFooter(byteOut, userHeader);
        byteOut.appendToFile();
      }

      file.close();
      // With file null and currentCount already set, the next openFile opens the new index without
      // rescanning, writes a fresh header and resets marks and counters.
      file = null;

      // Example: with filecount 3 and currentCount 2, the next file is 0; its old contents are
      // deleted and its start time cleared.
      currentCount = (currentCount + 1) % filecount;
      openFile(currentCount).delete();
      startTimes[currentCount] = 0;

      if (log.isLogTraceEnabled()) log.logTrace("transaction log restarted");
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public void sendAllLogsToServer() throws VException {
    sendAllLogsToServer(true);
  }

  public void sendAllLogsToServer(boolean duplicateFlag) throws VException {
    sendRecentLogsToServer(null, duplicateFlag);
  }

  public void sendRecentLogsToServer(Date since) throws VException {
    sendRecentLogsToServer(since, true);
  }

  public void sendRecentLogsToServer(Date since, boolean duplicateFlag) throws VException {
    if (!enabled) return;

    // A null date becomes 0, so every file that has started passes the check below.
    long sinceTime = (since == null ? 0 : since.getTime());

    try {
      openFile();

      // Starts one past the current index, so files are visited from the next in the cycle and end
      // with the current one; with filecount 3 and currentCount 1 the order is 2, 0, 1.
      int filenr = currentCount;
      for (int i = 0; i < filecount; i++) {
        filenr = (filenr + 1) % filecount;

        // skip file if older than "since" (file does not start until the next
        // starts)
        if (startTimes[filenr] != 0
            && (startTimes[filenr] >= sinceTime
                || startTimes[(filenr + 1) % filecount] >= sinceTime)) {
          // The open current file is reused and kept open; other files are opened here and closed
          // in the finally block.
          BlockedFile f = (filenr == currentCount ? file : openFile(filenr));
          try {
            // ignore header
            long eof = f.endOfFile();
            // This continue still runs the finally block, so an empty file opened for the pass is
            // closed.
            if (eof == 0) continue;
            Enumeration entries = f.entries(eof, false);
            // The first element is the header and is discarded.
            entries.nextElement();
            for (; entries.hasMoreElements(); ) {
              FileEntry entry = null;
              try {
                entry = FileEntry.readEntry((InputStream) entries.nextElement());
              } catch (EOFException e) {
                log.logError("incomplete record in log: " + e.toString(), e);
                continue;
              }
              if (entry.type == FileEntry.DATA) {
                if (log.isLogTraceEnabled())
                  log.logTrace(
                      "posting from transaction log: trans number " + entry.transactionNumber);
                // A failing post propagates out and ends the whole send.
                postData(entry.data, entry.notFlattened, duplicateFlag);
              }
            }
          } finally {
            if (f != file) f.close();
          }
        }
      }
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public void resendTransactionsToServer(int start, int end) {
    resendTransactionsToServer(start, end, true);
  }

  /**
   * Returns at once; the spawned thread holds this object's monitor for the whole scan, so logging
   * and completion calls wait until it ends.
   */
  public synchronized void resendTransactionsToServer(
      final int start, final int end, final boolean duplicateFlag) {
    if (log.isLogInfoEnabled()) log.logInfo("posting transactions:" + start + " " + end);
    Thread t =
        new Thread(
            new Runnable() {
              public void run() {
                synchronized (TransactionLogManager.this) {
                  BlockedFile newFile = null;
                  try {
                    // Files are read in index order from 0, not by start time; files that never
                    // started are skipped because openFileReadOnly returns null for them.
                    for (int i = 0; i < filecount; i++) {
                      newFile = openFileReadOnly(i);
                      if (newFile != null) {
                        if (log.isLogTraceEnabled()) log.logTrace("Processing File: " + i);
                        Enumeration entries = newFile.entries(newFile.endOfFile(), false);
                        while (entries.hasMoreElements()) {
                          try {
                            FileEntry entry =
                                FileEntry.readEntry((InputStream) entries.nextElement());
                            String dataType = "";
                            switch (entry.type) {
                              case FileEntry.HEADER:
                                dataType = "Header";
                                break;
                              case FileEntry.DATA:
                                dataType = "Data";
                                break;
                              case FileEntry.FOOTER:
                                dataType = "Footer";
                                break;
                              default:
                                break;
                            }
                            log.logInfo(
                                "Successful read - Data type: "
                                    + dataType
                                    + " Txn no: "
                                    + entry.transactionNumber);
                            if (entry.type == FileEntry.DATA) {
                              if (log.isLogPerfEnabled())
                                log.logPerf("Reading Transaction " + entry.transactionNumber);
                              // Both bounds are inclusive: start 10 and end 12 repost numbers 10,
                              // 11 and 12 wherever they appear.
                              if (entry.transactionNumber >= start
                                  && entry.transactionNumber <= end) {
                                if (log.isLogTraceEnabled())
                                  log.logTrace(
                                      "posting from transaction log: trans number "
                                          + entry.transactionNumber);
                                try {
                                  postData(entry.data, entry.notFlattened, duplicateFlag);
                                  // Pauses postTimeout ms between posts; a failed post is logged
                                  // and the scan goes on.
                                  Thread.sleep(postTimeout);
                                } catch (VException e) {
                                  log.logError(
                                      "error posting from transaction log: trans number "
                                          + entry.transactionNumber,
                                      e);
                                }
                              }
                            }
                          } catch (ClassNotFoundException ex) {
                            log.logError("Invalid Class in TransactionLog " + i, ex);
                          } catch (IOException ex) {
                            log.logError("IO Exception reading transactionLog " + i, ex);
                          } catch (Exception e) {
                            // Any other failure on an entry is logged and the loop moves to the
                            // next element.
                            log.logError("Exception reading transactionLog " + i, e);
                          }
                        }
                        // For the current file the wrapper leaves the underlying file open.
                        newFile.close();
                      }
                    }
                  } catch (Exception e) {
                    log.logError(e.getMessage(), e);
                  }
                }
              }
            });
    t.start();
  }

  /**
   * Appends one data entry and records its byte size so the thread can find it later; the entry
   * counts as pending until it is confirmed.
   */
  public synchronized void logTransaction(
      Vector posts, Object transactionIdentifier, int transactionNumber, boolean notFlattened)
      throws VException {
    if (!enabled) return;

    // The thread is started before the first entry becomes pending.
    startThread();
    try {
      if (log.isLogTraceEnabled())
        log.logTrace(
            "logging transaction " + transactionNumber + " (ident " + transactionIdentifier + ")");

      openFile();
      long eot = file.endOfFile();
      byteOut.reset();
      // The entry is marked up to date only when nothing earlier is pending and the startup replay
      // is over, so after a restart run can resume from such an entry.
      FileEntry.writeData(
          byteOut,
          posts,
          transactionIdentifier,
          transactionNumber,
          notFlattened,
          (countPending == 0 && !initialRecords)); // upToDate

      try {
        byteOut.appendToFile();
        // Example: an end of file of 4,000 before the append and 4,350 after it pushes a size of
        // 350.
        eot = file.endOfFile() - eot; // get the transaction size

        // push the transaction size on a FIFO
        txnPositions.push(new Long(eot));

        lastTransactionNumber = transactionNumber;
        if (transactionIdentifier instanceof Serializable)
          lastTransactionIdentifier = (Serializable) transactionIdentifier;
        countPending++;
      } catch (IOException e) {
        // A failing append is reported as a full log; counts and caches stay unchanged.
        throw new VException("TransactionLogFull", e);
      }
    } catch (IOException e) {
      // Failures in openFile or while serializing the entry are fatal.
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public synchronized void logComplete(boolean success) throws VException {
    if (!enabled) {
      return;
    }
    startThread();

    if (success) {
      countComplete++;
      // The confirmed mark moves to the end of file and the size FIFO is dropped only when the
      // thread is idle, nothing has aborted and every pending entry is complete.
      if ((countPosting == 0) && (countAborted == 0) && (countComplete == countPending)) {
        highWaterMark = file.endOfFile();
        highWaterTransactionNumber = lastTransactionNumber;
        countPending = 0;
        countComplete = 0;
        txnPositions = new Fifo();

        // Example: with fileSizeLimit 92,200, a highWaterMark of 95,000 restarts; with an age
        // limit set, a file past its time restarts only if it also exceeds restartMinSize.
        if (((fileSizeLimit > 0) && (highWaterMark > fileSizeLimit))
            || ((fileTimeLimit > 0)
                && (System.currentTimeMillis() > fileTimeLimit)
                && (highWaterMark > restartMinSize))) {
          if (!initialRecords) restartFile();
        }
      }
    } else {
      // An abort wakes the waiting thread so the entry is reposted; a success does not notify.
      countAborted++;
      notify();
    }
    if (log.isLogTraceEnabled())
      log.logTrace("transaction posted by caller: unposted count " + countPending);
  }

  @Override
  public void terminate() {
    if (thread != null) {
      // Stops the thread by force; run rethrows ThreadDeath, so this is not reported as an error.
      Suicide.stop(thread);
    }
    jmxManager.unregister(jmxHandle);
  }

  // -------------------------------------------------------------------------
  // The thread which takes care of sending the transaction logs is placed here
  // -------------------------------------------------------------------------
  public void run() {
    // Body of the posting thread: it first replays entries from the file as it was opened, then
    // loops, waiting for outcomes from logComplete and posting each batch of countPosting entries
    // from tideMark on.
    Enumeration entries;
    try {
      openFile();

      // position in file to make tideMark to highWaterMark
      // (only on first read-through)
      long start = -1;
      // The monitor is held while the first range is chosen, so loggers cannot move the file end
      // in the meantime.
      synchronized (this) {
        try {
          // get the startPosition:
          // the startPosition is the last entry logged while up to date
          entries = file.entries(initialEndOfFile, true);
          for (; entries.hasMoreElements(); ) {
            BlockedFileInputStream stream = (BlockedFileInputStream) entries.nextElement();
            // Replay starts at the first entry this enumeration yields that was written while up
            // to date, because everything before it was confirmed when it was written; an
            // IOException ends the search with whatever start was found.
            if (FileEntry.readEntry(stream).upToDate) {
              start = stream.startPosition();
              break;
            }
          }
        } catch (IOException e) {
        }

        // start processing from the startPosition
        if (start >= 0) {
          // Replays from that entry up to tideMark, which openFile set to the end of file it
          // found.
          entries = file.entries(start, tideMark, false);
        } else {
          // tideMark==HighWaterMark: i.e. don't post anything
          entries = file.entries(tideMark, false);
          // When no up-to-date entry exists, the enumeration from tideMark is used with its first
          // element dropped.
          entries.nextElement();
        }
      }

      // loop forever
      for (; ; ) {
        int count = 0;
        for (; ; ) {
          // on the first run, process until the end of the file
          // thereafter, process the countPosting entries selected below
          if (initialRecords) {
            if (!entries.hasMoreElements()) break;
          } else {
            // count goes up before each element, so non-data and incomplete entries also use up
            // the countPosting quota.
            count++;
            if (count > countPosting) break;
          }
          FileEntry entry = null;
          try {
            entry = FileEntry.readEntry((InputStream) entries.nextElement());
          } catch (EOFException e) {
            log.logError("incomplete record in log: " + e.toString());
            continue;
          }

          // note: no need to post footer since no transactions!
          if (entry.type != FileEntry.DATA) continue;

          // attempt to post repeatedly until sucessful!
          if (log.isLogTraceEnabled())
            log.logTrace("posting from transaction log: trans number " + entry.transactionNumber);
          for (; ; ) {
            try {
              // Posts during the startup pass are flagged as possible duplicates; later posts are
              // not.
              postData(entry.data, entry.notFlattened, initialRecords);
              Thread.sleep(postTimeout);
              break;
            } catch (DuplicateInsertException e) {
              // already posted
              break;
            } catch (ServerException e) {
              // Server errors are retried every retryTimeout ms with no limit; any other
              // VException leaves the loop and is handled outside.
              Thread.sleep(retryTimeout);
            }
          }
        }

        // Counts and marks are changed under the monitor that logTransaction and logComplete also
        // use.
        synchronized (this) {
          initialRecords = false; // no longer dealing with pre-server
          // transactions
          countPending -= countPosting; // decrement pending count with number
          // posted
          countPosting = 0;

          // if a complete has been called and no pending entries left then set
          // highWaterMark to current endOfFile
          if ((countAborted == 0) && (countComplete == countPending)) {
            highWaterMark = file.endOfFile(); // this will be after current
            // entry
            highWaterTransactionNumber = lastTransactionNumber;
            countPending = 0;
            countComplete = 0;
            txnPositions = new Fifo();
          }

          // wait for another transaction to be posted by caller
          while ((countComplete + countAborted) == 0) wait();

          // set the new number to post
          countPosting = (countComplete + countAborted);

          // reset complete and aborted counts
          countComplete = 0;
          countAborted = 0;

          // get current file position
          long eot = file.endOfFile();
          // Entries below highWaterMark are confirmed, so reading never starts before it.
          if (tideMark < highWaterMark) tideMark = highWaterMark;

          long txnLen;
          // get the new tidemark
          // the tidemark shows where to start reading from to post transactions
          eot = tideMark;
          // Example: tideMark 1,000, countPosting 2 and sizes 300 and 250 at the head of the FIFO
          // give eot 1,550, so the next batch reads from 1,000 to 1,550.
          for (int x = 0; x < countPosting; ++x) {
            // pop the transaction size from the FIFO
            txnLen = ((Long) txnPositions.pop()).longValue();
            eot += txnLen;
          }

          entries = file.entries(tideMark, eot, false);
          // The next batch starts where this one ends.
          tideMark = eot;
        }
      }
    } catch (VException e) {
      log.logAlert("", e);
      // A VException that escapes ends the thread after the error is queued to the device manager.
      DeviceManagerFactory.findDeviceManager(this).queueError(e, false);
    } catch (ThreadDeath t) {
      throw t;
    } catch (Throwable t) {
      // Other failures, including an interrupted sleep, are wrapped as a TransactionLog error and
      // end the thread.
      log.logAlert("", t);
      DeviceManagerFactory.findDeviceManager(this)
          .queueError(new VException("TransactionLog", t), false);
    }
  }

  /**
   * Not synchronized itself; its callers logTransaction and logComplete are synchronized, so only
   * one thread is created.
   */
  private void startThread() {
    if (thread == null) {
      thread = new InstanceThread(this, true);
      thread.start();
    }
  }

  @Override
  protected void finalize() throws Throwable {
    if (file != null) {
      try {
        file.close();
      } catch (IOException e) {
      }
    }
    super.finalize();
  }

  /**
   * Returns at once while a file is open; otherwise opens the current file and resets all marks
   * and counters.
   */
  private synchronized void openFile() throws IOException, ClassNotFoundException {
    if (file != null) return;

    // Starting at Long.MIN_VALUE makes the first readable file count as newer.
    long startTime = Long.MIN_VALUE;

    // loop though all transaction log files to find the latest
    // * if an error occurs, stays zero
    if (currentCount < 0) {
      // First call only: each file's header start time is read and the newest file becomes
      // current, with ties going to the higher index; empty or unreadable files keep 0 and are
      // closed.
      startTimes = new long[filecount];
      for (int i = 0; i < filecount; i++) {
        BlockedFile f = null;
        try {
          f = openFile(i);
          if (f.endOfFile() == 0) {
            f.close();
          } else {
            // The first entry of a non-empty file is its header.
            FileEntry entry = FileEntry.readEntry((InputStream) f.entries(0).nextElement());

            startTimes[i] = entry.startTime;
            if (startTimes[i] >= startTime) {
              if (file != null) file.close();
              currentCount = i;
              startTime = startTimes[i];
              file = f;
            } else {
              f.close();
            }
          }
        } catch (Throwable t) {
          if (f != null) f.close();
        }
      }

      // if failed to find any then use first as default
      if (file == null) currentCount = 0;
    }

    // open the file if not done above
    if (file == null) file = openFile(currentCount);

    // if file is empty then create header
    if (file.endOfFile() == 0) {
      // A new or emptied file gets a header stamped with the current time, which is also its start
      // time for rotation and the age limit.
      startTimes[currentCount] = startTime = System.currentTimeMillis();
      byteOut.reset();
      FileEntry.writeHeader(byteOut, startTime, getUserHeader(false));
      byteOut.appendToFile();
    }

    // Both marks and initialEndOfFile go to the end of file and the counters are cleared, so
    // entries already in the file count as confirmed apart from what run replays.
    long endOfFile = file.endOfFile();
    tideMark = endOfFile;
    highWaterMark = endOfFile;
    initialEndOfFile = endOfFile;
    highWaterTransactionNumber = -1;
    countPosting = 0;
    countAborted = 0;
    countComplete = 0;
    countPending = 0;
    if (restartHours > 0) {
      // Example: restartHours 24 sets the limit 86,400,000 ms after startTime.
      fileTimeLimit = startTime + ((long) restartHours) * 3600 * 1000;
    }
  }

  public BlockedFile openFile(int filenr) throws IOException {
    // For plain files, an unnumbered log at the base name is renamed to index 0 if index 0 does
    // not exist yet.
    if ((filenr == 0) && (jposClass == null)) {
      File oldFile = new File(filename);
      File newFile = new File(filename + ".0");
      if (oldFile.exists() && !newFile.exists()) oldFile.renameTo(newFile);
    }
    String name = filename + "." + filenr;
    File logdir = new File(name).getParentFile();
    // Creates missing parent directories so that the first open of a new path succeeds.
    if (logdir != null) logdir.mkdirs();

    // A hard-totals file gets filesize kilobytes, e.g. 100 gives 102,400 bytes.
    return (jposClass != null
        ? new HardTotalsBlockedFile(jposClass, name, filesize * 1024)
        : new RandomAccessBlockedFile(name));
  }

  public BlockedFile openFileReadOnly(int filenr) {
    // Returns null when logging is disabled or the file has no recorded start time.
    if (!enabled) return null;

    try {
      // Runs the first scan if none has run, so startTimes is filled.
      if (currentCount < 0) openFile();

      if (startTimes[filenr] == 0) return null;

      // The current file is shared, so its wrapper does not close it; other files are opened here
      // and closed with their wrapper.
      if (filenr == currentCount) return new ReadOnlyWrapper(file, false);
      else return new ReadOnlyWrapper(openFile(filenr), true);
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  public long[] getStartTimes() {
    if (!enabled) return new long[0];

    try {
      if (currentCount < 0) openFile();

      // Returns the internal array itself, indexed by file number, with 0 for files that have not
      // started.
      return startTimes;
    } catch (IOException e) {
      throw new FatalError(e);
    } catch (ClassNotFoundException e) {
      throw new FatalError(e);
    }
  }

  private String getUserHeader(boolean isFooter) {
    // obtain reference to header support (will be null if it cannot be
    // obtained)
    if (!gotHeaderSupport) {
      gotHeaderSupport = true;
      IServiceManager serviceManager = ServiceManagerFactory.findServiceManager(this);
      if (serviceManager.isServiceObjectLoaded("TransactionLogHeader")) {
        try {
          headerSupport =
              (ITransactionLogHeader)
                  ServiceManagerFactory.findServiceManager(this)
                      .getServiceObject("TransactionLogHeader");
        } catch (VException e) {
        }
      }
    }
    // Null when the service is not loaded or the lookup failed; headers and footers then store an
    // empty string.
    return (headerSupport == null ? null : headerSupport.getUserHeader(isFooter));
  }

  private void postData(Vector vector, boolean notFlattened, boolean possibleDuplicate)
      throws VException {
    // Each post holds the TransManager conch, and the finally block releases it even when the
    // server throws.
    TransManager.getConch();
    try {
      // Unflattened transactions go through postDataEx together with the root data.
      if (notFlattened) server.postDataEx(vector, rootData, possibleDuplicate);
      else server.postData(vector, possibleDuplicate);
    } finally {
      TransManager.freeConch();
    }
  }

  /**
   * Checks each file's header and deletes any file whose header cannot be read.
   */
  public synchronized void restartCorruptFiles() throws VException {
    if (!enabled) return;

    try {
      if (file != null) {
        file.close();
        // With file null and currentCount unchanged, the next openFile reopens the same index
        // without rescanning.
        file = null;
      }
    } catch (IOException e) {
      throw new FatalError(e);
    }

    for (int i = 0; i < filecount; i++) {
      BlockedFile f = null;
      try {
        f = openFile(i);
        if (f.endOfFile() == 0) {
          f.close();
        } else {
          // reading the header detects a corrupt file
          FileEntry.readEntry((InputStream) f.entries(0).nextElement());
          f.close();
        }
      } catch (IOException e) {
        try {
          if (f != null) {
            // An IOException marks the file corrupt: it is deleted and its start time set to zero
            // so senders skip it; a missing class is fatal instead.
            f.delete();
            startTimes[i] = 0;
          }
        } catch (IOException e2) {
          throw new FatalError(e2);
        }
      } catch (ClassNotFoundException e) {
        throw new FatalError(e);
      }
    }
  }

  // ---------------------------------------------------------------------------
  // FileEntry class - used interally to read a file entry
  // ---------------------------------------------------------------------------
  public static class FileEntry {
    /**
     * No type is stored in the file; readEntry works out the kind from the layout.
     */
    public static final int HEADER = 0;
    public static final int DATA = 1;
    public static final int FOOTER = 2;

    public int type;

    // header and footer
    public String userHeader;

    // header
    public long startTime; // (milliseconds since Jan 1 1970)

    // user data
    public Vector data;
    public Object transactionIdentifier;
    /**
     * Set only for data entries; it stays 0 for data entries written without the trailing marker.
     */
    public int transactionNumber;
    public boolean notFlattened;
    /**
     * True when the entry was written with nothing pending; run resumes from such entries.
     */
    public boolean upToDate;

    /**
     * Header layout: a null identifier, the start time as a long and the user text as UTF; each
     * entry uses its own ObjectOutputStream, so it carries its own stream header and can be read
     * alone.
     */
    static void writeHeader(OutputStream out, long startTime, String userHeader)
        throws IOException {
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(null); // transactionIdentifier
      oos.writeLong(startTime);
      oos.writeUTF(userHeader == null ? "" : userHeader);
      // Closing a ByteArrayOutputStream has no effect, so byteOut stays usable.
      oos.close();
    }

    /**
     * Matches the data layout up to the two booleans, then has UTF text where a data entry has its
     * -1 marker.
     */
    static void writeFooter(OutputStream out, String userHeader) throws IOException {
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(null); // transactionIdentifier
      oos.writeObject(new Vector()); // data
      oos.writeBoolean(false); // notFlattened?
      oos.writeBoolean(false); // upToDate?
      oos.writeUTF(userHeader == null ? "" : userHeader);
      oos.close();
    }

    /**
     * Data layout: identifier, posts vector, notFlattened, upToDate, the short -1 marker, then the
     * transaction number.
     */
    static void writeData(
        OutputStream out,
        Vector posts,
        Object transactionIdentifier,
        int transactionNumber,
        boolean notFlattened,
        boolean upToDate)
        throws IOException {
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(transactionIdentifier);
      oos.writeObject(posts);
      oos.writeBoolean(notFlattened);
      oos.writeBoolean(upToDate);

      // to identify entry type we write a short followed by an int
      oos.writeShort(-1);
      oos.writeInt(transactionNumber);
      oos.close();
    }

    public static FileEntry readEntry(InputStream input)
        throws IOException, ClassNotFoundException {
      FileEntry entry = new FileEntry();

      // Marks the start so the entry can be read again with another layout; the reads before each
      // reset are short.
      input.mark(10000);

      ObjectInputStream in = new ObjectInputStream(input);
      entry.transactionIdentifier = in.readObject();

      try {
        // In a header the identifier is followed by a long, not an object, so readObject throws
        // ObjectStreamException and the entry is read again as a header.
        entry.data = (Vector) in.readObject();
      } catch (ObjectStreamException e) {
        input.reset();
        in = new ObjectInputStream(input);
        in.readObject(); // transactionIdentifier
        entry.startTime = in.readLong();
        entry.userHeader = in.readUTF();
        entry.type = FileEntry.HEADER;
        return entry;
      }

      entry.notFlattened = in.readBoolean();
      entry.upToDate = in.readBoolean();

      try {
        // A footer's UTF text begins with its unsigned length, so this short is that length; an
        // empty footer text reads 0 and is taken as a footer, while a data entry writes -1.
        short marker = in.readShort();

        if (marker == -1) {
          entry.transactionNumber = in.readInt();
          entry.type = FileEntry.DATA;
        } else {
          input.reset();
          in = new ObjectInputStream(input);
          in.readObject(); // transactionIdentifier
          in.readObject(); // data
          in.readBoolean(); // notFlattened?
          in.readBoolean(); // upToDate?
          entry.userHeader = in.readUTF();
          entry.type = FileEntry.FOOTER;
        }
      } catch (java.io.EOFException e) {
        // data entries without a marker end here, so they are treated as
        // data entries
        entry.type = FileEntry.DATA;
      }
      return entry;
    }
  }

  // ---------------------------------------------------------------------------
  // Wrapper class that ignores writes and deletes, and closes the wrapped file
  // only if asked to
  // ---------------------------------------------------------------------------
  public static class ReadOnlyWrapper extends BlockedFile {
    private BlockedFile file;
    /**
     * Whether close reaches the wrapped file; false for the shared current file.
     */
    private boolean doClose;

    public ReadOnlyWrapper(BlockedFile file, boolean doClose) {
      this.file = file;
      this.doClose = doClose;
    }

    public long endOfFile() {
      return file.endOfFile();
    }

    public void close() throws IOException {
      if (doClose) file.close();
    }

    /**
     * Deletes are ignored so a reader cannot remove a log.
     */
    public void delete() {}

    public void readBytes(byte[] data, long position) throws IOException {
      file.readBytes(data, position);
    }

    /**
     * Appends are ignored, so nothing written through the wrapper reaches the file.
     */
    public void appendBytes(byte[] data) {}

    public void flush() {}
  }

  // ---------------------------------------------------------------------------
  // FileAppenderStream class - use ByteArrayOutputStream but allow it to append
  // to the given transaction file
  // ---------------------------------------------------------------------------
  public class FileAppenderStream extends ByteArrayOutputStream {
    /**
     * Copies the bytes written since the last reset to the manager's current file; callers reset
     * first and need the file open.
     */
    public void appendToFile() throws IOException {
      file.append(new ByteArrayInputStream(buf, 0, count));
    }
  }

  /**
   * Forces a new number through the validator, posts a dummy transaction and reports both, e.g.
   * "New transaction number = 42, Dummy Transaction Posted = true".
   */
  public String forceTxnNumberUpdate() throws VException {
    String result = "";
    if (txnValidator == null) {
      txnValidator =
          (ITransactionValidator)
              ServiceManagerFactory.findServiceManager(this)
                  .getServiceObject("TransactionValidator");
    }

    int txnNr = txnValidator.forceTxnNrUpdate();

    result = "New transaction number = " + txnNr;

    boolean txnPosted = txnValidator.postDummyTransaction();

    result += ", Dummy Transaction Posted = " + txnPosted;

    return result;
  }

  /**
   * Reposts data entries from a log file or directory tree under new numbers from the validator,
   * skips those it reports as already posted, and can filter by trading date.
   */
  public synchronized String sendLogsToServerWithNewIds(
      String filePath,
      boolean oldestFirst,
      String strTradingDate,
      boolean trim,
      boolean tryOriginalID) throws VException {
    int postedCount = 0;
    int readCount = 0;
    log.logTrace(
        "posting transactions with new ids: path: " + filePath + ", oldestFirst=" + oldestFirst);
    // Warns the operator through the input queue before the long repost.
    InputQueue.queueError(
        new VException("Re-posting old transactions, please wait!  Do not touch anything!"), false);

    // A null or empty date string turns date filtering off.
    boolean checkDate = (strTradingDate != null && !strTradingDate.equals(""));

    try {
      Vector fileList = new Vector(); // list of files to be reposted

      File file = new File(filePath);
      if (!file.exists()) {
        log.logTrace("File does not exist");
        // A missing path returns a message instead of throwing.
        return "File does not exist: " + filePath;
      } else if (file.isDirectory()) {
        log.logTrace("File is directory, finding all tlog files...");
        addFiles(file, fileList);
      } else {
        fileList.add(filePath);
      }

      if (txnValidator == null) {
        txnValidator =
            (ITransactionValidator)
                ServiceManagerFactory.findServiceManager(this)
                    .getServiceObject("TransactionValidator");
      }

      // The validator cache is cleared before this run's lookups.
      txnValidator.clearCache();

      // loop on each file to be resent
      for (int i = 0; i < fileList.size(); i++) {
        // Each path opens as a plain random-access file, even when hard-totals files are
        // configured.
        BlockedFile resendFile = openFile((String) fileList.get(i));
        if (resendFile.endOfFile() != 0) {
          Enumeration fileEntries = resendFile.entries(resendFile.endOfFile(), !oldestFirst);
          while (fileEntries.hasMoreElements()) {
            try {
              FileEntry entry = FileEntry.readEntry((InputStream) fileEntries.nextElement());
              if (entry.type == FileEntry.DATA) {
                log.logTrace("re-posting anew from transaction log: trans number " + entry.transactionNumber);
                try {
                  int txnNr = -1;
                  int origTxnNr = -1;
                  LocalDate tradingDate = null;
                  Object transactionInfoObject = null;
                  String storeCode = null;
                  String companyCode = null;
                  String tillNumber = null;
                  LocalTimestamp startTime = null;
                  LocalTimestamp endTime = null;
                  // Numbers come from getEndData on an unflattened first post, or from public
                  // fields of a TxnHeaderData first post; any other first post leaves txnNr at -1.
                  Vector posts = entry.data;
                  boolean notFlattened = entry.notFlattened;
                  // get transaction info data
                  if (notFlattened
                      && Class.forName("uk.co.calvanex.beanstore.tranbase.ITransactionBase")
                          .isInstance(posts.get(0))) {
                    transactionInfoObject =
                        posts.get(0)
                            .getClass()
                            .getMethod("getEndData")
                            .invoke(posts.get(0));
                    if (transactionInfoObject != null) {
                      txnNr =
                          ((Integer)
                                  transactionInfoObject
                                      .getClass()
                                      .getMethod("getTransactionNumber")
                                      .invoke(transactionInfoObject))
                              .intValue();
                      origTxnNr =
                          ((Integer)
                                  transactionInfoObject
                                      .getClass()
                                      .getMethod("getOriginalTransactionNumber")
                                      .invoke(transactionInfoObject))
                              .intValue();
                      tradingDate =
                          (LocalDate)
                              transactionInfoObject
                                  .getClass()
                                  .getMethod("getTradingDate")
                                  .invoke(transactionInfoObject);
                    }
                  } else if (!notFlattened && Class.forName(new String("uk.co.calvanex.beanstore.server.TxnHeaderData")).isInstance(posts.get(0))) {
                    transactionInfoObject = posts.get(0);
                    if (transactionInfoObject != null) {
                      txnNr =
                          transactionInfoObject
                              .getClass()
                              .getField("transactionNumber")
                              .getInt(transactionInfoObject);
                      origTxnNr =
                          transactionInfoObject
                              .getClass()
                              .getField("originalTransactionNumber")
                              .getInt(transactionInfoObject);
                      tradingDate =
                          (LocalDate)
                              transactionInfoObject
                                  .getClass()
                                  .getField("tradingDate")
                                  .get(transactionInfoObject);
                      tillNumber =
                          (String)
                              transactionInfoObject
                                  .getClass()
                                  .getField("tillNumber")
                                  .get(transactionInfoObject);
                      storeCode =
                          (String)
                              transactionInfoObject
                                  .getClass()
                                  .getField("storeCode")
                                  .get(transactionInfoObject);
                      companyCode =
                          (String)
                              transactionInfoObject
                                  .getClass()
                                  .getField("companyCode")
                                  .get(transactionInfoObject);
                      startTime =
                          (LocalTimestamp)
                              transactionInfoObject
                                  .getClass()
                                  .getField("startDateTime")
                                  .get(transactionInfoObject);
                      endTime =
                          (LocalTimestamp)
                              transactionInfoObject
                                  .getClass()
                                  .getField("finishDateTime")
                                  .get(transactionInfoObject);
                    }
                  }

                  // Entries without a transaction number are neither counted nor posted.
                  if (txnNr != -1) {
                    // check if we are only concerned with a certain date
                    try {
                      if (checkDate && (tradingDate != null)) {
                        LocalDate desiredDate = LocalDate.valueOf(strTradingDate);
                        if ((desiredDate != null && !tradingDate.equals(desiredDate))) {
                          // Example: with oldestFirst and trim set, the first entry dated after
                          // the wanted date stops reading this file, since later entries are newer
                          // still; an entry dated before it is only skipped.
                          if (trim) {
                            int dateCompare = tradingDate.compareTo(desiredDate);
                            // if the processing order is oldest first and we
                            // have just encountered a transaction which is
                            // newer than the desired date, then we need to stop
                            // reading, because we are done...
                            if ((oldestFirst && dateCompare > 0)
                                || (!oldestFirst && dateCompare < 0)) {
                              log.logTrace(
                                  "Processing complete: txn "
                                      + txnNr
                                      + " is "
                                      + (dateCompare < 0 ? " older" : " newer")
                                      + " than desired date and order is "
                                      + (oldestFirst ? " oldest-first" : " newest-first"));
                              // Leaves the entry loop for this file only; the next file is still
                              // processed.
                              break;
                            }
                          }
                          log.logTrace(
                              "skipping "
                                  + entry.transactionNumber
                                  + " with date: "
                                  + tradingDate);
                          continue;
                        }
                      }
                    } catch (Exception e) {
                      // If the date check fails, the error is logged and the entry is processed as
                      // if it matched.
                      log.logError("txn nr: " + txnNr + " has no trading date", e);
                    }
                    // only reached for the correct date (or when not checking the date)
                    log.logTrace("Found txn nr: " + txnNr);
                    // Counts entries that passed the filters, whether or not they get posted.
                    readCount++;
                    if (notFlattened) {
                      if (!txnValidator.transactionAlreadyPosted((ITransaction) posts.get(0), true)) {
                        int newTxnNr = txnValidator.getNextTxnNrForTill((ITransaction) posts.get(0), tryOriginalID);

                        transactionInfoObject
                            .getClass()
                            .getMethod("setTransactionNumber", Integer.TYPE)
                            .invoke(transactionInfoObject, new Integer(newTxnNr));
                        // When the number equals the original number, the original is set to the
                        // new number too; an entry renumbered before keeps its original.
                        if (txnNr == origTxnNr) { // first time posting?
                          transactionInfoObject
                              .getClass()
                              .getMethod("setOriginalTransactionNumber", Integer.TYPE)
                              .invoke(transactionInfoObject, new Integer(newTxnNr));
                        }
                        log.logTrace("Set txn nr to : " + newTxnNr);
                        log.logTrace("Posting transaction: " + posts.get(0));

                        // Sent as a possible duplicate; the reflective setters changed the posts
                        // in place, so the new number is what gets posted.
                        postData(entry.data, entry.notFlattened, true);

                        postedCount++;
                      }
                      else {
                        log.logTrace("Txn already posted: txnNr=" + txnNr);
                      }
                    } else {
                      if (!txnValidator.transactionAlreadyPosted(
                          companyCode, storeCode, tillNumber, txnNr, tradingDate, startTime, endTime, true
                        )) {
                        int newTxnNr =
                            txnValidator.getNextTxnNrForTill(tillNumber, storeCode, companyCode, txnNr, tryOriginalID);

                        // go through the posted lines updating transaction number
                        for (int line = 0; line < posts.size(); ++line) {
                          // Each flattened line may hold the number as transactionNumber,
                          // txnHeaderNr, both or neither; a missing field is ignored.
                          try {
                            posts
                                .get(line)
                                .getClass()
                                .getField("transactionNumber")
                                .setInt(posts.get(line), newTxnNr);
                          }catch (NoSuchFieldException nsfe){
                          }
                          try {
                            posts
                                .get(line)
                                .getClass()
                                .getField("txnHeaderNr")
                                .setInt(posts.get(line), newTxnNr);
                          }catch (NoSuchFieldException nsfe){
                          }
                        }
                        if (txnNr == origTxnNr) { // first time posting?
                          transactionInfoObject
                            .getClass()
                            .getField("originalTransactionNumber")
                            .setInt(transactionInfoObject, newTxnNr);
                        }
                        log.logTrace("Set txn nr to : " + newTxnNr);
                        log.logTrace("Posting transaction (flattened): " + posts.get(0));
                        postData(entry.data, entry.notFlattened, true);
                        postedCount++;
                      }
                      else {
                        log.logTrace("Txn already posted: txnNr=" + txnNr);
                      }
                    }
                  }
                } catch (VException e) {
                  log.logError(
                      "error posting from transaction log: trans number "
                          + entry.transactionNumber
                          + ".  Transactions posted: "
                          + postedCount,
                      e);
                  // A failed post is logged with the running count and rethrown, which ends the
                  // whole repost.
                  throw e;
                }
              }
            } catch (VException e) {
              // Rethrown for the outer handler; any other error on an entry is logged and the next
              // entry is read.
              throw e;
            } catch (Exception e) {
              log.logError("error reading file entry.  Transactions posted: " + postedCount, e);
              e.printStackTrace();
            }
          }
          if (!resendFile.equals(file)) { // it is not the current transaction log file
            resendFile.close();
          }
        }
        else {
          if (!resendFile.equals(file)) { // it is not the current transaction log file
            resendFile.close();
          }
        }
      }
    } catch (Exception e) {
      // Every failure, a rethrown post error included, is wrapped in one VException that reports
      // how many were posted.
      log.logTrace("error posting from transaction log", e);
      throw new VException(
          "error posting from transaction log.  Transactions posted: " + postedCount, e, (IData) null);
    }
    return "Number of transactions read: " + readCount + ", posted: " + postedCount;
  }

  /**
   * Adds the absolute paths of files whose lowercase name starts with transaction.log and descends
   * into every subdirectory; a plain file path is added whatever its name, and a missing path adds
   * nothing.
   */
  public static void addFiles(File directory, Vector fileList) {
    // collect the transaction log files in the given folder
    if (directory.exists()) {
      if (directory.isDirectory()) {
        File[] files =
            directory.listFiles(
                new FileFilter() {
                  public boolean accept(File file) {
                    // Directories always pass the filter so the loop below can recurse into them.
                    if (!file.getName().toLowerCase().startsWith("transaction.log")
                        && !file.isDirectory()) {
                      return false;
                    } else {
                      return true;
                    }
                  }
                });

        // add all the files to a list for re-sending
        for (int i = 0; i < files.length; i++) {
          if (files[i].isDirectory()) {
            // recurse onto subdirectory
            addFiles(files[i], fileList);
          } else {
            fileList.add(files[i].getAbsolutePath());
          }
        }
      } else {
        // just a file
        fileList.add(directory.getAbsolutePath());
      }
    }
  }

  /**
   * Opens any path as a plain random-access file, whatever jposClass is set to.
   */
  public BlockedFile openFile(String fileName) throws IOException {
    return new RandomAccessBlockedFile(fileName);
  }
}

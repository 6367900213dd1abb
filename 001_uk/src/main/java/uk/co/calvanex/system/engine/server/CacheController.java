/*
 * Builds, fetches and installs a zipped set of cache files, either directly or on a daemon thread
 * whose outcome is queued as input. On the producing side, writeCacheToFiles asks every exported
 * ILoadCache applet to write its files. It zips them with a Cache.control entry holding the
 * current time in milliseconds and swaps the zip into place. On the receiving side,
 * readCacheFilesFromServer downloads that zip over FTP and unpacks it into cache.new.
 * changeOverCache then compares control timestamps, has each ILoadCache install its new file and
 * clears cache.new. Background results travel through the fifo, which getInput and inputTimestamp
 * read.
 */
package uk.co.calvanex.system.engine.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.CacheNewerException;
import uk.co.calvanex.system.error.CacheRenameException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.server.ICacheController;
import uk.co.calvanex.system.iface.server.ICacheControllerInput;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

public class CacheController extends BasicSupport implements ICacheController, IInitialize, IInpDeviceEx {

    /**
     * When true, start builds the cache zip once and then ends the whole JVM instead of
     * registering as an input device.
     */
    private boolean standAloneOperation=false;
    private String zipFileName="Cache.jar";
    /**
     * Milliseconds that copyFile pauses after each chunk, throttling disk and network copies; the
     * default 0 gives no pause.
     */
    private int sleep;
    /**
     * Keeps start from registering this device with InputQueue more than once.
     */
    private boolean registered=false;
    /**
     * Holds one Data result per finished background operation until getInput pops it.
     */
    private Fifo fifo=new Fifo();

    public boolean getStandAloneOperation() { return standAloneOperation; }
    public void setStandAloneOperation(boolean value) { standAloneOperation=value; }

    public String getZipFileName() { return zipFileName; }
    public void setZipFileName(String value) { zipFileName=value; }

    public int getSleep() { return sleep; }
    public void setSleep(int value) { sleep=value; }

    public void initialize(IPosEngine posEngine) { }

    /**
     * In stand-alone mode the process exits with status 0 even when writing failed, with the
     * failure reported to fatalError first, so registration never happens in that mode.
     */
    public void start() {
        if (standAloneOperation) {
            try {
                writeCacheToFiles();
            } catch (PosException e) { IDebug.debug.fatalError(e); }
            System.exit(0);
        }
        if (!registered) {
            InputQueue.registerDevice(this);
            registered=true;
        }
    }

    /**
     * With async true the call returns at once and success or failure arrives later as a Data
     * input; with async false exceptions reach the caller and nothing is queued.
     */
    public void writeCacheToFiles(boolean async) throws PosException {
        debug(DEBUG_NORMAL,"write cache to files: async "+async);
        if (async)
            (new Implementation(ICacheControllerInput.WRITE_CACHE_TO_FILES)).start();
        else
            writeCacheToFiles();
    }

    public void readCacheFilesFromServer(boolean async) throws PosException {
        debug(DEBUG_NORMAL,"read cache files from server: async "+async);
        if (async)
            (new Implementation(ICacheControllerInput.READ_CACHE_FILES_FROM_SERVER)).start();
        else
            readCacheFilesFromServer();
    }

    /**
     * Both control files hold a single long; an incoming stamp older than the installed one aborts
     * the change-over before any loader is touched. Whatever happens, cache.new is emptied and
     * removed afterwards, so a failed change-over needs a fresh download.
     */
    public void changeOverCache() throws PosException {
        Vector loaders=new Vector();

        debug(DEBUG_NORMAL,"change over cache");
        try {
            // Loaders are gathered first so the timestamp check can reject the cache before any of
            // them installs.
            for (Enumeration applets=getAppletContext().getApplets(); applets.hasMoreElements();) {
                Object obj=applets.nextElement();
                if (obj instanceof ILoadCache) loaders.addElement(obj);
            }

            DataInputStream inp=new DataInputStream(new ConfigFile("cache.new/Cache.control").getBufferedInputStream());
            long newCacheControl=inp.readLong();
            inp.close();

            // A missing cache/Cache.control means no cache is installed yet, so the age check is
            // skipped and the new files are accepted.
            try {
                inp=new DataInputStream(new ConfigFile("cache/Cache.control").getBufferedInputStream());
                long oldCacheControl=inp.readLong();
                inp.close();
                // Example: new stamp 1000 against installed stamp 2000 throws, while equal stamps
                // pass.
                if (newCacheControl<oldCacheControl)
                    throw new CacheNewerException();
            } catch (FileNotFoundException e) { }

            for (int i=0; i<loaders.size(); i++) {
                ILoadCache loader=(ILoadCache)loaders.elementAt(i);
                // A loader with no file in cache.new reports CacheRenameException; that is logged
                // and the remaining loaders still install theirs.
                try {
                    loader.installNewFile("cache.new",null);
                } catch (CacheRenameException e) {
                    debug(DEBUG_NORMAL,"no new cache file supplied for "+loader.getClassName());
                }
            }

            (new File("cache"+File.separator+"Cache.control")).delete();
            (new File("cache.new"+File.separator+"Cache.control")).
                renameTo(new File("cache"+File.separator+"Cache.control"));

        } catch (IOException e) {
            throw new PosException("CacheError",e);
        } finally {
            // This cleanup runs on success and failure alike; wipeDirectory removes only direct
            // entries, and the directory delete then succeeds only if it is empty.
            File dir=new File("cache.new");
            wipeDirectory(dir);
            (new File("cache.new")).delete();
        }

    }

// IInpDevice implementation

    public String sourceName() { return getName(); }

    /**
     * Throws EmptyFifoException when no background result is waiting.
     */
    public Object getInput() throws EmptyFifoException { return fifo.pop(); }

    public void setEnabled(boolean enabled) { }

    public void clearAhead() { }

    /**
     * Reports the head result's timestamp without removing it; -1 means the fifo is empty or the
     * head does not implement IInputTimestamp.
     */
    public long inputTimestamp() {
        try {
            Object obj=fifo.peek();
            if (obj instanceof IInputTimestamp)
                return ((IInputTimestamp)obj).inputTimestamp();
        } catch (EmptyFifoException e) { }
        return -1;
    }

    void writeCacheToFiles() throws PosException {
        Hashtable zipList=new Hashtable();
        ByteArrayOutputStream bout=null;

        // The field itself is rewritten with platform separators, so later calls and
        // getZipFileName see the converted path.
        zipFileName=zipFileName.replace('/',File.separatorChar);

        int i=0;
        File dir;
        // Picks the first unused temp directory in the working directory; with temp0 and temp1
        // present, i ends at 3 and temp2 is created.
        do dir=new File("temp"+(i++)); while (dir.exists());
        dir.mkdir();

        // The temporary jar sits beside the target so the final rename stays in one directory; for
        // a bare name such as Cache.jar, getParent is null and File(null, child) resolves against
        // the working directory.
        String parent=(new File(zipFileName)).getParent();
        i=0;
        File file;
        do file=new File(parent,"temp"+(i++)+".jar"); while (file.exists());

        try {
            for (Enumeration applets=getAppletContext().getApplets(); applets.hasMoreElements();) {
                Object applet=applets.nextElement();
                // Only applets that are both ILoadCache and flagged for export contribute; each
                // returns a comma-separated list of the file names it wrote into dir, or null for
                // none.
                if ((applet instanceof ILoadCache) && ((ILoadCache)applet).isExportedToClient()) {
                    String written=((ILoadCache)applet).writeCacheToFile(dir.getPath());
                    if (written!=null) {
                        for (StringTokenizer tokens=new StringTokenizer(written,","); tokens.hasMoreTokens();) {
                            String name=tokens.nextToken();
                            // Using the name as both key and value removes duplicates, so the
                            // lists a.dat,b.dat and b.dat give two zip entries, not three.
                            zipList.put(name,name);
                        }
                    }
                }
            }

            debug(DEBUG_NORMAL,"zipping up cache files");
            ZipOutputStream zipOut=new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            try {
                // Hashtable enumeration order is unspecified, so entry order in the jar can differ
                // between runs.
                for (Enumeration names=zipList.elements(); names.hasMoreElements();) {
                    String baseName=(String)names.nextElement();
                    zipOut.putNextEntry(new ZipEntry(baseName));
                    InputStream inp=new FileInputStream(new File(dir,baseName));
                    try {
                        copyFile(inp,zipOut,4096);
                    } finally {
                        inp.close();
                    }
                }

                // The control entry is written last as eight bytes, a big-endian long of the
                // current time, which changeOverCache reads back with readLong.
                bout=new ByteArrayOutputStream();
                DataOutputStream out=new DataOutputStream(bout);
                out.writeLong(System.currentTimeMillis());
                out.close();

                zipOut.putNextEntry(new ZipEntry("Cache.control"));
                bout.writeTo(zipOut);
            } finally {
                // The zip must be closed before the rename so its central directory is written to
                // disk.
                zipOut.close();
            }
            (new File(zipFileName)).delete();
            // The old target is deleted just before the rename, since renameTo may refuse to
            // overwrite an existing file.
            file.renameTo(new File(zipFileName));
        } catch (IOException e) {
            (new File(zipFileName)).delete();
            // On an I/O failure the target jar is removed too, so nothing is left at zipFileName
            // after a failed build.
            throw new PosException("CacheError",e);
        } finally {
            // Cleanup always runs; after a successful rename the temporary jar no longer exists
            // and its delete does nothing.
            wipeDirectory(dir);
            dir.delete();
            file.delete();
            debug(DEBUG_NORMAL,"write cache to files completed");
        }
    }

    /**
     * cache.new is created if absent and emptied first, so leftovers from an earlier aborted
     * download cannot mix into this one.
     */
    void readCacheFilesFromServer() throws PosException {
        ZipInputStream zipIn=null;
        InputStream inp=null;
        int expected=-1;
        File dir=new File("cache.new");
        dir.mkdirs();
        wipeDirectory(dir);
        try {
            int i=0;
            File file;
            // A scratch file named tempN in the working directory receives the raw download before
            // unpacking.
            do file=new File("temp"+(i++)); while (file.exists());
            OutputStream zipOut=new BufferedOutputStream(new FileOutputStream(file));
            try {
                try {
                    // zipFileName is resolved against this base URL, so a relative name replaces
                    // the Cache.jar part of the path on the configured server.
                    URL spec=new URL("ftp://"+configInfo.getSystemData().getServerName()+"/Cache.jar");
                    // retry while the cache file is not yet available on the server
                    for (i=3; i>=0;) try {
                        URLConnection conn=(new URL(spec,zipFileName)).openConnection();
                        expected=conn.getContentLength();
                        inp=conn.getInputStream();
                        break;
                    } catch (FileNotFoundException e) {
                        // Four attempts are made: i runs 3, 2, 1, 0 with a one-second pause after
                        // each of the first three misses, and the fourth FileNotFoundException
                        // propagates.
                        if (i==0) throw e;
                        try { Thread.sleep(1000); } catch (InterruptedException e1) { }
                        i--;
                    }
                    try {
                        int actual=copyFile(inp,zipOut,1024);
                        // getContentLength is -1 when the length is unknown, which skips the
                        // check; otherwise any byte count that differs from the announced length
                        // fails with IOException.
                        if ((expected>=0) && (actual!=expected)) throw new IOException("File truncated");
                    } finally {
                        inp.close();
                    }
                } finally {
                    zipOut.close();
                }

                zipIn=new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
                try {
                    for (ZipEntry zipEntry=zipIn.getNextEntry(); zipEntry!=null; zipEntry=zipIn.getNextEntry()) {
                        // Each entry is written into cache.new through entryFile, which rejects
                        // names that would resolve outside it.
                        OutputStream out=new FileOutputStream(entryFile(dir,zipEntry.getName()));
                        try {
                            copyFile(zipIn,out,4096);
                        } finally {
                            out.close();
                        }
                    }
                } finally {
                    zipIn.close();
                }
            } finally {
                // The scratch download is deleted whether unpacking succeeded or not.
                file.delete();
            }
        } catch (IOException e) {
            // Any I/O failure, including a rejected entry name, discards the partial cache.new so
            // changeOverCache cannot install it.
            wipeDirectory(dir);
            dir.delete();
            throw new PosException("CacheError",e);
        }
    }

    /**
     * Copies until read returns 0 or -1 and returns the byte count, allocating a new buffer per
     * chunk and pausing sleep milliseconds after each. Example: 2500 bytes with bsize 1024 arrive
     * as chunks of 1024, 1024 and 452, and 2500 is returned.
     */
    private int copyFile(InputStream in, OutputStream out, int bsize) throws IOException {
        for (int retcode=0;;) {
            byte[] b=new byte[bsize];
            int i=in.read(b);
            if (i<=0) return retcode;
            out.write(b,0,i);
            retcode+=i;
            try { Thread.sleep(sleep); } catch (InterruptedException ex) { }
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so the name ../x fails, and so does
     * ../cache.newx/f, whose path would otherwise share the cache.new prefix.
     */
    private File entryFile(File dir, String name) throws IOException {
        File target=new File(dir,name);
        String base=dir.getCanonicalPath()+File.separator;
        if (!target.getCanonicalPath().startsWith(base))
            throw new IOException("Invalid cache entry: "+name);
        return target;
    }

    /**
     * Deletes only the direct entries of dir and does nothing when dir is missing, since list then
     * returns null.
     */
    private void wipeDirectory(File dir) {
        String[] list=dir.list();
        if (list!=null)
            for (int i=0; i<list.length; i++)
                (new File(dir,list[i])).delete();
    }

// Inner Classes ///////////////////////////////////////////////////////////////

    public class Implementation extends DebugThread {

        /**
         * One of the ICacheControllerInput operation codes; any other value does no work but still
         * queues a success result.
         */
        int operation;

        public Implementation(int operation) {
            // A daemon thread, so a pending cache operation does not keep the JVM alive; the
            // thread carries the controller's name.
            super(CacheController.this.getName());
            setDaemon(true);
            this.operation=operation;
        }

        /**
         * Every outcome is queued exactly once: a null exception for success, the PosException as
         * thrown, or any other Throwable wrapped as CacheError. ThreadDeath is rethrown so that
         * stopping the thread still works.
         */
        public void runEx() {
            try {
                switch (operation) {
                case ICacheControllerInput.WRITE_CACHE_TO_FILES: writeCacheToFiles(); break;
                case ICacheControllerInput.READ_CACHE_FILES_FROM_SERVER: readCacheFilesFromServer(); break;
                }
                queueInput(null);
            } catch (PosException e) {
                queueInput(e);
            } catch (ThreadDeath t) {
                throw t;
            } catch (Throwable t) {
                queueInput(new PosException("CacheError",t));
            }
        }

        /**
         * Pushes before notifying so the listener finds the result when it calls getInput.
         */
        private void queueInput(PosException exception) {
            fifo.push(new Data(sourceName(),operation,exception));
            InputQueue.tellListener();
        }

    }

    /**
     * Result record for a background operation; a null exception means the operation completed.
     */
    public static class Data extends Input implements ICacheControllerInput {

        private int operation;
        private PosException exception;

        public Data(String sourceName, int operation, PosException exception) {
            super(sourceName,new Integer(operation),true,false);
            this.operation=operation;
            this.exception=exception;
        }

// ICacheControllerInput implementation

        public int getOperation() { return operation; }
        public PosException getException() { return exception; }

    }

}

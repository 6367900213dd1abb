/*
 * Hands out input and output streams for files through one shared instance and keeps one Cache
 * entry per File in a map plus a most-recently-used list. Each entry allows one writer or any
 * number of readers, never both at once. The writer records the byte count and CRC32 of what it
 * wrote, and a reader can recompute both on close and compare them. Requests go through getCache,
 * which registers or refreshes the entry and may evict one idle entry; the entry's checked stream
 * is then wrapped in optional gzip and buffering. Events go to a FileLog, and syncLevel bits
 * decide when data or that log is forced to disk.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.SyncFailedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class FileCache {
    private static final ILogHandler log = IDebug.debug.getLogHandler(FileCache.class.getName());
    
    /**
     * Values of Cache.state: WRITING while a CheckedOutputStream is open, WRITTEN_CLOSED once it
     * has closed, and UNKNOWN before any writer opened through this entry.
     */
    static public final int WRITING = 1;
    static public final int WRITTEN_CLOSED = 2;
    static public final int UNKNOWN = 3;

    private static final int MAX_CACHE = 100000;  // bytes
    private static final int DEFAULT_CACHE = 10000;  // bytes
    /**
     * Stream buffer sizes used by normalizeSize: a request from 1 to MAX_BUFFER is kept, and a
     * negative or larger request becomes DEFAULT_BUFFER.
     */
    private static final int DEFAULT_BUFFER = 1300;  // bytes
    private static final int MAX_BUFFER = 10000;  // bytes
    
    /**
     * Bit flags combined into syncLevel and tested with &. SYNC_FILES syncs every written file on
     * close. SYNC_EXPLICIT syncs streams opened with synced=true and honours sync(OutputStream).
     * SYNC_ONCE or SYNC_LOG lets sync() flush the file log. SYNC_ALL sets all five bits, and
     * SYNC_DEFAULT is 0x02+0x08 = 0x0A.
     */
    public static final int NO_SYNC = 0;
    public static final int SYNC_FILES = 0x01;
    public static final int SYNC_ONCE = 0x02;
    public static final int SYNC_LOG = 0x04;
    public static final int SYNC_EXPLICIT = 0x08;
    public static final int SYNC_TRANS = 0x10;
    public static final int SYNC_ALL = 0x1f;
    public static final int SYNC_DEFAULT = SYNC_ONCE + SYNC_EXPLICIT;

    /**
     * Shared zero-length array that every new Cache starts with as its buffer; Cache.close later
     * sets the field to null to mark the entry closed.
     */
    private static final byte[] EMPTY_CACHE = new byte[0];

    /**
     * prune evicts when the entry count goes above maxNr or the summed buffer bytes go above
     * maxTotal.
     */
    private final long maxTotal = 10000000;  // Maximum in all caches
    private final long maxNr = 500;  // Maximum number of caches
    /**
     * total is the sum of buffer.length over live entries and currentNr their count; getCache adds
     * to both and release subtracts from both.
     */
    private int total = 0;
    private int currentNr = 0;
    /**
     * Keyed by File, so lookups rely on File.equals and compare paths; lru holds the same Cache
     * objects, most recently used first.
     */
    private Map caches = new HashMap();
    private LinkedList lru = new LinkedList();
  
    /**
     * Defaults until setConfigManager swaps in dynamic values. checkReads makes a reader of a
     * completed file verify length and CRC on close, and logAllReads makes every reader drain and
     * log on close.
     */
    private IConfigManager.BooleanConfig checkReads = new IConfigManager.BooleanConfig(false);
    private IConfigManager.BooleanConfig logAllReads = new IConfigManager.BooleanConfig(false);
    private IConfigManager.IntegerConfig syncLevel = new IConfigManager.IntegerConfig(SYNC_DEFAULT);
    
    private boolean useCache = false;
    
    /**
     * Created lazily by getInstance, which is synchronized on the class so only one instance is
     * built.
     */
    private static FileCache instance;
    
    private FileLog fileLog = new FileLog();  // Used to check file writing logic
        
    /**
     * Event log appended to file.log in the working directory. Its writer is opened lazily by
     * init, and it is set back to null after a non-sync IOException so that the next init reopens
     * the file.
     */
    private static class FileLog
    {
        private static final ILogHandler fcLlog = IDebug.debug.getLogHandler(FileLog.class.getName());
    	private static final String FILE_NAME = "file.log";
        private FileOutputStream fos;
        private BufferedWriter wt;
        
        private FileLog() throws IOException
        {
            // The log file is opened lazily in init()
        }
        
        public void write(String command, String filename, long length, long checksum, boolean error) throws IOException
        {
        	write(command, filename, length, checksum, error, true);
        }
        
        public synchronized void write(String command, String filename, long length, long checksum, boolean error, boolean syncError) throws IOException 
        {
        }
        
        /**
         * init makes sure a writer exists, then buffered text is flushed before the descriptor
         * sync so the synced data includes it. A failed disk sync is only logged, while any other
         * IOException drops the writer.
         */
        public synchronized void sync() throws IOException {
            try {
                log.logTrace("Sync file.log");
                init();
                wt.flush();
                fos.getFD().sync();
            } catch (SyncFailedException sfe) {
                log.logWarn("Sync failed: "+FILE_NAME, sfe);
            } catch (IOException ioe) {
                wt = null;
            }
        }
        
        /**
         * init comes first so that END is written to an open writer; if the log was never opened,
         * this writes START and then END. Afterwards wt is null, so a later sync or close reopens
         * the file.
         */
        public synchronized void close() throws IOException {
            init();
            write("END", FILE_NAME, 0, 0, false);
            sync();
            
            wt.close();
            wt = null;
            fos = null;
        }
        
        private synchronized void init() throws IOException {
            if (wt == null) {
                // The second argument opens in append mode, so earlier runs' entries are kept.
                fos = new FileOutputStream(FILE_NAME, true);
                wt = new BufferedWriter(new OutputStreamWriter(fos));
                write("START", FILE_NAME, 0, 0, false);
            }
        }
    }

    /**
     * One instance per class loader, created on first request.
     */
    public synchronized static FileCache getInstance() throws IOException {
        if (instance == null) {
            instance = new FileCache();
        }
        return instance;
    }

    private FileCache() throws IOException {
    }

    /**
     * Replaces the three config objects with the manager's dynamic ones. The setters below change
     * the value field of whichever object is current, so after this call they also change the
     * shared dynamic setting.
     */
    public synchronized void setConfigManager(final IConfigManager cManager) {
        checkReads = cManager.getDynamicBoolean("com.cytelin.v21.datadistribution.delivery.checkreads");
        logAllReads = cManager.getDynamicBoolean("com.cytelin.v21.datadistribution.delivery.logallreads");
        syncLevel = cManager.getDynamicInteger("com.cytelin.v21.datadistribution.delivery.synclevel", SYNC_DEFAULT);
    }
    
    public synchronized void setSyncLevel(int val) {
        syncLevel.value = val;
    }

    public synchronized void setCheckReads(boolean val) {
        checkReads.value = val;
    }

    /**
     * Sets logAllReads, which makes every reader's close drain the file and log its length and
     * CRC.
     */
    public synchronized void setCheckAllReads(boolean val) {
        logAllReads.value = val;
    }

    /**
     * Uses a 1300-byte buffer and asks for no explicit sync on close.
     */
    public OutputStream newOutputStream(File file, boolean gzip) throws IOException {
        return newOutputStream(file, DEFAULT_BUFFER, gzip, false);
    }

    /**
     * getCache first registers or refreshes the entry, and may prune another. The Cache then opens
     * the checked stream, which throws if a writer or reader is already active. Because the
     * checked stream is the bottom layer under gzip and buffering, the recorded length and CRC
     * describe the compressed bytes on disk.
     */
    public synchronized OutputStream newOutputStream(File file, int size, boolean gzip, boolean synced) throws IOException {
        Cache cache = getCache(file, size, gzip);

        OutputStream os = cache.newOutputStream(synced);

        os = wrapStream(os, size, gzip);

        return os;
    }

    /**
     * Gzip sits directly on the checked stream and buffering is outermost, so small writes reach
     * the compressor in blocks. A size of 0 means no BufferedOutputStream; for example, size 20000
     * normalizes to 1300.
     */
    private OutputStream wrapStream(OutputStream os, long size, boolean gzip) throws IOException {
        int iSize = normalizeSize(size);
        if (gzip) {
            os = new GZIPOutputStream(os);
        }
        if (iSize != 0) {
            os = new BufferedOutputStream(os, iSize);
        }
        return os;
    }

    public InputStream newInputStream(File file, boolean gzip) throws IOException {
        // A size of -1 gives the Cache its default and normalizes to the 1300-byte stream buffer.
        return newInputStream(file, -1, gzip);
    }

    /**
     * Creates a new InputStream.
     * 
     * @param size the size to use for buffering reads
     * @return the requested InputStream
     *
     * @throws IOException if a read error occurs
     */
    public synchronized InputStream newInputStream(File file, int size, boolean gzip) throws IOException {
        Cache cache = getCache(file, size, gzip);

        InputStream is = cache.newInputStream();

        // GZIPInputStream reads the gzip header in its constructor and can throw here. Closing the
        // checked stream in that case releases its reader count, so the entry does not stay in
        // use.
        try {
            is = wrapStream(is, size, gzip);
        } catch (IOException e) {
            is.close();
            throw e;
        }

        return is;
    }

    /**
     * Same layering as the output side, so the reader's CRC covers the raw on-disk bytes, matching
     * the writer's.
     */
    private InputStream wrapStream(InputStream is, long size, boolean gzip) throws IOException {
        int iSize = normalizeSize(size);
        if (gzip) {
            is = new GZIPInputStream(is);
        }
        if (iSize != 0) {
            is = new BufferedInputStream(is, iSize);
        }
        return is;
    }

    /**
     * 0 means no buffering, 1 to 10000 is kept as is, and anything else maps to 1300. For example,
     * -1 gives 1300, 10000 stays 10000, and 10001 gives 1300.
     */
    private int normalizeSize(long size) {
        if (size == 0) {
            return 0;
        } else if (size>=0 && size <= MAX_BUFFER) {
            return (int) size;
        } else {
            return DEFAULT_BUFFER;
        }
    }

    /**
     * A new entry is counted into total and currentNr. An existing one is taken out of the list
     * with a linear search and re-added at the front, so the list tail is always the least
     * recently used. prune runs after every lookup.
     */
    private synchronized Cache getCache(File file, long size, boolean gzip) throws IOException {
        Cache cache = (Cache) caches.get(file);

        if (cache == null) {
            // Create a new cache
            cache = new Cache(file, size, gzip);
            caches.put(file, cache);

            total += cache.buffer.length;
            currentNr++;
        } else {
            lru.remove(cache);
        }

        // Update the LRUList
        lru.addFirst(cache);
        prune();

        return cache;
    }

    private long getActualSize(File f, long reqSize) {
        long size = reqSize;
        if (size == -1) {
            size = f.length();
        }
        if (size > 5000000) {
            size = 5000000;
        }
        return size;
    }

    /**
     * Walks from the least recently used end and releases the first entry that has no writer or
     * reader, at most one per call. It returns right after release, because release changes lru
     * and the iterator must not be used afterwards.
     */
    private synchronized void prune() throws IOException {
        if (currentNr > maxNr || total > maxTotal) {
            // Prune the LRU cache
            ListIterator iter = lru.listIterator(lru.size());
            while (iter.hasPrevious()) {
                Cache cache = (Cache) iter.previous();
                synchronized (cache) {
                    if (!cache.isInUse()) {
                        release(cache.file);
                        return;
                    }
                }
            }
            // all caches are in use!
            log.logInfo("All caches in use, unable to prune");
        }
    }

    /**
     * A file without an entry is deleted directly. Otherwise the file is deleted only when nobody
     * is reading or writing it, and the entry is dropped only if the deletion succeeded. Returns
     * false when the entry is in use or File.delete fails.
     */
    public synchronized boolean delete(File file) throws IOException {
        if (!caches.containsKey(file)) {
            return file.delete();
        }
        Cache cache = getCache(file, 0, false);
        synchronized (cache) {
            if (!cache.isInUse()) {
                boolean ret = file.delete();
                if (ret) {
                    return release(file);
                } else {
                    return ret;
                }
            } else {
                return false;
            }
        }
    }
    
    public synchronized boolean exists(File file) throws IOException {
    	return file.exists();
    }

    /**
     * On a successful rename, the same Cache object is re-keyed under the new File and its file
     * field is updated; lru holds the object itself, so it needs no change.
     */
    public synchronized boolean rename(File origFile, File newFile) throws IOException {
        if (!caches.containsKey(origFile)) {
            return origFile.renameTo(newFile);
        }
        Cache cache = getCache(origFile, 0, false);
        synchronized (cache) {
            if (origFile.renameTo(newFile)) {
                cache.file = newFile;
                caches.remove(origFile);
                caches.put(newFile, cache);
                return true;
            } else {
                // Rename failed
                return false;
            }
        }
    }

    /**
     * For callers that removed the file themselves. It throws if the file is still there;
     * otherwise it drops the entry and returns false only if the entry is in use.
     */
    public synchronized boolean deleted(File file) throws IOException {
        if (file.exists()) {
            throw new IOException("File still exists: "+file.getPath());
        }
        return release(file);
    }

    /**
     * Returns true when there is no entry or the entry was freed, and false, keeping the entry,
     * while a reader or writer is active. It locks the FileCache and then the entry.
     */
    public synchronized boolean release(File file) throws IOException {
        Cache cache = (Cache) caches.get(file);

        if (cache != null) {
            synchronized (cache) {
                if (cache.isInUse()) {
                    log.logInfo("Can't release cache in use: "+file.getPath());
                    return false;
                } else {
                    int freedMemory = cache.close();
                    total -= freedMemory;
                    currentNr--;
                    if (total < 0 || currentNr < 0) {
                        // Serious inconsitency in cache stats
                        log.logError("Inconsistent state: "+total+"/"+currentNr);
                    }
                    lru.remove(cache);
                    caches.remove(file);
                    return true;
                }
            }
        } else {
            return true;
        }
    }
    
    public void sync(OutputStream os) throws IOException {
        // Only acts when SYNC_EXPLICIT is set. Streams returned by newOutputStream are not
        // FileOutputStream instances, so for them this syncs the file log rather than the data
        // file.
        boolean doSync = (syncLevel.value & SYNC_EXPLICIT) != 0;
        if (doSync) {
            try {
                if (os instanceof FileOutputStream) {
                    syncImpl((FileOutputStream) os, "Unknown", 0, 0);
                } else {
                    log.logWarn("Unable to directly sync stream: "+os.getClass());
                    fileLog.sync();
                }
            } catch (SyncFailedException sfe) {
                syncFailed(sfe, "Unknown");
            }
        }
    }
       
    /**
     * Writes a SYNC entry before forcing the descriptor. SyncFailedException is recorded as
     * SYNC_FAILED and not rethrown, while other IOExceptions reach the caller.
     */
    private void syncImpl(FileOutputStream fos, String name, long length, long checksum) throws IOException {
        try {
            fileLog.write("SYNC", name, length, checksum, false);
            fos.getFD().sync();
        } catch (SyncFailedException sfe) {
            syncFailed(sfe, name);
        }
    }
	
	public void sync() throws IOException {
	    // With SYNC_DEFAULT, 0x0A & 0x06 = 0x02, so this runs by default.
	    if ((syncLevel.value & (SYNC_ONCE + SYNC_LOG)) != 0) {
	    	fileLog.write("SYNC", "None", 0, 0, false);
	    	fileLog.sync();
	    }
	}
    
    private void syncFailed(SyncFailedException sfe, String name) throws IOException {
        fileLog.write("SYNC_FAILED", name, 0, 0, true, false);
    }
    
    /**
     * Forgets all entries without closing them and restores default settings on the current config
     * objects. It then syncs the log and writes a NEW_TEST marker.
     */
    synchronized void reset() throws IOException {
        caches.clear();
        lru.clear();
        total = 0;
        currentNr = 0;
        syncLevel.value = SYNC_DEFAULT;
        checkReads.value = false;
        logAllReads.value = false;
        fileLog.sync();
        fileLog.write("NEW_TEST", "", 0, 0, false);
    }

	/**
	 * Closes the file log.
	 *
     * @throws IOException
	 */
	public void close() throws IOException {
        // Not synchronized on the FileCache; FileLog.close locks the log itself.
        fileLog.close();
	}

	/**
	 * Counts one handle for each entry being written plus one for each open reader. For example,
	 * one entry being written and another with 2 readers gives 3.
	 */
	public synchronized int getNrFileHandles() {
	    int count = 0;
	    Iterator iter = caches.values().iterator();
	    while (iter.hasNext()) {
	        Cache cache = (Cache) iter.next();
	        if (cache.state == WRITING) {
	            count++;
	        }
	        count += cache.nrReaders;
	    }
	    return count;
	}
	
    /**
     * One tracked file. state and nrReaders change under this object's monitor. length and
     * checksum are set by the writer and read back by readers to verify the file.
     */
    private class Cache {
        private File file;
        private byte[] buffer;
        private long length;
        private long checksum;
        private boolean allFileContents;
        private boolean gzip;

        private int state = UNKNOWN;
        private int nrReaders = 0;

        /**
         * length starts at 0 and checksum at -1 until a writer closes; the buffer starts as the
         * shared empty array.
         */
        public Cache(File file, long size, boolean gzip) {
            this.file = file;
            this.gzip = gzip;
            this.length = 0;
            this.checksum = -1;
            if (size > MAX_CACHE) {
                size = MAX_CACHE;
            } else if (size < 0) {
                size = DEFAULT_CACHE;
            }
            buffer = EMPTY_CACHE;
            allFileContents = false;
        }

        public String getName() {
            return file.getPath();
        }

        public InputStream newInputStream() throws IOException {
            return new CheckedInputStream();
        }
        
        public OutputStream newOutputStream(boolean sync) throws IOException {
            CheckedOutputStream cos = new CheckedOutputStream();
            cos.setExplicitSync(sync);
            return cos;
        }

        public void setBufferSize(long newSize) {
            
        }
        
        /**
         * prune, release and delete refuse an entry while this returns true.
         */
        public synchronized boolean isInUse() {
            return (state == WRITING || nrReaders > 0);
        }

        /**
         * Returns the freed buffer length so release can subtract it from total. The null buffer
         * marks the entry closed, so a second call throws.
         */
        public synchronized int close() throws IOException {
            if (buffer == null) {
                throw new IOException("Already closed cache: " + getName());
            }
            if (isInUse()) {
                throw new IOException("Trying to close cache in use: " + getName());
            } else {
                int len = buffer.length;
                buffer = null;
                return len;
            }
        }
        
        private class CacheInputStream extends InputStream {
            private InputStream fileIs = null;
            private int nextFileByte = 0;
            private int nextByte = 0;
            
            public int read() throws IOException {
                synchronized (Cache.this) {
                    if (buffer == null) {
                        // Closed?
                        int b = readFromFile();
                        nextByte++;
                        return b;
                    } else if (nextByte < length) {
                        // Use buffer
                        int b = buffer[nextByte];
                        if (b < 0) {
                            b += 256; 
                        }
                        nextByte++;
                        return b;
                    } else if (allFileContents) {
                        // EOS
                        return -1;
                    } else {
                        // Read one byte from the file
                        int b = readFromFile();
                        if (nextByte < buffer.length) {
                            if (b == -1) {
                                // EOS - fill buffer
                                allFileContents = true;
                                // Assume length hasn't changed
                            } else {
                                buffer[nextByte] = (byte) b;
                                length++;
                            }
                        }
                        nextByte++;
                        return b;
                    }
                }
            }

            private int readFromFile() throws IOException {
                if (fileIs == null) {
                    fileIs = new FileInputStream(file);
                    if (gzip) {
                        fileIs = new GZIPInputStream(fileIs);
                    }
                    fileIs = new BufferedInputStream(fileIs);
                }

                if (nextFileByte < nextByte) {
                    int toSkip = nextByte - nextFileByte;
                    long count = fileIs.skip(toSkip);
                    if (toSkip != count) {
                        // Read 1 by 1 to be sure
                        while (count < toSkip) {
                            int r = fileIs.read();
                            if (r == -1) {
                                throw new RuntimeException("File has 2 sizes: "+nextByte+" and "+count);
                            }
                            count++;
                        }
                    }
                }
                nextFileByte = nextByte;
                int r = fileIs.read();
                nextFileByte++;
                return r;
            }

            public void close() throws IOException {
                if (fileIs != null) {
                    fileLog.write("READ_CLOSE", getName(), length, 0, false);
                    fileIs.close();
                }
            }
        }

        /**
         * Reads the file directly and updates a CRC32 and a byte count with exactly the bytes
         * handed to the caller. It counts as a reader from construction until close.
         */
        private class CheckedInputStream extends InputStream
        {
            private FileInputStream fis;
            private CRC32 crc;
            private long readLen;
            private volatile boolean closed;
            
            public CheckedInputStream() throws IOException
            {
                // The WRITING check and nrReaders++ happen under the Cache lock, so a writer
                // cannot open in between. If the FileInputStream constructor throws, for example
                // because the file is missing, the count is never raised.
                synchronized (Cache.this) {
                    if (state == WRITING) {
                        throw new IOException("File not finished writing yet: " + getName());
                    }
                    
                    fis = new FileInputStream(file);
                    crc = new CRC32();
                    nrReaders++;
                }

                fileLog.write("READ_OPEN", getName(), 0, 0, false);
            }
            
            public int available() throws IOException
            {
                return fis.available();
            }

            public void close() throws IOException
            {
                // The volatile flag makes close idempotent, and finalize also uses it to tell
                // whether close already ran.
                if (closed) {
                	return;
                }
                
                closed = true;
                
                try {
                // When verifying, the rest of the file is drained through read() one byte at a
                // time so that readLen and the CRC cover the whole file, even if the caller
                // stopped early.
                if ((state == WRITTEN_CLOSED && checkReads.value) || logAllReads.value)
                {
                    // Make sure we read all the data
                    while (read() != -1) {
                        // NIL
                    }

                    long readCSum = crc.getValue();
                    
                    fileLog.write("READ_CLOSE", getName(), readLen, readCSum, false);

                    // Length and checksum are compared only when a writer finished through this
                    // entry; with logAllReads on an UNKNOWN entry there is nothing to compare.
                    // Both sides count raw on-disk bytes, so a gzip file is compared by its
                    // compressed size.
                    if (state == WRITTEN_CLOSED) {
                        if (length != readLen) {
                            fileLog.write("READ_LEN_FAILED", getName(), readLen, length, true);
                        } else {
                            fileLog.write("READ_LEN_SUCCESS", getName(), readLen, length, false);
                        }
                        if (checksum != readCSum) {
                            fileLog.write("READ_CSUM_FAILED", getName(), readCSum, checksum, true);
                        } else {
                            fileLog.write("READ_CSUM_SUCCESS", getName(), readCSum, checksum, false);
                        }
                    }
                } else {
                    fileLog.write("READ_CLOSE", getName(), readLen, -1, false);
                }
                } finally {
                // The nested finally blocks make sure the file is closed and the reader count goes
                // down even if logging or draining throws; otherwise the entry would stay in use
                // forever.
                try {
                
                fis.close();
                } finally {
                
                synchronized (Cache.this) {
                    nrReaders--;
                    if (nrReaders < 0) {
                        log.logError("Fewer than 0 readers ("+nrReaders+") for: "+getName());
                    }
                }
                }
                }
            }
            
            public int read() throws IOException
            {
                int b = fis.read();
                // End of stream (-1) is not added to the CRC or the count.
                if (b != -1) {
                    crc.update(b);
                    readLen++;
                }
                return b;
            }
            
            public int read(byte[] b, int off, int len) throws IOException
            {
                int ret = fis.read(b, off, len);
                if (ret != -1) {
                    crc.update(b, off, ret);
                    readLen+=ret;
                }
                return ret;
            }
            
            public int read(byte[] b) throws IOException
            {
                int ret = fis.read(b);
                if (ret != -1) {
                    crc.update(b, 0, ret);
                    readLen+=ret;
                }
                return ret;
            }
            
            /**
             * Always returns 0 and never advances, so every byte a caller moves past still goes
             * through read and into the CRC.
             */
            public long skip(long n) throws IOException
            {
                return 0;
            }
            
            /**
             * If a reader is garbage-collected unclosed, this logs it and closes it, which
             * releases its reader count.
             */
            protected void finalize() throws Throwable {
                if (!closed) {
                    log.logError("Unclosed InputStream: "+getName());
                    fileLog.write("READ_UNCLOSED", getName(), readLen, 0, true);
                    close();
                }
            }
        }
        
        /**
         * The single writer of an entry. FileOutputStream without append truncates the file, and
         * every byte written updates the CRC32 and the entry's length.
         */
        private class CheckedOutputStream extends OutputStream
        {
            private FileOutputStream fos;
            private CRC32 crc;
            private boolean explicitSync = false;
            private volatile boolean closed = false;

            public CheckedOutputStream() throws IOException
            {
                // Under the Cache lock, it refuses a second writer or any writer while readers are
                // open. It then marks the entry WRITING and restarts length at 0.
                synchronized (Cache.this) {
                    if (state == WRITING) {
                        fileLog.write("WRITE_CONC_WRITE", getName(), length, checksum, true);
                        throw new IOException("More than 1 outputstream to file: " + getName());
                    }
                    if (nrReaders > 0) {
                        fileLog.write("WRITE_CONC_READ", getName(), length, checksum, true);
                        throw new IOException("Writing to file being read: " + getName());
                    }
                    
                    fos = new FileOutputStream(file);
                    crc = new CRC32();
                    state = WRITING;
                    length = 0;
                }
                
                fileLog.write("WRITE_OPEN", getName(), 0, 0, false);
            }

            public void flush() throws IOException
            {
                fos.flush();
            }
            
            public void setExplicitSync(boolean v) {
                this.explicitSync = v;
            }
            
            /**
             * Passes the entry's current length and its stored checksum, which is still the
             * previous writer's value, or -1, until this stream closes.
             */
            public void sync() throws IOException {
                try {
                    syncImpl(fos, getName(), length, checksum);
                } catch (SyncFailedException sfe) {
                    syncFailed(sfe, getName());
                }
            }

            public void write(int b) throws IOException
            {
                crc.update(b);
                fos.write(b);
                length++;
            }
            
            public void write(byte[] b, int off, int len) throws IOException
            {
                crc.update(b, off, len);
                fos.write(b, off, len);
                length += len;
            }
            
            public void write(byte[] b) throws IOException
            {
                crc.update(b);
                fos.write(b);
                length += b.length;
            }

            /**
             * The checksum is stored before syncing so the sync and log entries carry it. For
             * example, with level 0x0A a stream opened with synced=true syncs (0x08 is set), while
             * one opened with false does not (0x0A & 0x01 = 0). The finally blocks always close
             * the file and set WRITTEN_CLOSED so readers can open afterwards.
             */
            public void close() throws IOException
            {
                closed = true;
                checksum = crc.getValue();
                
                fileLog.write("WRITE_CLOSE_BEFORE", getName(), length, checksum, false);

                try {
                if ((explicitSync && (syncLevel.value & SYNC_EXPLICIT) != 0) 
                    || (syncLevel.value & SYNC_FILES) != 0) {
                    sync();
                }
                } finally {
                try {
                
                fos.close();

                fileLog.write("WRITE_CLOSE_AFTER", getName(), length, checksum, false);
                
                } finally {
                synchronized (Cache.this) {
                    state = WRITTEN_CLOSED;
                }
                }
                }
            }
            
            /**
             * An unclosed writer that is garbage-collected stores its CRC, logs WRITE_UNCLOSED,
             * and closes, which moves the entry out of WRITING.
             */
            protected void finalize() throws Throwable {
                if (!closed) {
                    log.logError("Unclosed OutputStream: "+getName());
                    checksum = crc.getValue();
                    fileLog.write("WRITE_UNCLOSED", getName(), length, checksum, true);
                    close();
                }
            }
        }
    }
}

/*
 * Stores a map from string keys to serializable values across bucket files, plus a master file
 * that holds a format version, the bucket count and the element count. put and remove only buffer
 * changes in memory. get checks those buffers first and then scans the one bucket the key hashes
 * to. persist calls write, which locks the master, reloads its counts, adds buckets by linear
 * hashing when the projected size exceeds the per-bucket capacity, and rewrites every bucket
 * touched by an update, delete or split. The shared size counter is kept consistent while elements
 * are copied forward.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PushbackInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class LarsonMapFile extends MapFile
    implements ITAutoPersist  {

    private static final ILogHandler log = IDebug.debug.getLogHandler( MapFile.class.getName());

    private TFileSystem     fileSystem;
    private TFile           masterFile;
    private String          name;
    /**
     * Number of buckets in use; incBuckets grows it one at a time.
     */
    private int             nrBuckets;
    /**
     * Power of two, at least 2 and not below nrBuckets, used as the hash modulus in getBucketNr;
     * readMaster recomputes it from nrBuckets because it is not stored.
     */
    private int             nrBucketsLimit;
    /**
     * Element count from the master; during write, Bucket.write raises it and rehash and
     * Bucket.close lower it.
     */
    private int             size;
    /**
     * Net count of put minus remove calls since the last clear, added to size only to decide how
     * many buckets write needs.
     */
    private int             sizeDifference = 0;
    /**
     * Capacity per bucket before incBuckets adds another; the constructor overrides it from
     * configuration.
     */
    private int             nrElementsPerBucket = 100;
    /**
     * Pending puts; put and remove each take the key out of the other collection, so a key is
     * never in both updates and deletes.
     */
    private Map             updates = new HashMap();
    private Set             deletes = new HashSet();
    /**
     * Bucket objects opened during the current write, keyed by bucket number, so each bucket file
     * gets a single output stream.
     */
    private Map             writtenBuckets = new HashMap();
    /**
     * Set by init once the counts are known; clear resets it so the next access rereads the
     * master.
     */
    private boolean         initialized = false;
    /**
     * Set by lock; while true, getBucketFile also locks each bucket file it returns.
     */
    private boolean         locked = false;

    protected LarsonMapFile 
                            (String name,
                             TFileSystem fileSystem)
        throws IOException
    {
        this.name = name;
        this.fileSystem = fileSystem;
        nrElementsPerBucket = fileSystem.getConfigManager().getInteger("com.cytelin.v21.datadistribution.delivery.nrelementsperbucket", 100);
        // We use a master file to store size etc.
        masterFile  = fileSystem.findFile(name);
        // Only the file object is created here; init treats a master with no stored contents as an
        // empty map with one bucket.
        if (masterFile == null) {
            masterFile = fileSystem.newFile(name);
        }
    }

    // From ITAutoPersist
    
    public void persist(boolean changed)
        throws IOException, InterruptedException
    {
        // Nothing was read or buffered since the last clear, so there is nothing to write.
        if (!initialized) {
            return;
        }
        init();
        write();
        // Dropping the buffers and the initialized flag makes the next access reread the master
        // that was just written.
        clear(true);
    }
    
    public void clear(boolean changed)
    {
        updates.clear();
        deletes.clear();
        writtenBuckets.clear();
        sizeDifference = 0;
        initialized = false;
        locked = false;
    }

    public String getName()
    {
        return name;
    }

    public String toString()
    {
        StringBuffer s = new StringBuffer(size * 100);
        try {
            init();
            s.append("[LarsonMapFile(" + nrBuckets + "," + nrBucketsLimit + "," + size + ")");
            // Lists each bucket's stored elements, ending each bucket with a semicolon; pending
            // updates and deletes are not shown.
            for (int i = 0; i < nrBuckets; i++) {
                TFile file = getBucketFile(i);
                if (file.exists()) {
                    ElementIterator iter = readBucket(file);
                    while (iter.hasNext()) {
                        Element el = iter.next();
                        s.append(el.key + "=" + el.value + ", ");
                    }
                    iter.close();
                }
                s.append(";");
            }
        }
        catch (IOException ie) {
            log.logError("", ie);
        }
        return s.append("]").toString(); 
    }

    public void put(String key, Serializable value)
        throws IOException
    {
        init();
        updates.put(key, value);
        deletes.remove(key);
        // sizeDifference only steers bucket growth in write; the stored size is recounted from
        // what Bucket.write actually writes.
        sizeDifference ++;
    }

    public Serializable get(String key)
        throws IOException
    {
        init();
        // A pending delete hides both a buffered and a stored value.
        if (deletes.contains(key)) {
            return null;
        }
        Object o = updates.get(key);
        if (o == null) {
            // Falls back to scanning the key's stored bucket; a key absent there yields null.
            o = find(key);
        }
        return (Serializable) o;
    }

    public void remove(String key)
        throws IOException
    {
        init();
        updates.remove(key);
        deletes.add(key);
        sizeDifference --;
    }

    public IKeyIterator keyIterator()
        throws IOException
    {
        init();
        return (IKeyIterator) new LarsonIterator();
    }

    // From IMapFile
    
    public void lock() 
        throws IOException, InterruptedException
    {
        // Get a lock on the masterfile.
        clear(true);
        // clear runs before the lock so that the next init rereads the master only once this lock
        // is held.
        masterFile.lock();
        // From here on getBucketFile locks each bucket file as well.
        locked = true;
    }
    
    public void waitForUpdate() 
        throws InterruptedException, LockedException, IOException
    {
        init();
        masterFile.waitForUpdate();
    }

    // Private
        
    private void init() throws IOException {
        // With no master file yet, the map starts with one bucket, modulus 2 and no elements.
        if (!initialized) {
            if (!masterFile.exists()) {
                nrBuckets = 1;
                nrBucketsLimit = 2;
                size = 0;
            }
            else {
                readMaster();
            }
            initialized = true;
        }
    }
    
    private Object find(String key) throws IOException {
        // Only the bucket the key maps to under the current counts is scanned; a bucket file with
        // no stored contents gives null.
        ElementIterator iter = readBucket(key);
        if (iter == null) {
            return null;
        }
        try {
            while (iter.hasNext()) {
                Element el = iter.next();
                if (el.key.equals(key)) {
                    return el.value;
                }
            }
            return null;
        }
        finally {
            iter.close();
        }
    }

    private ElementIterator readBucket(int nr)
        throws IOException
    {
        TFile file = getBucketFile(nr);
        if (file == null) {
            return null;
        }
        return readBucket(file);
    }
    
    private ElementIterator readBucket(String key)
        throws IOException
    {
        TFile file = getBucketFile(key);
        if (file == null) {
            return null;
        }
        return readBucket(file);
    }

    private ElementIterator readBucket(TFile file)
        throws IOException
    {
        if (!file.exists()) {
            return null;
        }
        InputStream is = file.read();
        // If the ElementIterator constructor fails, for example on a stream without an object
        // header, the stream is closed before the error is passed on.
        try {
            return new ElementIterator(is);
        }
        catch (IOException e) {
            is.close();
            throw e;
        }
    }
    
    private TFile getBucketFile(String key)
        throws IOException
    {
        return getBucketFile(getBucketNr(key));
    }
    
    private TFile getBucketFile(int nr) 
        throws IOException
    {
        // Bucket files live under the map's name, so bucket 3 of map m is m/3; the file object is
        // created when the index has none.
        String filename = name + "/" + nr;
        TFile file = fileSystem.findFile(filename);
        if (file == null) {
            file = fileSystem.newFile(filename);
        }
        if (locked) {
            try {
                file.lock();
            }
            catch (InterruptedException e) {
                // The interrupt flag is restored and the file is returned without the lock.
                log.logWarn("Unexpected interruption", e);
                Thread.currentThread().interrupt();
            }
        }
        return file;
    }
    
    private int getBucketNr(String key) throws IOException {
        // Linear hashing: the hash is taken modulo the power-of-two limit, and a result naming a
        // bucket not yet created folds into the lower half. Example: limit 4, nrBuckets 3, key
        // hash 7 gives 7 % 4 = 3, which is not below 3, so the key goes to bucket 3 - 2 = 1.
        int bucket = Math.abs(key.hashCode()) % nrBucketsLimit;
        if (bucket >= nrBuckets) {
            bucket -= nrBucketsLimit / 2;
        }
        return bucket;
    }

    private Bucket getBucket(String key)
        throws IOException, DeadlockException, InterruptedException
    {
        int i = getBucketNr(key);
        return getBucket(i);
    }
    
    private Bucket getBucket(int nr) 
        throws IOException, DeadlockException, InterruptedException
    {
        Integer in = new Integer(nr);
        // Creating a Bucket locks its file and starts overwriting it, so each bucket number is
        // opened once per write and then reused.
        Bucket bucket = (Bucket) writtenBuckets.get(in);
        if (bucket == null) {
            bucket = new Bucket(nr, getBucketFile(nr));
            writtenBuckets.put(in, bucket);
        }
        return bucket;
    }
    
    // We keep things simple and lock the master.
    private void write() 
        throws IOException, InterruptedException
    {
        // The master lock serializes writers, and readMaster then picks up counts that another
        // writer may have stored since init.
        masterFile.lock();
        readMaster();

        // Buckets to rebuild start with those split by growth, then add every bucket holding an
        // updated or deleted key.
        List toRehash = incBuckets(size + sizeDifference);

        // Check in how many buckets we have inserted or deleted
        Iterator iter = updates.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Integer nr = new Integer(getBucketNr(key));
            if (!toRehash.contains(nr)) {
                toRehash.add(nr);
            }
        }
        
        iter = deletes.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Integer nr = new Integer(getBucketNr(key));
            if (!toRehash.contains(nr)) {
                toRehash.add(nr);
            }
        }
        
        // Write the updates, opening the correct bucket.
        iter = updates.keySet().iterator();
        while (iter.hasNext())
        {
            String		key =(String) iter.next();
            // Updates are written before any rehash, so the written list in Bucket.write makes
            // them win over stored values that are copied later.
            Bucket		bucket = getBucket(key);
            Serializable	s = (Serializable) updates.get(key);
            bucket.write(key,s);
        }
        // Now rehash where needed
        iter = toRehash.iterator();
        // Each listed bucket's stored contents are redistributed under the new bucket count;
        // deleted keys drop out because Bucket.write skips them.
        while (iter.hasNext()) {
            Integer nr = (Integer) iter.next();
            rehash(nr);
        }

        // Close all buckets
        iter = writtenBuckets.values().iterator();
        // Closing copies forward the stored contents of buckets that were opened only as rehash
        // targets, then closes their streams.
        while (iter.hasNext()) {
            ((Bucket) iter.next()).close();
        }

        // Write the master
        writeMaster();
    }

    private void rehash(int nr)
        throws IOException, DeadlockException, InterruptedException
    {
        Bucket bucket = getBucket(nr);
        ElementIterator elIter = bucket.read();
        if (elIter != null) {
            try {
                while (elIter.hasNext()) {
                    Element el = elIter.next();
                    Bucket b2 = getBucket(el.key);
                    b2.write(el.key, (Serializable) el.value);
                    // Bucket.write either added one to size for the copy or skipped it, so
                    // lowering size once per element read leaves a kept element at net zero. An
                    // element that is deleted, or already rewritten by an update, ends at minus
                    // one.
                    size--;
                }
            }
            finally {
                elIter.close();
            }
        }
        // Marking the bucket stops Bucket.close from copying its old contents a second time.
        bucket.rehashed();
    }
    
    // Store version, bucket count and size in the master file.
    private void writeMaster() throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(masterFile.overwrite());
        try {
            // The format is three ints: version 1, nrBuckets and size; nrBucketsLimit is not
            // stored.
            oos.writeInt(1);
            oos.writeInt(nrBuckets);
            oos.writeInt(size);
        }
        finally {
            oos.close();
        }
    }

    private void readMaster() throws IOException {
        if (!masterFile.exists()) {
            return;
        }
        ObjectInputStream ois = new ObjectInputStream(masterFile.read());
        try {
            int version = ois.readInt();
            if (version != 1)  {
                // Any other version aborts with an unchecked exception.
                throw new RuntimeException("Wrong version: " + version);
            }
            nrBuckets = ois.readInt();
            size = ois.readInt();
            // Smallest power of two (at least 2) not below nrBuckets
            nrBucketsLimit = 2;
            // For example, nrBuckets 5 gives 8 and nrBuckets 1 gives 2.
            while (nrBucketsLimit < nrBuckets) {
                nrBucketsLimit *= 2;
            }
        }
        finally {
            ois.close();
        }
    }

    private List incBuckets(int newSize)
        throws IOException
    {
        List toRehash = new ArrayList();
        // Adds buckets one at a time until the projected size fits at nrElementsPerBucket each,
        // recording which old bucket each new one splits. Example: 100 per bucket, 1 bucket, limit
        // 2 and size 150 give nrBuckets 2 with the limit unchanged, so bucket 2 - 1 - 1 = 0 is
        // split.
        while (newSize > nrBuckets * nrElementsPerBucket)  {
            nrBuckets ++;
            if (nrBuckets > nrBucketsLimit) {
                // When the count passes the limit, the modulus doubles. For example, 3 buckets
                // with limit 2 move to limit 4, giving split index 3 - 1 - 2 = 0.
                nrBucketsLimit *= 2;
            }
            Integer split = new Integer(nrBuckets - 1 - (nrBucketsLimit / 2));
            if (!toRehash.contains(split)) {
                toRehash.add(split);
            }
        }
        return toRehash;
    }
   
    // Inner classes
    private class Element {
        public String key;
        public Object value;
    }

    /**
     * Reads a bucket stream as consecutive pairs of a writeUTF key and a writeObject value,
     * keeping one element read ahead so that hasNext needs no I/O.
     */
    private class ElementIterator {

        private PushbackInputStream pbis;
        private ObjectInputStream	ois;

        // Our own next buffer, so we can pushback the peekfile
        private Element	next;

        private ElementIterator
                             (InputStream is)
	        throws IOException
	    {
	        pbis = new PushbackInputStream(is);
	        ois = new ObjectInputStream(pbis);
    	    // Primes the lookahead; this first call returns null, which is discarded.
    	    next();
	    }

        public boolean hasNext() {
	        return next != null;
	    }

        public final Element next()
	        throws IOException
	    {
    	    Element ret = next;
            next = new Element();
            // One byte is peeked on the raw stream to detect end of file, then pushed back so
            // readUTF sees it.
            int c = pbis.read();
            if (c != -1) {
                pbis.unread(c);
                next.key = ois.readUTF();
            }
            // A null key means the stream ended, which ends the iteration.
            if (next.key == null) {
    		    next = null;
            }
            else {
                try {
                    next.value = ois.readObject();
                }
                catch (ClassNotFoundException e) {
                    log.logError("", e);
                    throw new RuntimeException(e.getMessage());
                }
            }
            return ret;
        }

	    public void close()
	        throws IOException
        {
            // Closing the object stream also closes the bucket's input stream.
            ois.close();
        }
    }

    /**
     * Rewrites one bucket file during a write: the constructor locks the file and opens an
     * overwrite stream, write appends each key once, and close copies the old contents forward
     * unless rehash already did so.
     */
    private class Bucket {

        private int                 nr;
        private TFile               file;
        private List                written = new ArrayList();
        private boolean             rehashed = false;
        private ObjectOutputStream  oos;

        public Bucket(int nr, TFile file)
            throws DeadlockException, InterruptedException, IOException
        {
            file.lock();
            this.nr = nr;
            this.file = file;

            // New contents go to the overwrite stream while read still returns the stored
            // contents, so old elements can be copied after the updates.
            this.oos = new ObjectOutputStream(file.overwrite());
        }

        public String toString() {
            return "" + nr + " " + file.getName();
        }

        public void rehashed() {
            rehashed = true;
        }

        public ElementIterator read()
            throws IOException
        {
            return LarsonMapFile.this.readBucket(file);
        }

        public void close()
            throws IOException
        {
            if (!rehashed && file.exists()) {
                ElementIterator elIter = new ElementIterator(file.read());
                try {
                    while (elIter.hasNext()) {
                        Element el = elIter.next();
                        write(el.key, (Serializable) el.value);
                        // Offsets the size increment in write, so copying an unchanged element
                        // leaves size as it was.
                        size--;
                    }
                }
                finally {
                    elIter.close();
                }
            }
            oos.close();
        }

        public void write(String key, Serializable value)
            throws IOException
        {
            // The first write of a key wins and deleted keys are never written; each write that
            // does happen counts one element toward size.
            if (!written.contains(key) && !deletes.contains(key)) {
                oos.writeUTF(key);
                oos.writeObject(value);
                written.add(key);
                size++;
            }
        }
    }

    /**
     * Yields pending update keys first, then keys from stored buckets that are not pending
     * updates or deletes.
     */
    private class LarsonIterator
        implements IKeyIterator
    {
        /**
         * Index of the next bucket file to scan.
         */
        private int nextBucket;
        private List bucketKeys = new ArrayList();
        private String next;

        private LarsonIterator() {
            // Update from the updates.
            Iterator iter = updates.keySet().iterator();
            while (iter.hasNext()) {
                bucketKeys.add(iter.next());
            }
        }

        public boolean hasNext() throws IOException {
            loadNext();
            return next != null;
        }

        public String next() throws IOException {
            loadNext();
            String ret = next;
            next = null;
            return ret;
        }

        public void loadNext() throws IOException {
            if (next == null) {
                // Scans further buckets until one yields keys or the index passes nrBuckets.
                while (bucketKeys.size() == 0) {
                    if (nrBuckets < nextBucket) {
                        return;
                    }
                    loadNextBucket();
                }
                next = (String) bucketKeys.remove(0);
            }
        }

        public void close() {
        }

        private void loadNextBucket() throws IOException {
            ElementIterator elIter = readBucket(nextBucket);
            if (elIter != null) {
                try {
                    while (elIter.hasNext()) {
                        String key = elIter.next().key;
                        // Pending deletes are hidden, and pending updates were already queued in
                        // the constructor.
                        if (!deletes.contains(key) && !updates.containsKey(key)) {
                            bucketKeys.add(key);
                        }
                    }
                }
                finally {
                    elIter.close();
                }
            }
            nextBucket ++;
        }
    }
}

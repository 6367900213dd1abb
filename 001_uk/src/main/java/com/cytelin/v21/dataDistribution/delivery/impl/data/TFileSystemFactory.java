/*
 * Manages a transactional store that maps names to generated .tfs files under one directory. The
 * name-to-file index is kept on disk as a full snapshot plus an append-only journal of committed
 * deltas. newFileSystem loads and verifies that index once, replays the journal, and returns
 * TFileSystem objects. Each TFileSystem is backed by an Index that lazily opens a Transaction
 * against a version snapshot of the shared VersionedMap. Writers take per-name locks through
 * LockManager, create fresh files instead of overwriting, and commit through updateIndex.
 * Superseded files are deleted later by the TransactionManager thread, and a magic number stamped
 * at load time invalidates every Index when the store is reloaded.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import com.cytelin.v21.dataDistribution.common.IResetListener;
import com.cytelin.v21.dataDistribution.delivery.Recover;
import com.cytelin.v21.dataDistribution.delivery.impl.AlreadyRunningException;
import com.cytelin.v21.dataDistribution.delivery.impl.IThreadManager;
import com.cytelin.v21.dataDistribution.delivery.impl.IdGen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TFileSystemFactory {
    private static final ILogHandler log = IDebug.debug.getLogHandler(TFileSystemFactory.class.getName());

    private AtomicFile indexFile;
    /**
     * Null until the first newFileSystem call loads the index; reload sets it back to null to
     * force a fresh load from disk.
     */
    private VersionedMap masterIndex = null;
    private File dir;
    private LockManager lockManager = new LockManager();
    private TransactionManager transManager;
    private Random random = new Random();
    private IConfigManager configManager;
    private IThreadManager threadManager;
    protected boolean useGzip = true;
    /**
     * Entries per directory step in distributionDir's depth rule, read from config with default
     * 100.
     */
    private int dirSize = 100;
    private IConfigManager.BooleanConfig autoWipe;
    private Recover recover;
    private List resetListeners = new ArrayList();
    private boolean wasResetOnStartup = false;
    private File journalFile;
    /**
     * Journal commits allowed before updateIndex writes a full index instead; deltaSize counts
     * journal records since the last full write or journal reset.
     */
    private int journalLimit;
    private int deltaSize = 0;
    private FileOutputStream journalFos;
    private ObjectOutputStream journalOos;
    /**
     * Static, so the cache instance fetched and configured by the latest constructor is shared by
     * every factory and by the static TransactionManager.
     */
    private static FileCache fileCache;
    /**
     * Load-time stamp copied into each Index; once it changes, isOpen on older indexes throws "TFS
     * reset".
     */
    private long fsMagicNumber;

    public TFileSystemFactory(File dir, IConfigManager configManager, IThreadManager threadManager) throws IOException {
        this.dir = dir;
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Could not create dir: " + dir);
        }
        fileCache = FileCache.getInstance();
        fileCache.setConfigManager(configManager);

        indexFile = new AtomicFile(dir, "index2");
        journalFile = new File(dir, "index.journal");
        transManager = new TransactionManager(dir);

        // Starts the background thread that deletes superseded files of closed transactions; it
        // blocks until a transaction is closed.
        threadManager.start(transManager, "File-GC");

        this.configManager = configManager;
        this.threadManager = threadManager;
        useGzip = !configManager.getBoolean("com.cytelin.v21.datadistribution.delivery.dontgziptfs");
        dirSize = configManager.getInteger("com.cytelin.v21.datadistribution.delivery.dirsize", 100);
        journalLimit = configManager.getInteger("com.cytelin.v21.datadistribution.delivery.journallimit", 30);
        // Kept as a dynamic config and read through autoWipe.value only when a verify fails.
        autoWipe = configManager.getDynamicBoolean("com.cytelin.v21.datadistribution.delivery.autowipeonverifyfailure");
    }

    public synchronized TFileSystem newFileSystem() throws IOException {
        // Loading, verification, journal replay and startup GC happen once per load; later calls
        // only wrap a new Index around the shared state.
        if (masterIndex == null) {
            fsMagicNumber = System.currentTimeMillis();

            recover = new Recover(dir);
            // Verification runs only when an index or journal exists, so an empty directory starts
            // without a check. On failure the store is wiped and listeners told only when autowipe
            // is enabled; otherwise the thread manager is stopped and the failure surfaces as an
            // IOException.
            if ((indexFile.exists() || journalFile.exists()) && !recover.verify(true)) {
                log.logError("Verify failed");
                try {
                    if (!autoWipe.value) {
                        throw new Exception("Verify failed");
                    } else {
                        recover.wipe();
                        fireResetEvent();

                        wasResetOnStartup = true;
                    }
                } catch (Exception e) {
                    log.logError("Unrecoverable error: " + e.getMessage(), e);

                    threadManager.stop();
                    throw new IOException(e.getMessage());
                }
            }

            Map masterMap = getIndex(dir);
            masterIndex = new VersionedMap(masterMap);
            // Each journal record is a deleted set, an updated map and a COMMIT mark, replayed in
            // order on top of the snapshot. A record is applied only after its mark is read, and
            // reading stops at EOF or the first bad record, keeping everything replayed before it.
            if (journalFile.exists()) {
                FileInputStream jis = new FileInputStream(journalFile);
                try {
                    ObjectInputStream jois = new ObjectInputStream(new BufferedInputStream(jis));
                    while (true) {
                        log.logInfo("Recovering journal entry");
                        Set deleted = (Set) jois.readObject();
                        Map updated = (Map) jois.readObject();
                        String mark = jois.readUTF();
                        if (!mark.equals("COMMIT")) {
                            throw new IOException("No COMMIT mark in journal");
                        }
                        log.logInfo("Recovered journal entry");
                        masterIndex.updated(deleted, updated);
                    }
                } catch (EOFException e) {
                    log.logInfo("Journal EOF (this is not an error)", e);
                } catch (IOException e) {
                    log.logWarn("Journal read failed (probably not an error)", e);
                } catch (Exception e) {
                    log.logWarn("Journal read failed (may not be an error)", e);
                } finally {
                    jis.close();
                }
                // Folds the replayed records into a new snapshot so the journal can be truncated
                // next.
                writeMaster();
            } else {
                log.logWarn("No journal file");
            }
            // Truncates the journal and starts a new object stream; replay reads every record
            // through one ObjectInputStream, so all records must follow a single stream header.
            resetJournal();
            // Removes .tfs files on disk that the loaded index no longer references.
            gc();
        }

        Index index = new Index(dir);
        return new TFileSystem(index);
    }

    /**
     * Returns an empty map when no snapshot exists; a snapshot whose class cannot be resolved is
     * logged and turned into an unchecked exception.
     */
    private HashMap getIndex(File dir) throws IOException {
        HashMap index = new HashMap();
        if (indexFile.exists()) {
            InputStream fis = indexFile.read();
            try {
                ObjectInputStream dis = new ObjectInputStream(fis);
                index = (HashMap) dis.readObject();
            } catch (ClassNotFoundException e) {
                log.logError("This can't happen", e);
                throw new RuntimeException();
            } finally {
                fis.close();
            }
        }
        return index;
    }

    /**
     * Called under the factory lock by Index.commit. Synced names are dropped from updated first
     * because they only copy master values, so a transaction that only synced commits nothing.
     * With journalLimit 30, commits 1 to 30 after a reset append journal records and the 31st
     * writes the full index and truncates the journal. Any failure reverts the in-memory change
     * via undoLast; IOExceptions are rethrown, other errors logged and replaced by a bare
     * RuntimeException.
     */
    protected synchronized void updateIndex(Transaction trans) throws IOException {
        trans.updated.keySet().removeAll(trans.synced);
        if (trans.hasChanges()) {
            try {
                masterIndex.updated(trans.deleted, trans.updated);
                if (deltaSize < journalLimit) {
                    log.logTrace("Journal commit");
                    writeJournal(trans.deleted, trans.updated);
                    deltaSize++;
                } else {
                    log.logTrace("Full commit");
                    writeMaster();
                    resetJournal();
                }
            } catch (Throwable t) {
                masterIndex.undoLast();
                if (t instanceof IOException) {
                    throw (IOException) t;
                }
                log.logError("", t);
                throw new RuntimeException();
            }
        }
    }

    private void writeMaster() throws IOException {
        // Syncs the file cache before the index that names those files is written.
        fileCache.sync();

        OutputStream fos = indexFile.write();
        try {
            ObjectOutputStream dos = new ObjectOutputStream(fos);
            dos.writeObject(masterIndex.getMap());
            dos.flush();
        } finally {
            fos.close();
        }
        // flip is called only after the new snapshot has been fully written and the stream closed.
        indexFile.flip();
    }

    /**
     * Appends one record in the layout newFileSystem replays, with the COMMIT mark last so replay
     * skips a record whose mark was never written; the journal's own stream is then passed to
     * fileCache.sync.
     */
    private void writeJournal(Set deleted, Map updated) throws IOException {
        fileCache.sync();

        journalOos.writeObject(deleted);
        journalOos.writeObject(updated);
        journalOos.writeUTF("COMMIT");
        journalOos.flush();

        fileCache.sync(journalFos);
    }

    private void resetJournal() throws IOException {
        // journalFos is null on the first call from newFileSystem, when there is no stream to
        // close.
        if (journalFos != null) {
            journalOos.close();
        }

        deltaSize = 0;
        // A FileOutputStream opened without append truncates the existing journal.
        journalFos = new FileOutputStream(journalFile);
        journalOos = new ObjectOutputStream(new BufferedOutputStream(journalFos));
    }

    protected String uniqueFileName() throws IOException {
        // The prefix records the useGzip setting at creation: B when it is on, A when it is off.
        return (useGzip ? "B" : "A") + nextUniqueId() + ".tfs";
    }

    // Picks a random nested subdirectory, adding depth as the index grows
    protected String distributionDir() throws IOException {
        int size = masterIndex.size();

        int rand = Math.abs(random.nextInt());
        String path = "";
        int level = 1;
        int nr = 1;
        // Each pass adds a level with level+1 branches, so nr equals level factorial, the number
        // of leaf directories, and nr*dirSize is the capacity. With dirSize 100, up to 100 entries
        // gives an empty path and 150 gives one level, C0 or C1. 250 passes nr=2 (250>200), adds a
        // second level C0..C2, and stops at nr=6 since 250<600. Digits come from successive
        // divisions of one random number.
        while (size - (nr * dirSize) > 0) {
            path += "C" + (rand % (level + 1)) + File.separator;
            rand = rand / (level + 1);
            level++;
            nr *= level;
        }
        return path;
    }

    /**
     * Synchronized so ids are requested from IdGen one call at a time.
     */
    protected synchronized BigDecimal nextUniqueId() throws IOException {
        return new BigDecimal(IdGen.next());
    }

    private void gc() throws IOException {
        // Index values are paths relative to dir joined with File.separator, the same form the
        // recursive walk builds for comparison.
        Set values = new HashSet(((HashMap) masterIndex.getMap()).values());

        gc(dir, "", values);
    }

    private void gc(File dir, String path, Set values) throws IOException {
        String dirFiles[] = dir.list();
        for (int i = 0; i < dirFiles.length; i++) {
            File current = new File(dir, dirFiles[i]);
            if (current.isDirectory()) {
                gc(current, path + dirFiles[i] + File.separator, values);
            } else {
                String fqn = path + dirFiles[i];
                // Only .tfs files are candidates, so files with any other ending are left alone.
                if (!values.contains(fqn) && fqn.endsWith(".tfs")) {
                    log.logInfo("Startup-GC deleting: " + current.getAbsolutePath());
                    current.delete();
                }
            }
        }
    }

    public IConfigManager getConfigManager() {
        return configManager;
    }

    public void addResetListener(IResetListener listener) {
        resetListeners.add(listener);
    }

    public boolean wasResetOnStartup() {
        return wasResetOnStartup;
    }

    /**
     * Each listener is told with the source name TFS; this runs only on the startup wipe path.
     */
    private void fireResetEvent() {
        Iterator iter = resetListeners.iterator();
        while (iter.hasNext()) {
            IResetListener l = (IResetListener) iter.next();
            l.resetEvent("TFS");
        }
    }

    /**
     * Closes the journal file; writeJournal already flushes the object stream after each record.
     */
    public synchronized void close() throws IOException {
        journalFos.close();
    }

    /**
     * Stops managed threads, then under the factory lock replaces the transaction and lock
     * managers, resets the file cache and reloads everything from disk through newFileSystem. The
     * fsMagicNumber set at the end makes isOpen throw on every Index created earlier.
     */
    private void reload() throws IOException, AlreadyRunningException, InterruptedException {
        threadManager.stop(true);
        synchronized (this) {
            transManager = new TransactionManager(dir);
            lockManager = new LockManager();
            masterIndex = null;
            fileCache.reset();
            TFileSystem tfs = newFileSystem();
            tfs.rollback();

            fsMagicNumber = System.currentTimeMillis();
        }
        threadManager.restart();
    }

    /**
     * Per-file-system view holding at most one open Transaction at a time; operations open one
     * lazily through init, and commit, rollback or waitForUpdate close it and release its locks.
     */
    protected class Index {
        private Transaction trans;
        private File dir;
        private long indexMagicNumber;

        private Index(File dir) throws IOException {
            indexMagicNumber = fsMagicNumber;
            this.dir = dir;
        }

        protected TFileSystemFactory getTfsFactory() {
            return TFileSystemFactory.this;
        }

        /**
         * Never overwrites: locks the name while checking that master still maps it to the file
         * this transaction sees, then creates an empty file at a new path and records the mapping.
         * The previous file is queued as dead for the GC thread; a rollback queues the new file
         * instead.
         */
        protected File newFile(String name) throws IOException {
            init();
            String currentFile = (String) trans.get(name);
            lockManager.acquireLock(trans, name, currentFile);
            String path = distributionDir();
            File fdir = new File(dir, path);
            fdir.mkdirs();
            String fileName = path + uniqueFileName();
            log.logTrace("New file for: " + name + " (" + fileName + ")", null);
            File file = new File(dir, fileName);
            file.createNewFile();
            trans.put(name, fileName, currentFile);
            return file;
        }

        protected void remove(String name) throws IOException {
            init();
            String currentFile = (String) trans.get(name);
            lockManager.acquireLock(trans, name, currentFile);
            // The current file, if any, is queued as dead, and the name reads as absent for the
            // rest of this transaction.
            trans.remove(name, currentFile);
        }

        protected File findFile(String name) throws IOException {
            init();
            // Resolves through the transaction, so its own uncommitted changes are seen over its
            // opening snapshot.
            String fileName = (String) trans.get(name);
            if (fileName == null)
                return null;
            return new File(dir, fileName);
        }

        protected String[] list() throws IOException {
            init();
            // Names come from the current master map, not from this transaction's view.
            return masterIndex.nameArray();
        }

        protected void commit() throws IOException {
            // Does nothing when no transaction is open.
            if (!isOpen()) return;

            synchronized (TFileSystemFactory.this) {
                try {
                    updateIndex(trans);
                } catch (IOException e) {
                    log.logError("", e);
                    // On a failed index write the transaction is rolled back, so its new files
                    // become dead instead of the old ones, and the error is rethrown.
                    rollback();
                    throw e;
                }

                reset();
                // Wakes threads in waitForUpdate, which wait on the factory monitor.
                TFileSystemFactory.this.notifyAll();
            }
        }

        protected void rollback() throws IOException {
            if (!isOpen()) return;

            synchronized (TFileSystemFactory.this) {
                trans.rollback();
                reset();
            }
        }

        /**
         * Closes the current transaction and blocks until master's mapping for name differs from
         * what that transaction saw, or the timeout passes. Pending changes are refused because
         * closing would drop them. A timeout of 0 waits without limit; with 500, a wake-up after
         * 300 ms leaves 200.
         */
        protected void waitForUpdate(String name, long timeout) throws LockedException, InterruptedException, IOException {
            if (!isOpen()) {
                log.logWarn("Waiting for update without current trans", null);
                return;
            }
            if (trans.hasChanges()) {
                throw new LockedException("This transaction has pending changes");
            }
            String currentFile = (String) trans.get(name);
            reset();
            long endTime = System.currentTimeMillis() + timeout;
            synchronized (TFileSystemFactory.this) {
                while (true) {
                    String newFile = (String) masterIndex.get(name);
                    // Any change counts: the name appearing, vanishing or pointing to a different
                    // file.
                    if ((currentFile == null && newFile != null) || (currentFile != null && newFile == null) || (currentFile != null && !currentFile.equals(newFile))) {
                        return;
                    }
                    if (timeout != 0) {
                        long currentTime = System.currentTimeMillis();
                        timeout = endTime - currentTime;
                        if (timeout <= 0) {
                            return;
                        }
                    }
                    log.logTrace("Waiting for change to: " + name);
                    TFileSystemFactory.this.wait(timeout);
                }
            }
        }

        protected void obtainLock(String name) throws IOException, DeadlockException, InterruptedException {
            init();
            // Blocks until the lock is free, then syncs name to master's latest file so later
            // reads in this transaction see the committed value.
            lockManager.obtainLock(trans, name);
            sync(name);
        }

        protected void sync(String name) throws IOException {
            init();
            // A synced entry sits in updated but is not counted by hasChanges, and updateIndex
            // strips it before committing.
            trans.sync(name, masterIndex.get(name));
        }

        /**
         * The snapshot version and magic number are taken together under the factory lock so the
         * transaction starts from the head current at that moment.
         */
        private void init() throws IOException {
            if (!isOpen()) {
                synchronized (TFileSystemFactory.this) {
                    indexMagicNumber = fsMagicNumber;
                    trans = new Transaction(masterIndex.getCurrent());
                    transManager.open(trans);
                }
            }
        }

        protected boolean isOpen() throws IOException {
            // Throws once the factory has been reloaded since this Index last opened a
            // transaction.
            if (indexMagicNumber != fsMagicNumber) throw new IOException("TFS reset");
            return trans != null && trans.isOpen();
        }

        private void reset() throws IOException {
            lockManager.releaseLocks(trans);
            transManager.close(trans);
        }
    }

    /**
     * Per-name locks held by transactions until releaseLocks; locks maps a name to its owner and
     * waiting maps a blocked transaction to the name it waits for.
     */
    private class LockManager {
        private Map locks = new HashMap();
        private Map waiting = new HashMap();

        /**
         * Non-blocking: fails at once if another transaction owns the name or master's current
         * file differs from file, the one the caller saw. A transaction that saw C0/B5.tfs while
         * master now maps C1/B9.tfs gets LockedException. Re-acquiring an own lock returns without
         * the check.
         */
        public synchronized void acquireLock(Transaction transaction, String resource, String file) throws LockedException {
            Object o = locks.get(resource);
            if (o != null) {
                if (o == transaction) {
                    return;
                }
                throw new LockedException("Resource locked (owned): " + resource + " " + o);
            }
            String masterFile = (String) masterIndex.get(resource);
            if ((masterFile != null && !masterFile.equals(file)) || (masterFile == null && file != null)) {
                throw new LockedException("Resource Locked (changed): " + resource + " " + masterFile);
            }
            log.logTrace("Acquiring lock on " + resource + " for " + transaction);
            locks.put(resource, transaction);
        }

        public synchronized void releaseLocks(Transaction transaction) {
            log.logTrace("Releasing locks");
            Iterator iter = locks.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Transaction value = (Transaction) locks.get(key);
                if (value.equals(transaction)) {
                    iter.remove();
                }
            }
            // Wakes obtainLock waiters, which recheck their resource.
            notifyAll();
        }

        /**
         * Blocking: waits on this manager's monitor until the owner releases, checking for a
         * deadlock cycle before each wait.
         */
        public synchronized void obtainLock(Transaction transaction, String resource) throws DeadlockException, InterruptedException {
            while (true) {
                Transaction owner = (Transaction) locks.get(resource);
                if (owner == null)
                    break;
                if (owner == transaction)
                    return;

                traceDeadlock(transaction, owner, "");

                waiting.put(transaction, resource);
                try {
                    log.logTrace("Waiting for lock on " + resource + " held by " + owner + " for " + transaction);
                    wait();
                } finally {
                    waiting.remove(transaction);
                }
            }
            log.logTrace("Obtaining lock on " + resource + " for " + transaction);
            locks.put(resource, transaction);
        }

        /**
         * Follows the waits-for chain from owner. If T1 holds a, T2 holds b and waits for a, then
         * T1 asking for b finds owner T2 waiting for a, owned by T1, and throws "DeadLock on a".
         * Longer chains recurse, appending each resource and "->".
         */
        private void traceDeadlock(Transaction current, Transaction owner, String resources) throws DeadlockException {
            String waitedResource = (String) waiting.get(owner);
            if (waitedResource != null) {
                Transaction trans = (Transaction) locks.get(waitedResource);
                if (trans == current) {
                    throw new DeadlockException("DeadLock on " + resources + waitedResource);
                }
                traceDeadlock(current, trans, resources + waitedResource + "->");
            }
        }
    }

    /**
     * Deletes each closed transaction's dead files once every transaction that was open when it
     * closed has also closed, since those could still read the old paths through their snapshots.
     */
    private static class TransactionManager implements Runnable {
        private File dir;
        private ArrayList openTrans = new ArrayList();
        private ArrayList closedTrans = new ArrayList();

        public TransactionManager(File dir) {
            this.dir = dir;
        }

        public synchronized void open(Transaction tran) {
            openTrans.add(tran);
        }

        /**
         * Clears the transaction's data but keeps deadFiles for deletion, and records the
         * transactions still open as its dependants.
         */
        public synchronized void close(Transaction tran) {
            String wait = "";
            for (int i = 0; i < openTrans.size(); i++) {
                wait += System.identityHashCode(openTrans.get(i)) + ",";
            }
            openTrans.remove(tran);
            tran.open = false;
            tran.files = null;
            tran.deleted = null;
            tran.updated = null;
            tran.synced = null;
            closedTrans.add(tran);
            tran.dependantTransactions = (List) openTrans.clone();
            notifyAll();
        }

        /**
         * Loops until interrupted; the RuntimeException gcTrans throws on an IOException is not
         * caught here.
         */
        public void run() {
            try {
                while (true) {
                    Transaction current = findGCableTransaction();
                    gcTrans(current);
                }
            } catch (InterruptedException e) {
                log.logInfo("Thread exited: " + Thread.currentThread().getName(), e);
            }
        }

        /**
         * Returns the first closed transaction whose dependants are all closed, otherwise waits on
         * this monitor until close wakes it.
         */
        private synchronized Transaction findGCableTransaction() throws InterruptedException {
            while (true) {
                Iterator iter = closedTrans.iterator();

                l1:
                while (iter.hasNext()) {
                    Transaction current = (Transaction) iter.next();
                    Iterator depends = current.dependantTransactions.iterator();
                    while (depends.hasNext()) {
                        if (((Transaction) depends.next()).isOpen())
                            continue l1;
                    }
                    return current;
                }
                wait();
            }
        }

        /**
         * File deletion runs without the manager lock; only the final list update is locked.
         */
        private void gcTrans(Transaction current) {
            Iterator iter = current.deadFiles.iterator();
            while (iter.hasNext()) {
                String name = (String) iter.next();
                File file = new File(dir, name);
                if (log.isLogTraceEnabled()) {
                    log.logTrace("Deleting: " + file.getAbsolutePath(), null);
                }
                try {
                    if (!fileCache.delete(file)) {
                        log.logWarn("Unable to delete: " + file.getAbsolutePath(), null);
                    }
                } catch (IOException ioe) {
                    log.logError("", ioe);
                    throw new RuntimeException("Error deleting file: " + file.getName());
                }
            }

            synchronized (this) {
                current.dependantTransactions = null;
                closedTrans.remove(current);
            }
        }
    }

    /**
     * One transaction's changes layered over a Version snapshot: updated holds new files, deleted
     * holds removed names, synced holds names copied from master, and deadFiles holds paths to
     * remove after close.
     */
    private static class Transaction {
        private VersionedMap.Version files;
        private Set deleted = new HashSet();
        private Map updated = new HashMap();
        private Set deadFiles = new HashSet();
        private Set synced = new HashSet();
        private List dependantTransactions;
        private boolean open = true;

        public Transaction(VersionedMap.Version files) {
            this.files = files;
        }

        public boolean isOpen() {
            return open;
        }

        /**
         * Entries in updated that are only synced copies are not changes, so when every entry is
         * synced and nothing is deleted there is nothing to commit.
         */
        public boolean hasChanges() {
            return !synced.containsAll(updated.keySet()) || !deleted.isEmpty();
        }

        /**
         * Lookup order is deleted names, then own updates, then the opening snapshot.
         */
        public Object get(String name) {
            if (deleted.contains(name))
                return null;
            Object o = updated.get(name);
            if (o != null)
                return o;
            return files.get(name);
        }

        public void put(String name, Object o, Object old) {
            updated.put(name, o);
            deleted.remove(name);
            synced.remove(name);
            if (old != null) {
                deadFiles.add(old);
            }
        }

        public void remove(String name, Object currentFile) {
            updated.remove(name);
            deleted.add(name);
            synced.remove(name);
            if (currentFile != null) {
                deadFiles.add(currentFile);
            }
        }

        /**
         * With no latest value, the name is only undeleted and marked synced.
         */
        public void sync(String name, Object latest) {
            if (latest != null) {
                updated.put(name, latest);
            }
            deleted.remove(name);
            synced.add(name);
        }

        /**
         * Swaps which files die: the originals are kept, and the files this transaction created,
         * meaning the unsynced updated values, are queued instead. Synced values belong to master
         * and are skipped.
         */
        public void rollback() {
            deadFiles.clear();
            Iterator iter = updated.keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                if (!synced.contains(key)) {
                    deadFiles.add(updated.get(key));
                }
            }
        }

        /**
         * Identity-based, matching the identity comparison used when releasing locks.
         */
        public String toString() {
            return "T_" + Integer.toHexString(System.identityHashCode(this));
        }
    }

    /**
     * Holds the latest name-to-file map plus a chain of Versions that let older snapshots read it
     * as it was. Each update stores in the current head the previous values of the names it
     * changes and the names it adds, then starts a new empty head.
     */
    private static class VersionedMap {
        private Map master = new HashMap();
        private Version head = new Version();
        private Version previous;

        public VersionedMap(Map map) {
            this.master = map;
        }

        /**
         * A transaction opens at V1 while master maps x to F1. A commit mapping x to F2 stores
         * x->F1 in V1.changed, so V1.get(x) still returns F1 while master returns F2. A name y
         * added by that commit goes into V1.hidden, so V1 reads it as absent.
         */
        private synchronized void updated(Set deleted, Map changed) {
            synchronized (head) {
                Iterator iter = deleted.iterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    head.changed.put(name, master.get(name));
                    master.remove(name);
                }
                iter = changed.keySet().iterator();
                while (iter.hasNext()) {
                    String name = (String) iter.next();
                    Object o = master.get(name);
                    if (o == null) {
                        head.hidden.add(name);
                    } else {
                        head.changed.put(name, o);
                    }
                    master.put(name, changed.get(name));
                }
                Version ver = new Version();
                head.next = ver;
                previous = head;
                head = ver;
            }
        }

        /**
         * Reapplies the previous version's record as a new update: its added names are deleted and
         * its old values restored, which itself pushes another version.
         */
        public synchronized void undoLast() {
            updated(previous.hidden, previous.changed);
        }

        public synchronized Object get(String name) {
            return master.get(name);
        }

        public synchronized boolean containsValue(String name) {
            return master.containsValue(name);
        }

        public synchronized String[] nameArray() {
            return (String[]) master.keySet().toArray(new String[master.size()]);
        }

        public synchronized Version getCurrent() {
            return head;
        }

        /**
         * Returns the live map; writeMaster serializes it under the factory lock.
         */
        public synchronized Map getMap() {
            return master;
        }

        public synchronized int size() {
            return master.size();
        }

        private class Version {
            private Version next;
            private Set hidden = new HashSet();
            private Map changed = new HashMap();

            /**
             * Checks this version's record first, then walks toward the head.
             */
            private Object get(Object name) {
                Version n;
                synchronized (this) {
                    if (hidden.contains(name))
                        return null;
                    Object ret = changed.get(name);
                    if (ret != null)
                        return ret;
                    n = next;
                }
                // Follow the chain without holding this version's lock
                if (n != null)
                    return n.get(name);
                // At the head, the VersionedMap lock is taken before this version's lock, in the
                // same order as updated. next is rechecked because an update may have extended the
                // chain meanwhile, and master is read only when it has not.
                synchronized (VersionedMap.this) {
                    synchronized (this) {
                        if (next != null)
                            return next.get(name);
                        else
                            return master.get(name);
                    }
                }
            }
        }
    }
}

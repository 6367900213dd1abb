/*
 * Keeps a persisted set of serializable objects as a single serialized ArrayList in one file,
 * caching the list in memory and recording pending additions and removals. add and remove change
 * the cache and the pending lists. persist locks the file, reloads the newest stored list,
 * reapplies the pending changes, optionally shuffles, and writes the list back. After persist or
 * clear the cache is dropped, so the next access reloads from the file.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class SetFile implements ITAutoPersist {

    private static final ILogHandler log = IDebug.debug.getLogHandler( SetFile.class.getName());

    private TFile      tFile;
    /**
     * Cached contents in insertion order, or null when not loaded; init fills it, and persist and
     * clear drop it.
     */
    private ArrayList  data = null;
    /**
     * Objects added since the last persist, reapplied to the freshly loaded list so that changes
     * stored by other writers are kept.
     */
    private ArrayList  updated = new ArrayList();
    private ArrayList  deleted = new ArrayList();
    private boolean    shuffle = false;
    
    /**
     * @param name  The name of the setfile to be constructed 
     * @param fileSystem  The TFS file system from which to construct this setfile
     * @return SetFile
     * @throws IOException
     */
    public static SetFile makeSetFile(String name, TFileSystem fileSystem)
        throws IOException
    {
        // One SetFile per name is shared through the file system's component registry.
        SetFile sf = (SetFile) fileSystem.getComponent("SetFile", name);
        if (sf != null) {
            return sf;
        }

        TFile tFile = fileSystem.findFile(name);
        if (tFile == null) {
            tFile = fileSystem.newFile(name);
        }

        sf = new SetFile(tFile);
        fileSystem.addAutoPersist(sf);
        fileSystem.putComponent("SetFile", name, sf);
        return sf;
    }


    private SetFile(TFile file) {
        tFile = file;
    }


    public void add(java.io.Serializable o) throws IOException {
        init();
        // Removing before adding keeps one equal element and moves it to the end, so adding b to
        // [a, b, c] gives [a, c, b].
        data.remove(o);
        data.add(o);
        updated.remove(o);
        updated.add(o);
        // A later add cancels an earlier remove of the same object.
        deleted.remove(o);
    }


    public void remove(java.io.Serializable o) throws IOException {
        init();
        data.remove(o);
        // The removal is recorded so that persist also applies it to the reloaded list.
        deleted.add(o);
        updated.remove(o);
    }


    public boolean contains(java.io.Serializable o) throws IOException {
        init();
        return data.contains(o);
    }


    public void lock() 
        throws IOException, InterruptedException
    {
        // Pending changes are discarded and the cache dropped, so the next access reads the file
        // under the lock.
        clear(true);
        tFile.lock();
    }

    public void waitForUpdate()
        throws InterruptedException, LockedException, IOException
    {
        waitForUpdate(0l);
    }

    public void waitForUpdate(long timeout)
        throws InterruptedException, LockedException, IOException
    {
        tFile.waitForUpdate(timeout);
    }

    public Iterator iterator() throws IOException {
        init();
        // Iterates over a copy, so later add or remove calls do not affect an iterator in use.
        return new ArrayList(data).iterator();
    }


    public int size() throws IOException {
        init();
        return data.size();
    }

    /**
     * shuffle (randomize) the setFile next time it is written out.
     */
    public void shuffle() {
        this.shuffle = true;
    }

    public void persist(boolean changed) throws IOException, InterruptedException
    {
        if (data == null) {
            return;
        }
        // lock reports whether the file exists; the list is reloaded under the lock so that this
        // write builds on the latest stored contents.
        boolean exists = tFile.lock();
        if (exists) {
            data = loadSet(tFile);
        }
        else {
            data = new ArrayList();
        }
        // The file is rewritten only when there are pending changes or it does not exist yet; in
        // the second case the write creates it.
        if (!updated.isEmpty() || !deleted.isEmpty() || !exists) {
            // Updated objects are moved to the end, then deleted ones removed; add and remove keep
            // the two pending lists disjoint.
            data.removeAll(updated);
            data.addAll(updated);
            data.removeAll(deleted);
            // shuffle only when the set is written out
            if (shuffle) {
                Collections.shuffle(data);
                shuffle = false;
            }
            writeSet(tFile, data);
            updated.clear();
            deleted.clear();
        }
        // Dropping the cache forces the next access to reload the file.
        data = null;
    }
  
    public void clear(boolean changed)
        throws IOException
    {
        data = null;
        updated.clear();
        deleted.clear();
    }
  
    public String getName()
    {
        return tFile.getName();
    }
  
    public String toString()
    {
        try {
                // A failed load is ignored, leaving the text as SetFile[].
                init();
        }
        catch (IOException ioe) {
        }
        return "SetFile[" + (data == null ? "" : data.toString()) + "]";
    }

    /**
     * Load the full keyset into the cache
     */
    private void init() throws IOException {
        if (data == null) {
            if (tFile.exists()) {
                data = loadSet(tFile);
            }
            else {
                data = new ArrayList();
            }
        }
    }

    /**
     * return type is ArrayList because we need the extra functionality
     * provided over the List interface.
     */
    private static ArrayList loadSet(TFile tFile)
        throws IOException
    {
        InputStream is = tFile.read();
        try {
            if (!tFile.exists()) {
                return new ArrayList();
            }
            ObjectInputStream ois = new ObjectInputStream(is);
            List temp = (List) ois.readObject();
            // A stored list of another List type is copied into an ArrayList.
            if (!(temp instanceof ArrayList)) {
                temp = new ArrayList(temp);
            }
            return (ArrayList) temp;
        }
        catch (ClassNotFoundException e) {
            log.logError("This can't happen", e);
            throw new RuntimeException();
        }
        finally {
            is.close();
        }
    }
  
    private static void writeSet(TFile tFile, ArrayList set)
        throws IOException
    {
        OutputStream os = tFile.overwrite();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(os);
            oos.writeObject(set);
            // Flushing the object stream pushes its buffered bytes into os before os alone is
            // closed.
            oos.flush();
        }
        finally {
            os.close();
        }
    }
}

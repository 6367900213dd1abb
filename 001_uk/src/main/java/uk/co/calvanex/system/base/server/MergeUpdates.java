package uk.co.calvanex.system.base.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.util.database.ExpandingFileDatabase;
import uk.co.calvanex.system.util.database.IDatabase;
import uk.co.calvanex.system.util.database.IIndexableKey;
import uk.co.calvanex.util.Suicide;

/**
 * Code for merging server additions and modifications
 */

public class MergeUpdates extends BasicSupport {
  /**
   * The zip file name
   */
  private String       zipFileName      = "Cache.jar";

  /**
   * True if merge started
   */
  boolean              mergeStarted     = false;

  /**
   * True if merge was aborted
   */
  boolean              mergeAborted     = false;

  /**
   * True if cache file exists
   */
  private boolean      zipFileExists;

  /**
   * The lock object
   */
  Object               lock             = new Object();

  /**
   * Hashtable relating filename to the process processing those files
   */
  private Hashtable    processes;

  /**
   * Abort exception
   */
  public static class AbortException extends IOException {
  }

  /**
   * Returns value of the 'zipFileName' property
   */
  public String getZipFileName() {
    return zipFileName;
  }

  /**
   * Sets the zip file name
   */
  public void setZipFileName(String value) {
    zipFileName = value;
  }

  /**
   * Returns true if merge started
   */
  public boolean getMergeStarted() {
    return mergeStarted;
  }

  /**
   * Starts a merge
   */
  public void startMerge() throws PosException {
    // Calling this again while a merge is running keeps the existing processes.
    if (mergeStarted) return;

    mergeStarted  = true;
    mergeAborted  = false;
    processes     = new Hashtable();

    /* Empty out the cache.merge directory */
    File   dir  = new File("cache.merge");
    String list[];

    // Old files are removed so each merge starts from an empty working directory.
    dir.mkdir();
    list = dir.list();
    if (list != null) {
      for (int i = 0; i < list.length; i++) new File(dir, list[i]).delete();
    }

    /* See if a file already exists - if it doesn't, export all records */
    zipFileExists  = new File(zipFileName).exists();
    // With no archive on disk, every cached table exported to the client is selected, so the first
    // archive holds a full set of tables and not just the updated ones. substring(1) drops the
    // leading "." of the class name.
    if (!zipFileExists) {
      Enumeration enumeration = getAppletContext().getApplets();

      while (enumeration.hasMoreElements()) {
        Object applet = enumeration.nextElement();
        if (applet instanceof BasicLookupEx) {
          BasicLookupEx lookup = (BasicLookupEx) applet;

          if (lookup.getCached() && lookup.isExportedToClient()) {
            selectTable(lookup.getClassName().substring(1), false);
          }
        }
      }
    }
  }

  /**
   * Selects a server
   */
  public synchronized void selectTable(String tableName, boolean refresh) throws PosException {
    // This name is the processes key, the file read from cache.merge and the archive entry name,
    // so all three must agree.
    String                  fileName = tableName + ".ser3";

    try {
      Enumeration     enumeration = getAppletContext().getApplets();
      BasicCacheServer applet;

      // If several servers share the name, the last one found is used.
      for ( applet = null; enumeration.hasMoreElements() ; ) {
        Object obj = enumeration.nextElement();

        if (obj instanceof BasicCacheServer) {
          if (((BasicCacheServer) obj).getName().equals(tableName)) applet = (BasicCacheServer ) obj;
        }
      }

      if (applet == null) {
        throw new PosException("CacheError");
      }

      // Selecting a table twice keeps the first process and its refresh flag.
      if (!processes.containsKey(fileName)) processes.put(fileName, new TableProcess(tableName, applet, refresh));
    }

    catch (IOException e) {
      tidyUp();
      throw new PosException("CacheError", e);
    }
  }

  /**
   * Merges data into an existing file
   * @param data    Data to be added
   * @param action  The action
   */
  public void supplyUpdate(ILookupDataEx data, int action) throws PosException {
    try {
      IFlattened   masterData    = data.toServerData(action);
      String       tableName     = masterData.serverClass();

      // Server class names carry a leading ".", which is removed to match the processes keys.
      if (tableName.startsWith(".")) tableName = tableName.substring(1);
      TableProcess process       = (TableProcess ) processes.get(tableName + ".ser3");

      // An update for a table that was never selected is an error.
      if (process == null) {
        throw new PosException("CacheError");
      }
      process.supplyUpdate(masterData);
    }

    catch (IOException e) {
      tidyUp();
      throw new PosException("CacheError", e);
    }
  }

  /**
   * Handles the end of merge processing
   */
  public void endMerge() throws PosException {
    if (!mergeStarted) return;

    // The zip name needs a '.': "Cache.jar" gives "Cache.new" and "Cache.bak". Without one,
    // substring throws StringIndexOutOfBoundsException.
    String baseName     = zipFileName.substring(0, zipFileName.lastIndexOf('.'));
    String newZipFileName    = baseName + ".new";
    String oldZipFileName    = baseName + ".bak";

    try {
      /* Wait for all processing to finish */
      Enumeration 		enumeration = processes.elements();

      // Every thread must finish writing before its file is zipped. A background error is rethrown
      // here, before the archive is touched.
      while (enumeration.hasMoreElements()) {
        ((TableProcess) enumeration.nextElement()).endMerge();
      }

      /* Regenerate the archive */
      (new File(newZipFileName)).delete();
      // The new archive is built beside the current one, which stays intact until the renames.
      ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(newZipFileName)));

      try {
        /* Add all modified modules */
        enumeration = processes.keys();
        while (enumeration.hasMoreElements()) {
          String 					fileName = (String) enumeration.nextElement();

          zipOut.putNextEntry(new ZipEntry(fileName));

          InputStream inp = new FileInputStream(new File("cache.merge", fileName));
          try {
            byte buff[] = new byte[4096];
            int  i;

            while ((i = inp.read(buff)) > 0) {
              zipOut.write(buff, 0, i);
            }
          }

          finally {
            inp.close();
          }
        }

        /* Build the control file the only content of which is the date */
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // The control entry is the build time as an 8-byte big-endian long.
        DataOutputStream      out  = new DataOutputStream(bout);

        out.writeLong(System.currentTimeMillis());
        out.close();
        zipOut.putNextEntry(new ZipEntry("Cache.control"));
        bout.writeTo(zipOut);

        /* Copy unmodified modules from the old archive to the new archive */
        if (zipFileExists) {
          ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFileName)));

          try {
            ZipEntry       entry;
            String         fileName;

            // Skips tables rewritten in this merge and the old control entry, so each name appears
            // once. ZipOutputStream throws ZipException on a duplicate entry.
            while ((entry = zipIn.getNextEntry()) != null) {
              fileName = entry.getName();
              if (!processes.containsKey(fileName) && !fileName.equals("Cache.control")) {
                zipOut.putNextEntry(new ZipEntry(fileName));

                byte   buff[] = new byte[4096];
                int    i;

                // read returns -1 at the end of the current entry, not of the whole archive.
                while ((i = zipIn.read(buff)) > 0) {
                  zipOut.write(buff, 0, i);
                }
              }
            }
          }

          finally {
            zipIn.close();
          }
        }
      }

      finally {
        zipOut.close();
      }

      (new File(oldZipFileName)).delete();
      // This rename fails harmlessly when there was no old archive.
      new File(zipFileName).renameTo(new File(oldZipFileName));
      if (!(new File(newZipFileName)).renameTo(new File(zipFileName))) throw new IOException("renaming new zip file failed");

      /* Install the new files */
      enumeration = processes.elements();
      // Tables are installed only after the new archive is in place.
      while (enumeration.hasMoreElements()) {
        ((TableProcess) enumeration.nextElement()).installNewFile();
      }

      /* Delete the temporary directory */
      (new File("cache.merge")).delete();
    }

    catch (IOException e) {
      tidyUp();
      throw new PosException("CacheError", e);
    }

    finally {
      // Cleared even on failure, so a later startMerge can begin again.
      mergeStarted = false;
    }
  }

  /**
   * Aborts a merge
   */
  public void abortMerge() {
    if (!mergeStarted) return;
    // Set before the processes end, so each thread throws AbortException after its next pipe read
    // and stops without recording an error.
    mergeAborted = true;

    /* Abort all processes */
    Enumeration enumeration = processes.elements();
    while (enumeration.hasMoreElements()) {
      ((TableProcess ) enumeration.nextElement()).abortMerge();
    }

    mergeStarted = false;
    tidyUp();
  }

  /**
   * Stops all processes and deletes temporary files
   */
  private void tidyUp() {
    // Needs processes to be non-null, so startMerge must have run first.
    Enumeration enumeration = processes.elements();

    while (enumeration.hasMoreElements()) {
      ((TableProcess ) enumeration.nextElement()).stop();
    }

    File      dir  = new File("cache.merge");
    String    list[];

    list = dir.list();
    if (list != null) {
      for (int i = 0; i < list.length; i++) new File(dir, list[i]).delete();
    }
    dir.delete();
  }

  /**
   * Handles the processing for a major database
   */
  public class TableProcess implements Runnable {
    private PosException        backgroundException;
    private ObjectInputStream   ipipe;
    private ObjectOutputStream  opipe;
    private String              tableName;
    private BasicCacheServer     applet;
    private boolean             refresh;
    private boolean             pipeFinished;
    private Thread              thread;

    /**
     * One background thread per table, merging the key-ordered cached records with the key-ordered
     * updates into a new file.
     */
    public TableProcess(String tableName, BasicCacheServer applet, boolean refresh) throws IOException {
      this.tableName        = tableName;
      this.applet           = applet;
      this.refresh          = refresh;

      /* Create pipe used to pass data to other thread */
      PipedInputStream        pipe  = new PipedInputStream();

      // ObjectOutputStream writes a header in its constructor and ObjectInputStream reads it in
      // its constructor. The output side must come first, or this thread blocks forever.
      opipe = new ObjectOutputStream(new PipedOutputStream(pipe));
      ipipe = new ObjectInputStream(pipe);

      /* Start thread that receives data */
      thread = new PosThread(this, true);
      thread.start();
    }

    /**
     * Supplies new or modified data to the process
     */
    void supplyUpdate(IFlattened masterData) throws PosException, IOException {
      // An error from the background thread shows up on the next update.
      if (backgroundException != null) throw backgroundException;

      /* Write data to the pipe */
      opipe.writeObject(masterData);
      // reset drops back-references, so earlier objects are not retained and a changed object is
      // sent again rather than as a reference.
      opipe.reset();
    }

    /**
     * Ends processing and waits for thread to end
     */
    void endMerge() throws PosException, IOException {
      /* Write null to pipe to indicate end of data and wait for thread to
       * end, throwing back any exceptions generated
       */
      opipe.writeObject(null);
      // The join is retried after an interrupt, so this never returns before the thread has ended.
      while (true) {
        try {
          thread.join();
          break;
        } catch (InterruptedException e) {}
      }
      thread = null;
      if (backgroundException != null) throw backgroundException;
    }

    /**
     * Aborts a merge
     */
    void abortMerge() {
      // Reuses endMerge to send the null end marker and wait for the thread. Errors are ignored.
      try {
        endMerge();
      } catch (PosException e) {} catch (IOException e) {}
    }

    /**
     * Stops the thread
     */
    void stop() {
      if (thread != null) {
        Suicide.stop(thread);
        // Cleared so a second stop does nothing.
        thread = null;
      }
    }

    /**
     * Installs new file
     */
    void installNewFile() throws IOException {
      applet.installNewFile("cache.merge");
    }

    /**
     * Runs thread
     */
    public void run() {
      /* Create file for existing data */
      try {
        IDatabase database = new ExpandingFileDatabase();

        database.setHelper(applet.getDatabaseHelper());
        database.create("cache.merge" + File.separator + tableName, new Boolean(true));
        try {
          // On refresh the existing cache is not read, so the new file holds only the updates.
          IHandle         handle = (refresh ? null :  applet.fetchOpen("." + tableName, false));
          IIndexableKey   keyCache         = null;
          IIndexableKey   keyUpdate        = null;
          IFlattened      dataCache        = null;
          IFlattened      dataUpdate       = null;
          IFlattened      readAhead        = null;

          try {
          /* Loop until all done */
          while (true) {
            /* If no update data available, read it from pipe */
            if (keyUpdate == null) {
              // readAhead holds the record read past the last duplicate of the previous key.
              dataUpdate    = (readAhead == null ? readFromPipe() : readAhead);
              keyUpdate     = (dataUpdate == null ? null : applet.getKey(dataUpdate));

              /* Remove repeated updates for this key */
              if (dataUpdate != null) {
                // Updates must arrive in key order. Consecutive updates for one key collapse to
                // the last: A(add), A(modify), B keeps A(modify) and holds B in readAhead.
                while (true) {
                  readAhead     = readFromPipe();
                  if (readAhead == null || !applet.getKey(readAhead).equals(keyUpdate)) break;
                  dataUpdate    = readAhead;
                }
              }
            }

            /* Synchronise with other instances of this method */
            synchronized (lock) {

              /* If no cached data available, read it from source */
              if (keyCache == null && !refresh) {
                // All table threads share lock, so only one reads from its source or posts at a
                // time.
                dataCache = (IFlattened ) handle.fetchNext();
                keyCache  = (dataCache == null ? null : applet.getKey(dataCache));
              }

              /* Check if all update records are processed */
              if (keyUpdate != null) {
                /* All database records not processed - use the dataCache or
                 * dataUpdate records depending on the comparison
                 */
                int                      action  = dataUpdate.action();
                /* A delete is not written */
                boolean                         insert  = (action != IPostable.DELETE);

                if (keyCache != null) {
                  // The smaller key is written first, which keeps the output in key order. Cache
                  // keys 1 and 3 with updates 2 and 3(delete) write 1, then 2, and nothing for 3.
                  int          cf      = keyUpdate.compare(keyCache);

                  if (cf < 0) {
                    /* Put only the update record into temporary file and get next
                     * update, unless update is for delete
                     */
                     if (insert) database.post(keyUpdate, dataUpdate);
                     // A delete for a key not in the cache is simply dropped.
                     keyUpdate = null;
                  } else if (cf == 0) {
                    /* Put only the update record into temporary file and get next
                     * update and cached data, unless update is for delete
                     */
                    if (insert) database.post(keyUpdate, dataUpdate);
                    // With equal keys the update replaces the cached record, or a delete drops
                    // both.
                    keyUpdate = null;
                    keyCache  = null;
                  } else {
                    /* Put the cached record into temporary file and get next cached data */
                    database.post(keyCache, dataCache);
                    keyCache = null;
                  }
                } else {
                  /* Put only the update record into temporary file and get next
                   * update, unless update is for delete
                   */
                  if (insert) database.post(keyUpdate, dataUpdate);
                  keyUpdate = null;
                }
              } else if (keyCache != null) {
                /* No more update records - copy cached data into temporary file */
                database.post(keyCache, dataCache);
                keyCache = null;
              } else {
                /* All database records read and written, so finished */
                break;
              }
            }
          }
          } finally {
            // The handle is only opened when not refreshing.
            if (!refresh) handle.fetchClose();
          }
        } finally {
          database.close();
        }
      } catch (PosException e) {
        backgroundException = e;
      } catch (AbortException e) {
      } catch (ThreadDeath t) {
        // ThreadDeath is rethrown so a stopped thread really ends. An AbortException ends the
        // thread without recording an error.
        throw t;
      } catch (Throwable t) {
        backgroundException = new PosException("CacheError", t);
      }
    }

    private IFlattened readFromPipe() throws IOException, ClassNotFoundException {
      // After the null end marker no more reads are made, since a further read would block.
      if (pipeFinished) return null;

      IFlattened f = (IFlattened) ipipe.readObject();

      // The abort flag is checked after each read.
      if (mergeAborted) throw new AbortException();
      pipeFinished = (f == null);
      return f;
    }
  }
}

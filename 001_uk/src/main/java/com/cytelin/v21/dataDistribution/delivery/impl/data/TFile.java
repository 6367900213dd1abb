package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * A file within a TFileSystem. Each file has a unique name, indicated by a string.
 *
 * A TFile object within a TFileSystem can be read, overwritten or deleted.
 * Writing is refused when the file system is read-only.
 */
public class TFile {
  
    private static final ILogHandler log = IDebug.debug.getLogHandler( TFile.class.getName());
  
      private TFileSystem  fileSystem;
  
    private String          name;      // Identifies the file
  
    private File          file;
  
    private File          newFile;
  
    /**
     * At most one open input and one open output stream; opening another closes the previous one.
     */
    private InputStream   currentIs;
    private OutputStream  currentOs;
  
    /**
     * Whether the file has been looked up in the index; init() does the lookup when needed.
     */
    private boolean        initialized;
  
    protected TFile (TFileSystem fileSystem,
                          String name,
                          File file) {
      this.fileSystem = fileSystem;
      this.name       = name;
      this.file       = file;
      // The file is given, so no index lookup is needed.
      initialized     = true;
    }
  
    /**
     * We return the local name.
     *
     * @return name of TFile (not the real name)
     */
  
    public String getName() {
      return name;
    }
  
    public String getRealName() {
      return file.toString();
    }
  
    /**
     * returns an input stream on the file.
	 * This stream is only valid until the next call to read()
	 * Throws FileNotFoundException if file doesn't exist
     */
    public InputStream read() throws IOException {
        return read(false);
    }
    
    public InputStream read(boolean returnGzip) throws IOException {
        init();
        try {
            // Closing the previous stream is why a returned stream is valid only until the next
            // read.
            if (currentIs != null) {
                currentIs.close();
            }
        }
        catch (IOException e) {
        }
        if (file == null) {
            throw new FileNotFoundException("File not found: " + name);
        }
        // Files whose name starts with "A" are stored uncompressed.
        boolean gzip = !file.getName().startsWith("A");
        if (!gzip && returnGzip) {
            throw new IOException("Not GZIP");
        }
        FileCache fileCache = FileCache.getInstance();
            // The second argument is true only when the file is stored compressed and the caller
            // wants plain data. With returnGzip, the compressed bytes come back as stored.
            currentIs = fileCache.newInputStream(file, (!returnGzip && gzip));
        return currentIs;
    }
    
    public boolean isGzip() throws IOException
    {
        if (!fileSystem.index.getTfsFactory().useGzip) {
            return false;
        }
        else if (!exists()) {
            return true;
        }
        return !file.getName().startsWith("A");
    }
    
    /**
     * Obtains the lock on this file in the index.
	 * any streams allocated on this file become invalid.
     *
     * @return true if the file exists, false otherwise
     * @throws DeadlockException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean lock()
        throws DeadlockException, InterruptedException, IOException {
      init();
      if (fileSystem.readOnly) {
        throw new RuntimeException("Read only");
      }
      // Streams opened before the lock are closed and any unflipped new file is dropped.
      closeStreams();
      newFile = null;	
      fileSystem.index.obtainLock(name);
      // Make sure we have the most recent version of the file object
      file = fileSystem.index.findFile(name);
      return (file != null);
    }
	
        public void waitForUpdate()
            throws InterruptedException, LockedException, IOException {
            waitForUpdate(0l);
        }
    public void waitForUpdate(long timeout)
        throws InterruptedException, LockedException, IOException {
        fileSystem.index.waitForUpdate(name, timeout);
        fileSystem.rollback();
    }
  
    /**
     * returns a stream that overwrites the previous contents of the file.
     *
     * @return an output stream for a file write
     * @throws IOException
     */
    public OutputStream overwrite()
        throws IOException {
        return overwrite(false);
    }
    
    public OutputStream overwrite(boolean takeGzip)
        throws IOException {
        init();
        return makeOStream(takeGzip);
    }
  
    private OutputStream makeOStream(boolean takeGzip) throws IOException {
        if (fileSystem.readOnly) {
            throw new IOException("Read only");
        }
        try {
            if (currentOs != null) {
                currentOs.close();
            }
        }
        catch (IOException e) {
        }
        // Repeated overwrite calls before flip reuse the same new file. Its contents become
        // visible through read only after flip.
        if (newFile == null) {
            newFile = fileSystem.index.newFile(name);
        }
        // Compression follows the factory setting, not the name. takeGzip means the caller
        // supplies data that is already compressed.
        boolean gzip = fileSystem.index.getTfsFactory().useGzip;
        if (!gzip && takeGzip) {
            throw new IOException("Not using GZIP");
        }
        File f = new File(newFile.getAbsolutePath());
        FileCache fileCache = FileCache.getInstance();
            currentOs = fileCache.newOutputStream(f, (!takeGzip && gzip));
        return currentOs;
    }
  
    /**
     * Deletes the file from the file system and detaches this object from it.
     *
     * @throws IOException
     */
  
    public void delete()
        throws IOException
    {
        init();
        if (fileSystem.readOnly) {
            throw new IOException("Read only");
        }
        if (file != null) {
            fileSystem.delete(this);
        }
        closeStreams();
        if (file == null) {
            // Nothing was stored, so the object stays attached; only the unflipped new file is dropped.
            newFile = null;
            return;
        }
        // The object is detached and must not be used after delete.
        fileSystem = null;
        name       = null;
        file       = null;
        newFile    = null;
    }
  
    /**
     * Checks if the File exists in the index.
     *
     * Note that, even if it returns true, access through read() may fail.
     * 
     * @return true if exists, false otherwise
     */
    public boolean exists()
        throws IOException {
      init();
      // Existence follows the index. A missing disk file is only logged, and true is still
      // returned.
      if (file != null && !FileCache.getInstance().exists(file)) {
        log.logError("Exists: file does not exist: " + file);
      }
      return (file != null);
    }
  
    /**
     *
     * Replaces the existing file with the newly written one.
     * Any streams allocated on this TFile become invalid.
     *
     * @throws IOException
     */
    public void flip()
        throws IOException {
      init();
      if (newFile == null) {
        throw new IOException("No new file yet.");
      }
      if (currentOs != null) {
        OutputStream os = currentOs;
        currentOs = null;
        os.close();
      }
      closeStreams();
      file = newFile;
      newFile = null;
    }
  
    public String toString() {
      return name + "(" + file + ")";
    }
    
    private void init()
        throws IOException  {
        if (!initialized) {
            // Set before the lookup, so a failed lookup is not retried on every call.
            initialized = true;
            file = fileSystem.index.findFile(name);
            if (file != null && !FileCache.getInstance().exists(file)) {
                log.logError("Init: File does not exist: " + file);
            }
        }
    }

    protected void reset()
    {
        // Forces a fresh index lookup on next access and drops any unflipped new file.
        initialized = false;
        newFile = null;
        closeStreams();
    }

    private void closeStreams() {
        try {
            if (currentIs != null) {
                currentIs.close();
            }
            if (currentOs != null) {
                currentOs.close();
            }
        }
        catch (IOException e) {
        }
        currentIs = null;
        currentOs = null;
    }
}

package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Simple persistence class with transaction semantics.
 *
 */
public class AtomicFile
{
	private static final ILogHandler log = IDebug.debug.getLogHandler(AtomicFile.class.getName());

	public static final String CURRENT_EXT = ".atf";
	public static final String SWAP_EXT = ".atfs";

    /**
     * Writes always go to the swap file; flip() moves it over this file, so readers never see a
     * half-written data file.
     */
    private File currentFile;
    private File swapFile;
    private FileCache fileCache;

	/**
	 * Ctor.
	 *
	 * @param dir the directory to store on
	 * @param name the name to use
	 * @throws java.io.IOException thrown if unable to ensure consistency on startup
	 */
    public AtomicFile (File dir, String name) throws IOException
	{
        this.fileCache = FileCache.getInstance();

        //The .atf (data) file is verified for existence.
        this.currentFile = new File(dir, name + CURRENT_EXT);

        //The .atfs (swap) file is created but not verified for existence.
        this.swapFile = new File(dir, name + SWAP_EXT);

		// Startup consistency check to ensure that we have one (and only one) consistent .atf file.
        if (fileCache.exists(currentFile))
        {
            // Both files present means the last write was never flipped, so the swap is discarded
            // and the older data kept.
            if (fileCache.exists(swapFile))
            {
				//if we have an atf file and an atfs file we dont trust the atfs file
				//as we dont know how far it got....
              	log.logInfo("Deleting: "+this.swapFile.getAbsolutePath());
                this.fileCache.delete(swapFile);
            }
		}
        else
		{
            if (fileCache.exists(swapFile))
            {
                //if we have no atf file and an atfs file we might need to try and recover
                //from the atfs file

				//the atf file does not exist and we have a atfs file, so move the atfs file
				//over the old atf file
              	log.logInfo("Renaming: "+this.swapFile.getAbsolutePath());
                // Only the swap present means a flip was interrupted after the delete, so the swap
                // becomes the data file.
                this.fileCache.rename(swapFile, currentFile);
            }
		}
    }

	/**
	 * Reads the contents of the file.
	 *
	 * @return an <code>InputStream</code> to read from
	 * @throws java.io.IOException thrown if an I/O error occurs
	 */
    public InputStream read () throws IOException
	{
        return this.fileCache.newInputStream(currentFile, false);
    }

	/**
	 * Writes the contents of the file.
	 * @return an <code>OutputStream</code> to write to
	 * @throws java.io.IOException thrown if an I/O error occurs
	 */
    public OutputStream write () throws IOException
	{
      // Callers must close this stream before calling flip(); until then read() still returns the
      // previous contents.
      return this.fileCache.newOutputStream(swapFile, -1, false, true);
    }

	/**
	 * Checks the existence of the file.
	 *
	 * @return <code>true</code> if the data file exists, <code>false</code> otherwise
	 * @throws java.io.IOException thrown if an I/O error occurs
	 */
    public boolean exists () throws IOException
	{
        return this.fileCache.exists(currentFile);
    }

	/**
	 * Deletes the data file and renames the swap file, guaranteeing that there will always be a consistent file.
	 *
	 * @throws java.io.IOException thrown if fails to delete/rename file
	 */
    public void flip () throws IOException
	{
		if (log.isLogEntryExitEnabled())
		{
			log.logEntryExit("Before switch of " + this.currentFile.getAbsolutePath());
		}
        // Delete before rename; a crash between the two leaves only the swap file, which the
        // constructor then renames on the next start.
        if ((this.fileCache.exists(currentFile)) && (!this.fileCache.delete(currentFile)))
		{
            throw new IOException("Unable to delete AtomicFile: "+this.currentFile.getName());
		}
        else if (!this.fileCache.rename(swapFile, currentFile))
		{
            throw new IOException("Unable to rename AtomicFile: "+this.currentFile.getName());
        }
		if (log.isLogEntryExitEnabled())
		{
			log.logEntryExit("After switch of " + this.currentFile.getAbsolutePath());
		}
    }
}

/*
 * Serves the HardTotals device interface on top of FileSystem, with one file system shared by
 * every open service instance. The first open creates it, and the last close closes any files
 * still open and then the file system. Handles are indices into a shared array of open files: a
 * null slot is free, and the array grows by one slot when none is free. Data is stored with every
 * bit inverted, and this is undone on read.
 */
package uk.co.calvanex.system.util.ffs;

import java.io.FileNotFoundException;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;
import jpos.services.HardTotalsService14;

import uk.co.calvanex.system.jpos.BasicService;

public class HardTotals extends BasicService implements HardTotalsService14, JposConst {

	/**
	 * Static and therefore shared by all instances; users counts the opens that have not yet been
	 * closed.
	 */
	private static IFileSystem fileSystem;
	private static IFileSystemFile [] files;
	private static int users;
	
	public void open (String logicalName, EventCallbacks cb) throws JposException {
		
		super.open (logicalName, cb);
		
		try {
			// The counter is rolled back on failure, so the next open tries again to build the
			// file system.
			if (users++ == 0) {
				fileSystem = new FileSystem (new FileDriver ("xx", 0x10000L));
				files = new IFileSystemFile [0];
			}
		} catch (IOException e) {
			users--;
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
		}
		
	}
	
	public void close () throws JposException {
		
		try {
			if (--users == 0) {
				IOException failure = null;
				// Every open file is closed even if one of them fails, and the file system is
				// closed anyway; only the first failure is rethrown.
				for (int i = 0; i < files.length; i++)
					if (files [i] != null) try { files [i].close (); } catch (IOException x) { if (failure == null) failure = x; }
				fileSystem.close ();
				if (failure != null) throw failure;
			}
		} catch (IOException e) {
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
		} finally {
			super.close ();
		}
	}
	
	public boolean getCapErrorDetection () {
		return false;
	}

	public boolean getCapSingleFile () {
		return false;
	}

	public boolean getCapTransactions () {
		return false;
	}

	public int getFreeData () {
		long space = fileSystem.getFreeSpace ();
		if (space > Integer.MAX_VALUE) space = Integer.MAX_VALUE;
		return (int) space;
	}

	public int getNumberOfFiles () {
		return fileSystem.list ().length;
	}

	public int getTotalsSize () {
		long space = fileSystem.getTotalSpace ();
		if (space > Integer.MAX_VALUE) space = Integer.MAX_VALUE;
		return (int) space;
	}

	public boolean getTransactionInProgress () {
		return false;
	}

	public void beginTrans () throws JposException {
		throw new JposException (JPOS_E_ILLEGAL);
	}
	
	public void claimFile (int hTotalsFile, int timeout) {
	}
	
	public void commitTrans () throws JposException {
		throw new JposException (JPOS_E_ILLEGAL);
	}
	
	public void create (String fileName, int [] hTotalsFile, int size, boolean errorDetection) throws JposException {

		try {
			
			// Checks the names on the device, not the open handles, so a name that exists but is
			// not open is rejected too.
			ensureNotExists (fileName);
		
			int handle = findFreeHandle ();
		
			files [handle] = fileSystem.create (fileName);
		
			hTotalsFile [0] = handle;
			
		} catch (IOException e) {
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
		}

	}
	
	public void delete (String fileName) throws JposException {
    
		try {
			
			int handle = findOpenFile (fileName);
			IFileSystemFile file;

			// A file held under a handle gives up its handle. Otherwise it is opened only so that
			// the close that follows meets the open-state check, since delete requires a closed
			// file.
			if (handle >= 0) {
				file = files [handle];
				files [handle] = null;
			} else
				file = fileSystem.open (fileName);

			file.close ();
			file.delete ();

		} catch (FileNotFoundException e) {
			
			throw new JposException (JPOS_E_NOEXIST, e.toString (), e);
			
		} catch (IOException e) {
			
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
			
		}

	}
    
	public void find (String fileName, int [] hTotalsFile, int [] size) throws JposException {
    
		try {
			
			int handle = findOpenFile (fileName);

			// A name that is already open reuses its handle, because FileSystem.open rejects a
			// file that is already open.
			if (handle == -1) {
				handle = findFreeHandle ();
				files [handle] = fileSystem.open (fileName);
			}

			// Reports the file's allocated capacity, clamped to int.
			long space = files [handle].getSize ();
			size [0] = (space > Integer.MAX_VALUE) ? Integer.MAX_VALUE : (int) space;

			hTotalsFile [0] = handle;

		} catch (FileNotFoundException e) {
			
			throw new JposException (JPOS_E_NOEXIST, e.toString (), e);
			
		} catch (IOException e) {
			
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
			
		}

	}
	
	public void findByIndex (int index, String [] fileName) throws JposException {
		
		String [] names = fileSystem.list ();
		
		if (index < 0 || index >= names.length)
			throw new JposException (JPOS_E_ILLEGAL);
		
		fileName [0] = names [index];
		
	}
	
	public void read (int hTotalsFile, byte [] data, int offset, int count) throws JposException {
		
    	try {
    		
		    if (hTotalsFile < 0 || hTotalsFile >= files.length)
				throw new JposException (JPOS_E_ILLEGAL);
		    
		    IFileSystemFile file = files [hTotalsFile];

		    if (file == null)
				throw new JposException (JPOS_E_ILLEGAL);

		    // Reads count bytes from file position offset into the start of data, then inverts
		    // them in place to undo the inversion applied by write.
		    file.read (offset, data, 0, count);

		    for (int i = 0; i < count; i++)
		    	data [i] ^= 0xFF;
		    
    	} catch (IOException e) {
			
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
			
		}

	}
	
	public void recalculateValidationData (int hTotalsFile) throws JposException {
		throw new JposException (JPOS_E_ILLEGAL);
	}
	
	public void releaseFile (int hTotalsFile) {
	}
	
	public void rename (int hTotalsFile, String fileName) throws JposException {
    
		try {
			
			ensureNotExists (fileName);
			
		    if (hTotalsFile < 0 || hTotalsFile >= files.length)
				throw new JposException (JPOS_E_ILLEGAL);
		    
		    IFileSystemFile file = files [hTotalsFile];

		    if (file == null)
				throw new JposException (JPOS_E_ILLEGAL);

		    file.rename (fileName);

    	} catch (IOException e) {
			
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
			
		}

	}

	public void rollback () throws JposException {
		throw new JposException (JPOS_E_ILLEGAL);
	}
	
	public void setAll (int hTotalsFile, byte value) throws JposException {

    	try {
    		
		    if (hTotalsFile < 0 || hTotalsFile >= files.length)
				throw new JposException (JPOS_E_ILLEGAL);
		    
		    IFileSystemFile file = files [hTotalsFile];

		    if (file == null)
				throw new JposException (JPOS_E_ILLEGAL);

		    // Only clearing to zero is supported, and it is done by erasing the file's clusters.
		    if (value != 0)
				throw new JposException (JPOS_E_ILLEGAL);

		    file.erase ();
		    
    	} catch (IOException e) {
			
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
			
		}
    	
	}
	
	public void validateData (int hTotalsFile) throws JposException {
		throw new JposException (JPOS_E_ILLEGAL);
	}
	
	public void write (int hTotalsFile, byte [] data, int offset, int count) throws JposException {
		
    	try {
    		
		    if (hTotalsFile < 0 || hTotalsFile >= files.length)
				throw new JposException (JPOS_E_ILLEGAL);
		    
		    IFileSystemFile file = files [hTotalsFile];

		    if (file == null)
				throw new JposException (JPOS_E_ILLEGAL);

		    // Inverts into a new array, so the caller's buffer is left unchanged.
		    byte [] encrypted = new byte [count];
		    for (int i = 0; i < count; i++)
		    	encrypted [i] = (byte) (data [i] ^ 0xFF);
    		
		    file.write (offset, encrypted, 0, count);
		    
    	} catch (IOException e) {
			
			throw new JposException (JPOS_E_FAILURE, e.toString (), e);
			
		}

	}
	
	protected String deviceName () { return "FFS.HardTotals"; }
	protected int deviceVersion () { return 1; }
	protected boolean isExclusive () { return false; }

	private void ensureNotExists (String fileName) throws JposException {
		
		String [] names = fileSystem.list ();
		
		for (int i = 0; i < names.length; i++)
			if (names [i].equals (fileName))
				throw new JposException (JPOS_E_EXISTS);
		
	}
	
	private int findOpenFile (String fileName) {
		
		for (int handle = 0; handle < files.length; handle++)
			if (files [handle] != null)
				if (files [handle].getName ().equals (fileName))
					return handle;
		
		return -1;
		
	}
	
	/**
	 * Returns the first null slot; when there is none, it appends one slot and returns its index,
	 * which equals the old length.
	 */
	private int findFreeHandle () {
		
		int handle = 0;
		while (handle < files.length && files [handle] != null) ++handle;

		if (handle == files.length) {
			IFileSystemFile [] newFiles = new IFileSystemFile [files.length + 1];
			System.arraycopy (files, 0, newFiles, 0, files.length);
			files = newFiles;
		}
		
		return handle;
		
	}
	
}

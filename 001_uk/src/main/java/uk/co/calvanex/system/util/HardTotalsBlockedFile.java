/*
 * Keeps a blocked file on a JavaPOS HardTotals device and writes to it only by appending at
 * endOfFile. The constructor opens and enables the device, then creates the file or, if it already
 * exists, finds where written data ends by a binary search over blocks and restores the session
 * number from the last block. Each read and append is wrapped in Conch.getConch and
 * Conch.freeConch. If construction fails, the device is disabled and closed before the IOException
 * propagates.
 */
package uk.co.calvanex.system.util;

import java.io.IOException;

import jpos.HardTotalsControl12;
import jpos.JposConst;
import jpos.JposException;

import uk.co.calvanex.system.device.Conch;
import uk.co.calvanex.system.device.ServiceFactory;

/**
 * A HardTotalsBlockedFile represents a blocked file of arbitrary length and data.
 */
public class HardTotalsBlockedFile extends BlockedFile {

    private HardTotalsControl12 driver;
    /**
     * Driver handle from create or find; every read and write uses it.
     */
    private int handle;
    private String filename;
	/**
	 * Byte offset where the next append is written.
	 */
	private long endOfFile;
    
    /**
     * Construct an HardTotalsBlockedFile.
     */
    public HardTotalsBlockedFile(String logicalDeviceName, String filename, int filesize)
        	throws IOException {
    	
    	boolean done = false;
    	try {
    		driver = (HardTotalsControl12)ServiceFactory.openControl(logicalDeviceName, "HardTotals");
    		driver.setDeviceEnabled(true);
    		boolean single = driver.getCapSingleFile();
    		// A device that supports only one file gets an unnamed file sized to all of its free
    		// space.
    		if (single) {
    			filename = "";
    			filesize = driver.getFreeData();
    		}
    		this.filename = filename;
    		// Rounds down to whole blocks; with 64-byte blocks, 1000 becomes 960.
    		filesize = (filesize / BLOCKSIZE) * BLOCKSIZE;
    		
        	// One-element arrays receive the driver's out-parameters.
        	int handle[] = new int[1];
        	int size[] = new int[1];
    		try {
    			driver.create(filename, handle, filesize, true);
    			this.handle = handle[0];
    		}
    		catch (JposException e) {
    			// Only "already exists" is recovered by reopening; any other error is rethrown.
    			if (e.getErrorCode() == JposConst.JPOS_E_EXISTS) {
        			driver.find(filename, handle, size);
        			this.handle = handle[0];
        			
        			// Find end of file by binary search for the first
        			// 64 byte record starting with 0x00 or 0xff.
        			
        			int start = 0;
        			int end = size[0] / BLOCKSIZE;
        			
        			// Assumes written blocks are contiguous from the start and blank (first byte
        			// 0x00 or 0xff) after them; start ends as the index of the first blank block,
        			// e.g. 10 after ten written blocks.
        			while (start < end) {
        				int i = (start + end) / 2;
        				byte[] buf = new byte[1];
        				readBytes(buf, (long)(i * BLOCKSIZE));
        				if (buf[0] == 0x00 || buf[0] == (byte)0xff) {
        					end = i;
        				}
        				else {
        					start = i + 1;
        				}
        			}
        			
        			if (start == 0) {
        				endOfFile = 0L;
        			}
        			else {
            			endOfFile = start * BLOCKSIZE;
            			
            			// Step back 8kb if the record that far back is also empty.
            			
            			if (endOfFile >= 8192L) {
            				byte buf[] = new byte[1];
            				readBytes(buf, endOfFile - 8192L);
            				if (buf[0] == 0x00 || buf[0] == (byte)0xff) {
            					endOfFile -= 8192L;
            				}
            			}
            			
            			// Finally, read last message's session number.
            			
                		byte[] buf = new byte[2];
                		readBytes(buf, endOfFile - BLOCKSIZE);
                		// Byte is signed, so a stored value of 0x80 or above gives a negative
                		// number before the 1 is added.
                		session = buf[1] + 1;
        			}
    			} else {
        			throw e;
        		}
            }
    		// Set only on success, so the finally block leaves an opened device open.
    		done = true;
    	} catch (JposException e) {
    		throw new IOException(e.toString());
    	} finally {
    		if (!done && driver != null) {
    			try {
    				driver.setDeviceEnabled(false);
    			}
    			catch (JposException x) {
    			}
    			try {
    				driver.close();
    			}
    			catch (JposException x) {
    			}
    		}
    	}
    }

    public long endOfFile() {
    	return endOfFile;
    }
    
	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.util.BlockedFile#close()
	 */
	public void close() throws IOException {
    	try {
    		driver.setDeviceEnabled(false);
    		driver.close();
    	}
    	catch (JposException e) {
    		throw new IOException(e.toString());
    	}
    }

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.util.BlockedFile#delete()
	 */
	public void delete() throws IOException {
		try {
    		driver.delete(filename);
    	}
    	catch (JposException e) {
    		throw new IOException(e.toString());
    	}
    	finally {
    		// The device is closed even if the delete fails, so the object cannot be used
    		// afterwards.
    		close();
    	}
    }

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.util.BlockedFile#readBytes(byte[], long)
	 */
	public void readBytes(byte data[], long position) throws IOException {
    	Conch.getConch(this);
    	try {
    		// The position is narrowed to int for the driver call.
    		driver.read(handle, data, (int)position, data.length);
    	}
    	catch (JposException e) {
    		throw new IOException(e.toString());
    	}
    	finally {
    		Conch.freeConch(this);
    	}
    }

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.util.BlockedFile#appendBytes(byte[])
	 */
	public void appendBytes(byte data[]) throws IOException {
    	Conch.getConch(this);
    	try {
    		driver.write(handle, data, (int)endOfFile, data.length);
    		// Advanced only after the driver write returns without an exception.
    		endOfFile += data.length;
    	}
    	catch (JposException e) {
    		throw new IOException(e.toString());
    	}
    	finally {
    		Conch.freeConch(this);
    	}
    }

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.util.BlockedFile#flush()
	 */
	public void flush() {
    }
}

package uk.co.calvanex.system.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Defines the methods required for and Entry from and Entry to a blocked file
 * 
 * Object must sub class this class.  Object must complete the @abstract 
 * methods to provide the storage routines for the object.  This class
 * knows nothing about the storage medium and must rely on subclass. 
 * using the InputStream in any other way will result in undefined
 * behaviour 
 * 
 */
public abstract class BlockedFile {

	/**
	 * Block layout: byte 0 is the payload length (1 to 62), byte 1 is the low 8 bits of session,
	 * then up to 62 payload bytes. An entry is a run of adjacent blocks sharing the session byte.
	 */
	protected static final int BLOCKSIZE = 64;					// Size of a block on disk

	protected int session;										// Session ID of file
	

	/**
	 * Appends the data provided by the <code>InputStream</code> to the end of the 
	 * <code>BlockedFile</code> file.  The data provided by the 
	 * <code>InputStream</code> is appended in chunks of 62 bytes allowing for 2 
	 * bytes to be used as a header
	 * 
	 * @param data This is the InputStream of the data to be appended
	 */
	public void append(InputStream data) throws IOException {
		int offset;
		int i;

		try {
			byte[] buffer = new byte[BLOCKSIZE];
			
			// A block is written only when it is full and another byte arrives. So 62 bytes give
			// one full block with no empty trailer, and 130 bytes give blocks of 62, 62 and 6.
			for (offset=2;(i = data.read()) >= 0;offset++) {
				if (offset >= BLOCKSIZE) {
					// offset - 2 is at most 62, so it fits in the byte unsigned.
					buffer[0] = (byte) (offset - 2);
					// Only the low 8 bits are kept. Consecutive appends still differ in this byte,
					// and Entry uses that to find where an entry ends.
					buffer[1] = (byte) session;
					appendBytes(buffer);
					offset = 2;
				}
				buffer[offset] = (byte) i;
			}
	
			// An empty stream writes no block, since Entry would reject a block with length 0
			// as a corrupted header.
			if (offset > 2) {
				buffer[0] = (byte) (offset - 2);
				buffer[1] = (byte) session;
				appendBytes(buffer);
			}
		} finally {
			// Both run even when the append fails. The next append therefore gets a different
			// session byte from any partial blocks already written.
			session++;			// Increase the session ID of the file
			flush();			// Flush the file
		}
	}

	/**
	 * Returns an enumeration of entries within the file optionally starting a specific offset
	 * 
	 * @param offset First position to use in enumeration
	 * @return the enumeration
	 */
	public Enumeration entries(long offset) {
		// The end is fixed at endOfFile() at call time. Later appends are not seen.
		return new Enumerator(offset, this.endOfFile(), false);
	}

	/**
	 * Returns an enumeration of the entries within the file ending before a specific 
	 * position is reached
	 * 
	 * @param offset The position before which the enumeration ends
	 * @param reverse if true descending enumerator else ascending
	 * @return the enumeration
	 */
	public Enumeration entries(long offset, boolean reverse) {
		// This overload always starts at position 0.
		return new Enumerator(0, offset, reverse);
	}

	/**
	 * Returns an enumeration of the entries within the file in either 
	 * ascending or descending direction.
	 * 
	 * @param startOffset First position to use in enumeration
	 * @param endOffset The position before which the enumeration ends
	 * @param reverse if true descending enumerator else ascending
	 * @return the enumeration
	 */
	public Enumeration entries(long startOffset, long endOffset, boolean reverse) {
		return new Enumerator(startOffset, endOffset, reverse);
	}
	

	/*
	 * Returns the last index position in the file
	 * 
	 * @return the end of the file index
	 */
	public abstract long endOfFile();
	
	
	/**
	 * This is the 'Reader' object to use to read the file.  It returns data 
	 * per entry and is more granular than the InputStream
	 */
	public class Entry extends BlockedFileInputStream {
		
		private IOException exception = null;			// Exception occurred while reading records
		private byte buffer[];							// Buffer to hold entry read from disk
		private int offset;								// Offset inside buffer to current position
		private long startPosition;						// Start position for this entry
		private long endOfEntry;						// Possible end of this entry
        private int savedOffset = -1;					// Used to store Mark

		/**
		 * Reads in one entry from the file.  This consists of at least one
		 * or more DB blocks which are concatenated to for the entry.
		 * 
		 * @param startPosition position in the file to start reading from
		 * @param reverse if true descending enumerator else ascending
		 */
		public Entry(long startPosition, boolean reverse) {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// In reverse, blocks are read back to front and collected here, then written out in
			// reverse order to restore the original byte order.
			Vector v = (reverse ? new Vector() : null);
			boolean sessionSet = false;
			byte sessionNumber = 0;
			long position = 0;
						
			this.endOfEntry = startPosition;
			this.startPosition = startPosition;
			
			try {
				while (true) {
					// Reverse reads the block just below endOfEntry, forward reads the block at
					// it. Positions move by BLOCKSIZE, so they stay block-aligned only if the
					// start offset is.
					if (reverse && (position = endOfEntry - BLOCKSIZE) < 0)
						break;						// Reached beginning of file
					else if (!reverse && (position = endOfEntry) >= BlockedFile.this.endOfFile())
						break;						// Reached end of file
					byte b[] = new byte[2];
					BlockedFile.this.readBytes(b, position);
					// Masked so the length byte reads as 0 to 255 rather than signed.
					int length = ((int) b[0]) & 0xff;
					
					// Check my parameters are sensible to prevent 
					// out of memory error
					if (length == 0 || length > BLOCKSIZE - 2)
						throw new IOException("Corrupted header byte");
										
					// Check the session number identifier to ensure that the
					// the entry is complete.  There maybe a case where the 
					// the last entry is incomplete and if this check was not in 
					// place it would blow an out of bounds exception
					if (!sessionSet) {
						sessionNumber = b[1];
						sessionSet = true;
					} else {
						// A block with a different session byte is not consumed. endOfEntry stays
						// on it, so the next entry starts there.
						if (sessionNumber != b[1]) {
							// There has been an incomplete record written
							break;
						}
					}					

					b = new byte[length];
					BlockedFile.this.readBytes(b, position + 2);
					if (reverse)
						v.addElement(b);
					else
						bytes.write(b);
					if (reverse)
						endOfEntry -= BLOCKSIZE;
					else
						endOfEntry += BLOCKSIZE;
				}
				if (reverse) {
					int i = v.size();
					while (--i >= 0)
						bytes.write((byte[]) v.elementAt(i));
					// In reverse, the entry starts at the lowest block read. endOfEntry then marks
					// where the next, earlier entry ends.
					this.startPosition = endOfEntry;
				}
				buffer = bytes.toByteArray();
			} catch (IOException e) {
				// The error is kept and thrown on the first read(); buffer stays null. The
				// position still moves one block, so the enumeration steps past the bad block
				// instead of rereading it.
				exception = e;
				if (reverse)
					endOfEntry -= BLOCKSIZE;
				else 
					endOfEntry += BLOCKSIZE;
			}

			
		}


		/*
		 * IO Operations
		 */

		/**
		 * Reads the next byte of data from the input stream. The value
		 * byte is returned as an int in the range 0 to 255. If no byte
		 * is available because the end of the stream has been reached,
		 * the value -1 is returned.
		 * 
		 * @return the next byte of data, or -1 if the end of the stream
		 * 	is reached.
		 * @exception IOException if an I/O error occurs.
		 */
		public int read() throws IOException {
			if (exception != null)
				throw exception;
			// buffer is null only when exception is set, and that case has already thrown above.
			return offset < buffer.length ? ((int) buffer[offset++]) & 0xff : -1;
		}

		
	    /**
		 * Tests if this InputStream supports mark/reset. The markSupported
		 * method of InputStream always returns false.
		 * 
		 * @return a boolean indicating if this stream type supports mark/reset.
		 */
	    public boolean markSupported() {
	        return true;
	    }	

	    
	    /**
	     * Marks the current position in this file. A subsequent call to the
	     * <code>reset</code> method
	     * repositions this stream at the last marked position so that subsequent
	     * reads re-read the same bytes.
		 * 
		 * @param readAheadLimit unused
		 */
	    public void mark(int readAheadLimit) {
        	// readAheadLimit is ignored because the whole entry is held in memory.
        	savedOffset = offset;
	    }	    
	    
	    
	    /**
	     * Repositions this stream to the position at the time the
	     * <code>mark</code> method was last called on this input stream.
		 * 
		 * @exception IOException
	     */
        public void reset() throws IOException {
            // Calling reset before any mark throws.
            if (savedOffset == -1)
               	throw new IOException();
       		offset = savedOffset;
        }
		
        
		/**
		 * Returns the start position of this entry within the file.
		 * 
		 * @return the start position of this entry
		 */
		public long startPosition() {
			return startPosition;
		}
		
		
		/**
		 * Returns the end of the entry, where the next entry starts.
		 * 
		 * @return the end of the entry in the file
		 */
		long endOfEntry() {
			return endOfEntry;
		}

	}

	
	/**
	 * This is the Enumerator object to use to find the entries, which are in 
	 * the form of Reader Objects BlockedFileInputStream   
	 */
	public class Enumerator implements Enumeration {

		private long startOfEnumeration; 	// Start of enumeration
		private long endOfEnumeration; 		// End of enumeration
		private boolean reverse;			// Backward traversal
		private long position;					// Current position of file
		
		/**
		 * Initialize the Enumeration; an ascending enumeration starts at
		 * startIndex, a descending one at endIndex
		 * 
		 * @param startIndex
		 * @param endIndex
		 * @param reverse if true descending enumerator else ascending
		 */
		public Enumerator(long startIndex, long endIndex, boolean reverse) {
			this.startOfEnumeration = startIndex;
			this.endOfEnumeration = endIndex;
			this.reverse = reverse;
			this.position = reverse ? endOfEnumeration : startOfEnumeration;
		}
		
		// There are more elements if we are descending and
		// have not reached the start of the set, or if we
		// are ascending and have not reached the end of it
		public boolean hasMoreElements() {
			return reverse ? (position > startOfEnumeration) :
				 (position < endOfEnumeration);
		}	
		
		public Object nextElement() {
			if (!hasMoreElements())
				throw new NoSuchElementException();
			BlockedFile.Entry entry = 
				new BlockedFile.Entry(position, reverse);
			// The next entry begins where this one stopped. In reverse, that is a lower position.
			position = entry.endOfEntry();
			return entry;
		}		
		
	}

	/*
	 * I/O Operations specific to subclass storage medium
	 */


	/**
	 * This method closes your database connection or file communication
	 */
	public abstract void close() throws IOException;

	
	/**
	 * Call this method to empty or delete your memory_queue to start again
	 * or if you logically delete the files it will do nothing
	 */
	public abstract void delete() throws IOException;

	
	/*
	 * Write the byte buffer to external storage - one block must land 
	 * on one memory page to ensure compatibility with all storage mediums
	 * 
	 * @param buffer byte[] to be written
	 */
	public abstract void appendBytes(byte[] buffer) throws IOException;
	
	
	/*
	 * Read the byte buffer from external storage - one entry must be completely
	 * written to disk to guarantee data integrity
	 * 
	 * @param buffer for the data to be read into
	 * @param offset position of the data to be read from
	 */
	public abstract void readBytes(byte[] buffer, long offset) throws IOException;

	
	/**
	 * Call this method to force a writes and make them persistent. 
	 * Not applicable to file I/O or DB without a way of manual commits
	 */
	public abstract void flush() throws IOException;
	
}

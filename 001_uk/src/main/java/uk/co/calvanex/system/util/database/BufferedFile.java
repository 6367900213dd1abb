package uk.co.calvanex.system.util.database;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.util.Removable;

// basic file class - caches file
// also hurries up writes by caching and flushing on close or when buffer purged
public abstract class BufferedFile {
	
	// note: following must be true
	// 1) BUFSIZE power of 2 smaller than 2^31
	// 2) BUFMASK is BUFSIZE - 1
	// 3) BUFSIZE is 2^SHIFT
	static final int BUFSIZE = 4096;
	static final long BUFMASK = 4095;
	static final int SHIFT = 12;
	
	// number of buffers
	static final int PRIME = 1001;
	
	static Buffer buffers[] = new Buffer[PRIME];
	
	Hashtable dirtyBuffers = new Hashtable();
	IOException bufferException = null;
	
	// --------------------------------------------------------------
	//	              Bufferd reads and writes
	// --------------------------------------------------------------

	// read data from position pos from file
	// returns: number of bytes read  
	public int read(long pos, byte[] data, int off, int len) throws IOException {
		Buffer b;
		int count;
		int l;
		int o;
		long p;

		// current count of the number of bytes read
		count = 0;
		
		if (bufferException != null) {
			throw bufferException;
		}
		
		while (len > 0) {
			o = (int)(pos & BUFMASK);
			p = pos - o;
			// o is offset within buffer
			
			// get buffer required
			b = findBuffer(p);

			l = b.readBuf(o, data, off, len);
			count += l;
			// update off and len
			pos += l;
			off += l;
			len -= l;
			
			if (l == 0) {
				break;
			}
		}

		return count;
	}
	

	/**
	 * Read data from file
	 * 
	 * @param pos
	 * 		position from which to read
	 * @param data
	 * 		where to read the data
	 * @return
	 * 		number of bytes read
	 * @throws IOException
	 */
	public int read(long pos, byte[] data) throws IOException {
		return read(pos, data, 0, data.length);
	}

	/**
	 * Write data to file
	 * 
	 * @param pos
	 * 		position to which to write
	 * @param data
	 * 		data to write
	 * @param off
	 * 		offset within data to write
	 * @param len
	 * 		number of bytes to write
	 * @throws IOException
	 */
	public void write(long pos, byte[] data, int off, int len) throws IOException {
		Buffer  b;
		int     l;
		int     o;
		long    p;

		if (bufferException != null) {
			throw bufferException;
		}

		while (len > 0) {
			// divide up pos
			o = (int)(pos & BUFMASK);
			p = pos - o;
			
			// get block (buffer/byte element)
			b = findBuffer(p);
			
			l = BUFSIZE - o;
			if (l > len) {
				l = len;
			}
			
			// byte array
			b.writeBuf(o, data, off, l);
			
			// update the structures
			pos += l;
			off += l;
			len -= l;
		}
	}
	
	/**
	 * Write data to file
	 * 
	 * @param pos
	 * 		position to which to write
	 * @param data
	 * 		data to write
	 * @throws IOException
	 */
	public void write(long pos, byte[] data) throws IOException {
		write(pos, data, 0, data.length);
	}
	
	/**
	 * Flush all buffers to disk (or wherever)
	 * 
	 * @throws IOException
	 */
	public void flush() throws IOException {
		Enumeration e;

		if (bufferException != null) {
			throw bufferException;
		}

		e = dirtyBuffers.elements();

		while (e.hasMoreElements()) {
			((Buffer)e.nextElement()).flush();
		}
	}
	
	/**
	 * Close the file
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		flush();
		closeFile();
	}

	// --------------------------------------------------------------
	//					Abstract methods
	// --------------------------------------------------------------

	protected abstract int readFile(long pos, byte[] data) throws IOException;
	protected abstract void writeFile(long pos, byte[] data, int len) throws IOException;
	protected abstract void closeFile() throws IOException;

	// --------------------------------------------------------------
	//							Internal methods
	// --------------------------------------------------------------

	// find index into buffers array for BufferedFile and position
	int index(BufferedFile file, long pos) {
		return (((((int)(pos>>SHIFT)) ^ file.hashCode()) & 0x7FFFFFFF) % PRIME);
	}

	// find buffer with specific data
	// if none exists crate new buffer
	private Buffer findBuffer(long pos) throws IOException {
		int index;
		Buffer buffer;

		// determine index
		index = index(this, pos);

		// cover concurrency
		synchronized (buffers) {
			// get buffer with data at that index
			buffer = buffers[index];
			
			// if the buffer does not have data as required ...
			if ((buffer != null) && (
					(buffer.owner() != this) || (buffer.position() != pos)
					)) {
				// remove the buffer ...
				buffer.remove(null);
				// set to null!
				buffer = null;
			}

			if (buffer == null) {
				buffer = (Buffer) dirtyBuffers.get(new Buffer(pos, false));
			}
			
			if (buffer == null) {
				buffer = new Buffer(pos, true);
			}
			
			buffers[index] = buffer;
		}
		
		return buffer;
	}

	// --------------------------------------------------------------
	//	              Cached block of file data
	// --------------------------------------------------------------

	public class Buffer implements Removable {
		private BufferedFile owner;
		private long      pos;
		private byte[]    data;
		private int       len;
		private boolean   dirty;
		private boolean   evicted = false;

		public Buffer(long pos, boolean withData) throws IOException {
			this.owner = BufferedFile.this;
			this.pos   = pos;

			if (withData == true) {
				data = new byte[BUFSIZE];
				len = readFile(pos, data);
				if (len < 0) {
					len = 0;
				}
			}
		}
		
		// read from the buffer
		int readBuf(int pos, byte[] data, int off, int len) {
			int l;

			l = this.len - pos;
			if (l < 0) {
				l = 0;
			}
			
			if (l > len) {
				l = len;
			}
			
			System.arraycopy(this.data, pos, data, off, l);

			return l;
		}

		// write data to buffer
		void writeBuf(int pos, byte[] data, int off, int len) throws IOException {
			int l;
			
			this.dirty = true;
			
			dirtyBuffers.put(this, this);

			System.arraycopy(data, off, this.data, pos, len);

			l = pos + len;
			
			if (this.len < l) {
				this.len = l;
			}
			
			if (evicted == true) {
				flush();
			}
		}
		
		// remove a buffer of data from the cache
		public void remove(Object key) {
			int i;
			
			synchronized (buffers) {
				i = index(owner(), pos);
		
				if (this.equals(buffers[i]) == true) {
					evicted = true;
					buffers[i] = null;
				}
			}

			if (dirty == true) {
				try {
					flush();
				} catch (IOException e) {
					bufferException = e;
				}
			}
		}
		
		// write buffer to disk
		void flush() throws IOException {
			writeFile(pos, data, len);
	
			dirty = false;
			dirtyBuffers.remove(this);
		}
		
		public boolean equals(Object obj) {
			return ((obj instanceof Buffer) &&
					(((Buffer) obj).pos == this.pos) &&
					(((Buffer) obj).owner().equals(this.owner())));
		}
		
		public int hashCode() {
			return (int)(this.pos >> SHIFT) ^ owner().hashCode();
		}
		
		BufferedFile owner() {
			return owner;
		}
		
		long position() {
			return this.pos;
		}
	}
}

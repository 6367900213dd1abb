/*
 * Supplies the file reads, writes and close that BufferedFile calls, backed by a RandomAccessFile.
 * It keeps its own end-of-file position, which grows as writes pass it, so reads beyond it return
 * no bytes.
 */
package uk.co.calvanex.system.util.database;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessBufferedFile extends BufferedFile
{
	private RandomAccessFile file;
	private long eof;

	public RandomAccessBufferedFile(String fn, boolean write) throws IOException
	{
		file = new RandomAccessFile(fn, write ? "rw" : "r");
		eof = file.length();
	}

	public void flush() throws IOException
	{
		super.flush();
		// After the buffers are written, syncing the descriptor forces the data onto the storage
		// device.
		file.getFD().sync();
	}

	protected synchronized int readFile(long offset, byte[] bytes) throws IOException
	{
		if (offset >= eof)
			return 0;
		file.seek(offset);
		int bytesRequired = bytes.length;
		int bufferOffset = 0;
		// A single read may return fewer bytes than asked, so it loops until the buffer is full or
		// the file ends, and returns the count read.
		while (bytesRequired > 0)
		{
			int bytesRead = file.read(bytes, bufferOffset, bytesRequired);
			if (bytesRead <= 0)
				break;
			bytesRequired -= bytesRead;
			bufferOffset += bytesRead;
		}
		return bufferOffset;
	}

	protected synchronized void writeFile(long offset, byte[] bytes, int bytesToBeWritten) throws IOException
	{
		file.seek(offset);
		file.write(bytes, 0, bytesToBeWritten);
		if (eof < offset + bytesToBeWritten)
			eof = offset + bytesToBeWritten;
	}

	protected void closeFile() throws IOException
	{
		file.close();
	}
}

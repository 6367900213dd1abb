/*
 * Passes bytes through to the wrapped stream while counting them, starting from an optional
 * initial count. Both write methods add to the count before writing, and resetCount sets it back
 * to zero.
 */
package uk.co.calvanex.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class OutputCounter extends FilterOutputStream {
	private long count;
	
	public OutputCounter(OutputStream out) {
		this(out, 0);
	}
	
	public OutputCounter(OutputStream out, long count) {
		super(out);
		this.count = count;
	}
	
	public void write(int b) throws IOException {
		count++;
		out.write(b);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		count+=len;
		out.write(b, off, len);
	}
	
	public void resetCount() {
		count = 0;
	}
	
	public long getCount() {
		return count;
	}
}

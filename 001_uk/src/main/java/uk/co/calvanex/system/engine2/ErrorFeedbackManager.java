package uk.co.calvanex.system.engine2;

import uk.co.calvanex.system.iface2.IErrorFeedbackManager;

/**
 * Keeps only the most recent SIZE (16384) characters of error text; once the buffer wraps, older
 * text is overwritten.
 */
public class ErrorFeedbackManager extends BasicManager implements IErrorFeedbackManager {

	private static final int SIZE = 16 * 1024;

	private char[] buffer;
	private int head;
	private boolean overflow;

	public ErrorFeedbackManager() {
		buffer = new char[SIZE];
	}

	/**
	 * Append the characters to the ring buffer, wrapping round and marking overflow when the end is reached
	 */

	public void write(char[] cbuf, int off, int len) {
		while (len > 0) {
			int n = SIZE - head;
			// A write that ends exactly at the buffer end takes the else branch, so head returns
			// to 0 and overflow is set even though nothing is lost yet.
			if (len < n) {
				System.arraycopy(cbuf, off, buffer, head, len);
				head += len;
				return;
			} else {
				System.arraycopy(cbuf, off, buffer, head, n);
				len -= n;
				off += n;
				head = 0;
				overflow = true;
			}
		}
	}

	/**
	 * Return the buffered characters in the order written (or null if there are none) and empty the buffer
	 */

	public char[] read() {
		char[] ret;
		// After overflow, head points at the oldest character, so copying head..end then 0..head
		// restores write order.
		int start = head;
		if (overflow) {
			ret = new char[SIZE];
			int n = SIZE - start;
			System.arraycopy(buffer, start, ret, 0, n);
			System.arraycopy(buffer, 0, ret, n, start);
		} else if (start > 0) {
			ret = new char[start];
			System.arraycopy(buffer, 0, ret, 0, start);
		} else {
			ret = null;
		}
		head = 0;
		overflow = false;
		return ret;
	}

}

package uk.co.calvanex.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts bytes read through this stream. Bytes passed over by the inherited skip go straight to
 * the wrapped stream and are not counted.
 */
public class InputCounter extends FilterInputStream {
	private long count = 0;

	public InputCounter(InputStream in) {
		this(in, 0);
	}

	/**
	 * The count starts from the given value, so counting can continue across streams.
	 */
	public InputCounter(InputStream in, long count) {
		super(in);
		this.count = count;
	}

	public int read() throws IOException {
		int value = in.read();
		// end of stream is not a byte
		if (value != -1) {
			++count;
		}
		return value;
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		int bytesRead = in.read(buffer, offset, length);
		// end of stream returns -1, which must not reduce the count
		if (bytesRead > 0) {
			count += bytesRead;
		}

		return bytesRead;
	}

	public void resetCount() {
		count = 0;
	}

	public long getCount() {
		return count;
	}
}

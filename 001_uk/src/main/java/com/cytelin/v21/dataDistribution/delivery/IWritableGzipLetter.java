/*
 * Writable letter that can also accept its content through a gzip output stream.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;
import java.io.OutputStream;

public interface IWritableGzipLetter extends IGzipLetter,IWritableLetter {
	public OutputStream getGzipOutputStream() throws IOException;
}

/*
 * Letter that can also give its content as a gzip stream.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;
import java.io.InputStream;

public interface IGzipLetter extends ILetter {
	public InputStream getGzipInputStream() throws IOException ;
}

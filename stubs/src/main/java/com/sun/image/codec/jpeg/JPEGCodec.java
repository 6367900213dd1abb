/*
 * Stand-in for the old JDK JPEG codec com.sun.image.codec.jpeg, gone from modern JDKs (see
 * README). It hands on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}

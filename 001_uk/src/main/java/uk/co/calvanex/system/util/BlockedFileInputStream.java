/*
 * Abstract input stream whose subclasses must also report a long start position.
 */
package uk.co.calvanex.system.util;

import java.io.InputStream;

public abstract class BlockedFileInputStream extends InputStream {
	public abstract long startPosition();
}

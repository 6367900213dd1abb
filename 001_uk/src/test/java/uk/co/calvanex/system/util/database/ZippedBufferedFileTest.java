/*
 * Writes 5000 bytes through a writable ZippedBufferedFile, reopens it and reads back one byte far
 * into the data, so a later page must survive the reopening.
 */
package uk.co.calvanex.system.util.database;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZippedBufferedFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aReopenedWritableFileReadsItsLaterPages() throws Exception {
		String base = folder.newFolder("pages").getPath();
		byte[] data = new byte[5000];
		// Only byte 4500 is non-zero, so reading 42 there shows that the right page came back.
		data[4500] = 42;
		ZippedBufferedFile file = new ZippedBufferedFile(base, true);
		file.write(0, data);
		file.close();

		ZippedBufferedFile reopened = new ZippedBufferedFile(base, true);
		byte[] read = new byte[1];
		assertEquals(1, reopened.read(4500, read));
		assertEquals(42, read[0]);
	}
}

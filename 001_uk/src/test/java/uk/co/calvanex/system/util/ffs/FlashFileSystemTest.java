package uk.co.calvanex.system.util.ffs;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The flash file system on a file of 64 KiB, as the hard totals service mounts it.
 */
public class FlashFileSystemTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test(timeout = 10000)
	public void aWriteLargerThanTheFreeSpaceFails() throws Exception {
		FileSystem fs = new FileSystem(new FileDriver(new File(folder.getRoot(), "xx").getPath(), 0x10000L));
		IFileSystemFile file = fs.create("totals");
		try {
			file.write(0, new byte[0x10000], 0, 0x10000);
			fail("64 KiB written to a file system of 64 KiB");
		} catch (IOException e) {
		} finally {
			fs.close();
		}
	}
}

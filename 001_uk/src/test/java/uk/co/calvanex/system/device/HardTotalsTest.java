package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * The hard totals are kept by the flash file system service in the file "xx" of the working
 * directory.
 */
public class HardTotalsTest {
	private final File store = new File("xx");
	private EngineInputFixture engine;

	@Test(timeout = 60000)
	public void propertiesWrittenToTheHardTotalsAreReadBack() throws Exception {
		Assume.assumeFalse("device beans are applets", GraphicsEnvironment.isHeadless());
		Assume.assumeFalse("a hard totals store is already in the working directory", store.exists());
		engine = new EngineInputFixture();
		HardTotals totals = new HardTotals();
		engine.start(totals, "uk.co.calvanex.system.util.ffs.HardTotals");
		totals.setFilename("totals");
		totals.setBackupJPOSClass("saved");
		totals.writeCmos();
		totals.setBackupJPOSClass("changed");
		// Only the first read after start restores the properties.
		assertTrue(totals.readCmos());
		assertEquals("saved", totals.getBackupJPOSClass());
	}

	@After
	public void tearDown() {
		if (engine != null) {
			engine.close();
			store.delete();
		}
	}
}

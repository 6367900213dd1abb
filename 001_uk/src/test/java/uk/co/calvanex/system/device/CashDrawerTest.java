/*
 * Checks, on a display only, that a CashDrawer bean on the NullCashDrawer service reports open
 * after openDrawer, and that its later closing comes back through getInput as input named
 * "CashDrawer". A PosEngine is registered on the thread before the bean starts. The finally block
 * undoes both, and deletes devices.xml only if the test created it.
 */
package uk.co.calvanex.system.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.devsim.NullCashDrawer;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.PosEngine;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.util.EmptyFifoException;

public class CashDrawerTest {

	/**
	 * The null drawer opens a second after openDrawer and closes a second later; the close reaches
	 * the engine as the drawer's input.
	 */
	@Test
	public void drawerOpensAndItsClosingBecomesInput() throws Exception {
		Assume.assumeFalse("the drawer bean is an applet", GraphicsEnvironment.isHeadless());
		boolean statistics = new File("devices.xml").exists();
		// Port 0 lets the JMX adaptors that start with the bean take any free port, so runs don't
		// clash over fixed ones.
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
		PosThread.registerPosEngine(new PosEngine(false));
		CashDrawer drawer = new CashDrawer();
		drawer.setLogicalName(NullCashDrawer.class.getName());
		try {
			drawer.start();
			drawer.setEnabled(true);
			drawer.openDrawer();
			// One five-second deadline covers both the wait for opening and the wait for the
			// closing input.
			long end = System.currentTimeMillis() + 5000;
			while (!drawer.isOpen() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			assertTrue("drawer opened", drawer.isOpen());
			Input input = null;
			// getInput throws EmptyFifoException while nothing is queued, so the loop polls every
			// 20 ms until an input arrives or the deadline passes.
			while (input == null && System.currentTimeMillis() < end) {
				try {
					input = (Input) drawer.getInput();
				} catch (EmptyFifoException e) {
					Thread.sleep(20);
				}
			}
			assertFalse("drawer closed", drawer.isOpen());
			assertEquals("CashDrawer", input.sourceName());
		} finally {
			drawer.destroy();
			PosThread.unregisterPosEngine();
			if (!statistics)
				new File("devices.xml").delete();
		}
	}
}

/*
 * Checks that a device registered with a DeviceManager joins the queues asked for earlier only
 * when its source name matches one of their names exactly. The returned vector grows from 1 to 2
 * only when a device named Scanner registers.
 */
package uk.co.calvanex.system.engine2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import uk.co.calvanex.system.engine.IInpDevice;

public class DeviceManagerTest {
	/**
	 * A stub device that reports only a source name; input, enabling and clear-ahead do nothing.
	 */
	private static IInpDevice device(final String name) {
		return new IInpDevice() {
			public String sourceName() { return name; }
			public Object getInput() { return null; }
			public void setEnabled(boolean enable) { }
			public void clearAhead() { }
		};
	}

	@Test
	public void aDeviceJoinsOnlyTheCachedQueuesThatNameIt() {
		DeviceManager dm = new DeviceManager();
		Vector queues = dm.getInputQueues(new Vector(Arrays.asList("Keyboard", "Scanner")).elements());
		// Scan is a prefix of Scanner, so this checks that names are not matched by prefix.
		dm.registerDevice(device("Scan"));
		assertEquals(1, queues.size());
		dm.registerDevice(device("Scanner"));
		assertEquals(2, queues.size());
	}
}

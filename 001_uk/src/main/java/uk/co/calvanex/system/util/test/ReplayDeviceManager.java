package uk.co.calvanex.system.util.test;

import java.util.Vector;

import uk.co.calvanex.system.engine.IInpDevice;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.engine2.DeviceManager;

/**
 * Extension of the device manager that publishes the requested source names
 * to the replay component so scripted inputs can be queued.
 * 
 */

public class ReplayDeviceManager extends DeviceManager {
	/**
	 * Static, so requests from every instance are serialized and only one pending request is
	 * published to Replay at a time.
	 */
	private static Object lock = new Object();

	/**
	 * Each source must be an IInpDevice. Only source names are published, and replayed inputs are
	 * matched on those names.
	 */
	@Override
	public Object requestInput(Vector sources, Picture picture, boolean includeErrors) {
		Vector sourceNames = new Vector();
		for (int i = 0; i < sources.size(); i++) {
			IInpDevice dev = (IInpDevice) sources.elementAt(i);
			sourceNames.addElement(dev.sourceName());
		}
		Object input;
		synchronized (lock) {
			// Published before the base call blocks, so queued inputs can reach it. Cleared after
			// it returns, so later inputs wait for the next request.
			Replay.requestInput(this, sourceNames);
			try {
				input = super.requestInput(sources, picture, includeErrors);
			} finally {
				Replay.requestInput(null, null);
			}
		}
		return input;
	}
}

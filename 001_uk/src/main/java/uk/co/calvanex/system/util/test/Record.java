package uk.co.calvanex.system.util.test;

/**
 * Extension of recorder component to allow for system device managers
 * 
 */

public class Record extends uk.co.calvanex.util.test.Record {

	/**
	 * The property is set before initialize so that the device manager it creates is the recording
	 * subclass. The Replay class name is passed as the script base.
	 */
	public static void main(String[] args) {
		System.getProperties().put("DeviceManager.implementation", "uk.co.calvanex.system.util.test.RecordDeviceManager");
		initialize(args, "uk.co.calvanex.system.util.test.Replay");
	}
}

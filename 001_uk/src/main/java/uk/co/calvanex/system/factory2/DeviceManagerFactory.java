package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.DeviceManager;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the device manager factory.
 */
public class DeviceManagerFactory extends BasicManagerFactory {

	private static DeviceManagerFactory f = new DeviceManagerFactory();

	/**
	 * Finds and returns a reference to the device manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the device manager active in the instance
	 */
	public static IDeviceManager findDeviceManager(IInstanceComponent ic) {
		// Each instance has its own device manager. The result is null when ic belongs to the
		// shared instance.
		return (IDeviceManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new DeviceManager();
	}

}

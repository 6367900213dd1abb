package uk.co.calvanex.system.device;

import java.io.File;
import java.util.Vector;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.factory2.InputManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.viewer.browser.Loader;

/**
 * An engine instance on the calling thread with one device bean started in it, as the till's page
 * starts it; input is asked for through the engine's input manager.
 */
class EngineInputFixture {
	/**
	 * The device statistics that opening a device writes to the working directory.
	 */
	private final File statistics = new File("devices.xml");
	private final boolean statisticsExisted = statistics.exists();
	private final IInstanceComponent instance = Instance.createNewInstance();
	private BasicDevice device;

	EngineInputFixture() {
		InstanceThread.registerInstance(instance);
	}

	/**
	 * Starts the bean with the given service as its logical name.
	 */
	void start(BasicDevice device, String jposClass) throws Exception {
		this.device = device;
		device.setStub(new Loader.Stub(null, null, "till.phtm"));
		device.setJPOSClass(jposClass);
		device.init();
		device.start();
	}

	/**
	 * Enables the device as a source of input, as the input manager does when it asks for input.
	 */
	void select() {
		DeviceManagerFactory.findDeviceManager(instance).selectDevices(
				DeviceManagerFactory.findDeviceManager(instance).getInputQueues(names().elements()));
	}

	IInput getInput() {
		return InputManagerFactory.findInputManager(instance).getInput(names(), false, "%s", false, null, null, false);
	}

	private Vector names() {
		Vector names = new Vector();
		names.addElement(device.getName());
		return names;
	}

	void close() {
		if (device != null) {
			device.stop();
			device.destroy();
		}
		instance.terminate();
		InstanceThread.unregisterInstance();
		if (!statisticsExisted)
			statistics.delete();
	}
}

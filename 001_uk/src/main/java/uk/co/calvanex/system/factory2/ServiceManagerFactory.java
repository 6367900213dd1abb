package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ServiceManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceManager;

/**
 * The class for the service manager factory.
 */
public class ServiceManagerFactory extends BasicManagerFactory {

	private static ServiceManagerFactory f = new ServiceManagerFactory();

	/**
	 * Finds and returns a reference to the service manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the service manager active in the instance
	 */
	public static IServiceManager findServiceManager (IInstanceComponent ic) {
		// Each instance has its own service manager. The result is null when ic belongs to the
		// shared instance.
		return (IServiceManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ServiceManager();
	}

}

package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ServerFactoryManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServerFactoryManager;

/**
 * The class for the server factory manager factory.
 */
public class ServerFactoryManagerFactory extends  BasicManagerFactory {

	private static boolean clientServer = true;
	
	private static ServerFactoryManagerFactory f = new ServerFactoryManagerFactory();

	/**
	 * Finds and returns a reference to the server factory manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the server factory manager active in the instance
	 */
	public static IServerFactoryManager findServerFactoryManager(IInstanceComponent ic) {
		IServerFactoryManager m = (IServerFactoryManager)f.findManager(ic);
		if (m != null) {
			clientServer = m.isClientServer();
		}
		return m;
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ServerFactoryManager();
	}
	
	/**
	 * Per instance: a component of the shared instance gets null from findManager, and any other
	 * component gets the manager of its own instance.
	 */
	@Override
	protected boolean shared () {
		return false;
	}

}

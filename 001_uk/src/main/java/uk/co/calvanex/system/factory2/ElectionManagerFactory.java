package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ElectionManager;
import uk.co.calvanex.system.iface2.IElectionManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the election manager factory.
 */
public class ElectionManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: ElectionManager.
	 */
	private static ElectionManagerFactory f = new ElectionManagerFactory();

	/**
	 * Finds and returns a reference to the election manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the election manager active in the instance
	 */
	public static IElectionManager findElectionManager(IInstanceComponent ic) {
		return (IElectionManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ElectionManager();
	}
	
	/**
	 * One election manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}
	
}

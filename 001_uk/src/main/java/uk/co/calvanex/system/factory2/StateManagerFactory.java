package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.StateManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IStateManager;

/**
 * The class for the state manager factory.
 */
public class StateManagerFactory extends BasicManagerFactory {

	private static StateManagerFactory f = new StateManagerFactory();

	/**
	 * Finds and returns a reference to the state manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the state manager active in the instance
	 */
	public static IStateManager findStateManager(IInstanceComponent ic) {
		// Each instance has its own state manager. The result is null when ic belongs to the
		// shared instance.
		return (IStateManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new StateManager();
	}
	
}

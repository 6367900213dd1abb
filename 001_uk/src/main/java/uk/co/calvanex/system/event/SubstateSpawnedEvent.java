package uk.co.calvanex.system.event;

import java.util.EventObject;

import uk.co.calvanex.system.iface2.IStateManager;

/**
* An event fired by a {@link uk.co.calvanex.system.engine2.StateManager state manager} when it has spawned off a new substate.
*/
public class SubstateSpawnedEvent extends EventObject {
	/**
	 * The new state manager.
	 */
	private IStateManager stateManager;

	/**
	 * Constructor.
	 * @param source the source of the event.
	 * @param stateManager the new state manager that has been spawned.
	 */
	public SubstateSpawnedEvent(Object source, IStateManager stateManager) {
		super(source);
		// The source is the manager that spawned the substate. The new manager is held separately
		// and stored as given, null included.
		this.stateManager = stateManager;
	}
	
	/**
	 * Get the new state manager - this is the new sub state manager that has been spawned.
	 * @return the new state manager.
	 */
	public IStateManager getNewStateManager() {
		return stateManager;
	}
}

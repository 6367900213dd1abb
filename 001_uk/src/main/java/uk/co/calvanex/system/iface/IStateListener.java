package uk.co.calvanex.system.iface;

import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.event.PermissionCalledEvent;
import uk.co.calvanex.system.event.StateStartedEvent;
import uk.co.calvanex.system.event.SubstateSpawnedEvent;

/**
 <p>Listener for events from a state object.</p>
 */
public interface IStateListener extends PropertyChangeListener {
	/**
	 <p>Invoked when a PPI is called.</p>

	 @param event Event object describing the called PPI
	 */
	public void ppiCalled(PPICalledEvent event);

	/**
	 <p>Invoked when a permission is queried.</p>

	 @param event Event object describing the caller querying the permission
	 */
	public void permissionCalled(PermissionCalledEvent event);

	/**
	 <p>Invoked when a state is started.</p>

	 @param event Event object describing the started state
	 */
	public void stateStarted(StateStartedEvent event);

	/**
	 <p>Invoked when a substate is spawned.</p>

	 @param event Event describing the spawned state
	 */
	public void substateSpawned(SubstateSpawnedEvent event);

	/**
	 <p>Invoked to notify the listener that the state has been terminated.</p>
	 */
	public void terminated();
}

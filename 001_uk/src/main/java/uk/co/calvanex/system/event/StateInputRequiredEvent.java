package uk.co.calvanex.system.event;

import java.util.EventObject;

/**
* An event fired by a {@link uk.co.calvanex.system.engine2.StateManager state manager} when it requires another input event for the current state.
*/
public class StateInputRequiredEvent extends EventObject {

	/**
	 * Constructor.
	 * @param source the source of the event.
	 */
	public StateInputRequiredEvent(Object source) {
		// The event carries nothing but its source, which EventObject requires to be non-null.
		super(source);
	}
}

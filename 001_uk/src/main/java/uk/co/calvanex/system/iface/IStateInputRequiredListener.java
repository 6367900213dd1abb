package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.event.StateInputRequiredEvent;

/**
* Interface to Input Required Event listeners.
* 
* Gets notified when a state needs input.
*/
public interface IStateInputRequiredListener {
  /**
   * State has requested input (important over on-demand inputs)
   *
   * @param e input required event
   */
	public void stateInputRequired(StateInputRequiredEvent e);
}

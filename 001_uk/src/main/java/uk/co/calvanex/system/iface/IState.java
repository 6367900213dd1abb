package uk.co.calvanex.system.iface;

import java.util.Vector;

/**
* Generic interface for states
 */
public interface IState {
  String getName();	       // method for determine state name
  String getHelpRef();     // get the help file for this state
  /**
   * Returns the prompt for this state.
   */
  String getPrompt();
  /**
   * Returns the input queues as a raw Vector; this interface does not fix the element type.
   */
  Vector getInputQueues();

	/**
	* Return the requested picture for this state.
	* Note that it shall only ever be requested if <code>supports(IHasPicture)==true</code>
	*
	* @return name (without ".enc" extension) of the picture; null when none is provided
	*/
	public String getPicture();
}

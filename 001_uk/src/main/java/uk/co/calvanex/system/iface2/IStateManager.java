package uk.co.calvanex.system.iface2;

import java.applet.AppletContext;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputListener;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.IStateData;
import uk.co.calvanex.system.iface.IStateInputRequiredListener;
import uk.co.calvanex.system.iface.IStateListener;
import uk.co.calvanex.system.iface.IText;

//{{{ Interface IStateManager

/**
 * Interface from which to access the current system state
 */

public interface IStateManager extends IInstanceComponent
{


	public IState getCurrentState();

	//{{{ getState

	/**
	 * Get the named state known to the system
	 */

	public IState getState (String msg);
	//}}}

	//{{{ addStateListener

	/**
	 * Register interest in events impacting the current state
	 *
	 * @param s State listener to add
	 */

	public void addStateListener (IStateListener s);
	//}}}

	//{{{ removeStateListener

	/**
	 * Deregister interest in events impacting the current state
	 *
	 * @param s State listener to remove
	 */

	public void removeStateListener (IStateListener s);
	//}}}

	//{{{ fireStateInputRequiredEvent

	/**
	 * Notify listeners that the current state requires input
	 */

	public void fireStateInputRequiredEvent ();
	//}}}

	//{{{ keyEventName

	/**
	 * Return the name of the custom key type
	 *
	 * @param e Key event to get the identifier from
	 */

	public String keyEventName (KeyEvent e);
	//}}}

	//{{{ keyEvent

	/**
	 * Return a key event for a custom key type
	 *
	 * @param n Key name
	 */

	public KeyEvent keyEvent (String n);
	//}}}

	public IInput getInput (String className,
		String prompt,String errmsg,
		boolean required,
		Object defaultValue);

	/**
	 * Same as the overload above, but the prompt data comes from an IText rather than a class
	 * name. required and defaultValue are passed the same way.
	 */
	public IInput getInput (IText data,String prompt,String errmsg,boolean required,Object defaultValue);

	public String getMainState();

	/**
	 * The main state is held as a name string, matching the String returned by getMainState.
	 */
	public void setMainState (String newstate);

	/**
	 * Declared to throw any Exception, so start-up callers must handle checked failures of every
	 * kind. endMainThread is the counterpart that stops it.
	 */
	public void startMainThread (AppletContext context) throws Exception;

	public void endMainThread();

	public IStateData getStateData();

	/**
	 * The thread count is separate from the main thread; isMainThreadAlive reports on that one
	 * thread only.
	 */
	public int getThreadCount();

	public Vector getStateChangeListeners();

	public boolean isMainThreadAlive();

	/**
	 * isGoing is a separate query from isMainThreadAlive, so do not treat one as implying the
	 * other.
	 */
	public boolean isGoing();

	//{{{ addInputListener

	/**
	 * Register interest in events requiring input
	 *
	 * @param s Input listener to add
	 */

	public void addInputListener (IInputListener s);
	//}}}

	//{{{ removeInputListener

	/**
	 * Deregister interest in events requiring input
	 *
	 * @param s Input listener to remove
	 */

	public void removeInputListener (IInputListener s);
	//}}}

	public void addStateInputRequiredListener (IStateInputRequiredListener l);
	/**
	 * Counterpart of addStateInputRequiredListener. It takes the same listener type that
	 * fireStateInputRequiredEvent notifies.
	 */
	public void removeStateInputRequiredListener (IStateInputRequiredListener l);

	public String getInputValue();

	public void fireStateChangeDataNotification();

	public String getCurrentStateFile();

	/**
	 * Returns a raw Hashtable with no declared element types, so callers must cast keys and
	 * values.
	 */
	public Hashtable getKeyNames();
	
	/**
	 * Affects only the next stopwatch stop, not every later one.
	 */
	public void skipNextStopwatchStop();
}
//}}}

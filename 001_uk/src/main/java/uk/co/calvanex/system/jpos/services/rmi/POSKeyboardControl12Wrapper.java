package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.POSKeyboardControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * Client-side view of a POS keyboard whose device service sits behind IPOSKeyboardControl12Ex.
 * Every JavaPOS call is forwarded unchanged, and a JposException from the service passes straight
 * through. A RemoteException is turned into FatalError. Methods such as getState declare no
 * checked exception, so FatalError must be unchecked, and a transport failure can surface from any
 * call.
 */
public class POSKeyboardControl12Wrapper extends BasicRmiClient implements POSKeyboardControl12
{
	/**
	 * Maps each listener the application registered to the wrapper that was sent to the helper, so
	 * that removal hands the helper the very object it was given. This table serves data listeners;
	 * DirectIO and error listeners have tables of their own. Keys are compared with the listener's
	 * own equals and hashCode, and a null listener makes put throw NullPointerException.
	 */
	private Hashtable listeners = new Hashtable ();
	private Hashtable directIOListeners = new Hashtable ();
	private Hashtable errorListeners = new Hashtable ();
	private IPOSKeyboardControl12Ex helper;

	public POSKeyboardControl12Wrapper (IPOSKeyboardControl12Ex helper)
	{
		this.helper = helper;
	}
/*
 * Load the Device Service.
 */
	public void open (String deviceName) throws JposException 
	{
		try	{
			helper.open (deviceName);
		}
		catch (RemoteException re) {
			// detail holds the exception underneath the RMI failure, and passing it on lets
			// FatalError report that cause rather than the RMI wrapper. When detail is null, the
			// RemoteException itself is used. Every catch in this class does the same conversion.
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Unload the Device Service.
 */
	public void close () throws JposException
	{
		try	{
			helper.close ();
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Get the Check Health text.
 */
	public String getCheckHealthText () throws JposException
	{
		try	{
			return (helper.getCheckHealthText ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Indicates whether the Device Service has gained exclusive access to 
 * the Device.
 */
	public boolean getClaimed () throws JposException
	{
		try	{
			return (helper.getClaimed ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * JavaPOS recommended description which describes the Device Control.
 */
	public String getDeviceControlDescription ()
	{
		try	{
			// The JavaPOS interface gives this getter no throws clause, so only the unchecked
			// FatalError can report a failed remote call here. The same holds for
			// getDeviceControlVersion and getState.
			return (helper.getDeviceControlDescription ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * JavaPOS release version of the Device Control. This is always an integer.
 */
	public int getDeviceControlVersion ()
	{
		try	{
			return (helper.getDeviceControlVersion ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Indicates whether the Device has been enabled via the setDeviceEnabled 
 * method.
 */
	public boolean getDeviceEnabled () throws JposException
	{
		try	{
			return (helper.getDeviceEnabled ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Enables or disables the Device.
 */
	public void setDeviceEnabled (boolean deviceEnabled) throws JposException
	{
		try	{
			helper.setDeviceEnabled (deviceEnabled);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * JavaPOS recommended description which describes the Device Service.
 */
	public String getDeviceServiceDescription () throws JposException
	{
		try	{
			return (helper.getDeviceServiceDescription ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * JavaPOS release version of the Device Service. This is always an integer.
 */
	public int getDeviceServiceVersion () throws JposException
	{
		try	{
			return (helper.getDeviceServiceVersion ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Indicates whether events fired by the Device Service are buffered or not.
 */
	public boolean getFreezeEvents () throws JposException
	{
		try	{
			return (helper.getFreezeEvents ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Enables or disables the buffering of events.
 */
	public void setFreezeEvents (boolean freezeEvents) throws JposException
	{
		try	{
			helper.setFreezeEvents (freezeEvents);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Description of the physical device supported by the Device Service.
 */
	public String getPhysicalDeviceDescription () throws JposException
	{
		try	{
			return (helper.getPhysicalDeviceDescription ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Name of the physical device supported by the Device Service. This is 
 * typically a manufacturer model name.
 */
	public String getPhysicalDeviceName () throws JposException
	{
		try	{
			return (helper.getPhysicalDeviceName ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Current state of the Device Service.
 */
	public int getState ()
	{
		try	{
			return (helper.getState ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Gain exclusive access to the Device.
 */
	public void claim (int timeout) throws JposException
	{
		try	{
			helper.claim (timeout);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Check the health of the Device.
 */
	public void checkHealth (int level) throws JposException
	{
		try	{
			helper.checkHealth (level);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Special operation to allow applications limited access to control 
 * specific aspects of a device.
 */
	public void directIO (int command, int[] data, Object object) throws JposException
	{
		try	{
			// When helper is an RMI stub, the data array is sent by serialization, so values the
			// service writes into it are copied back into the caller's array, and into object when
			// it is an array.
			copyDirectIOResult(helper.directIO (command, data, object), data, object);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Release exclusive access to the Device.
 */
	public void release () throws JposException
	{
		try	{
			helper.release ();
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Indicates whether the Device is disabled on all input events returned 
 * by the Device Service.
 */
	public boolean getAutoDisable () throws JposException
	{
		try	{
			return (helper.getAutoDisable ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Enables or disables the automatic disabling of the Device on input events.
 */
	public void setAutoDisable (boolean autoDisable) throws JposException
	{
		try	{
			helper.setAutoDisable (autoDisable);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Number of input events queued by the Device Service.
 */
	public int getDataCount () throws JposException
	{
		try	{
			return (helper.getDataCount ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Indicates whether data event is enabled or not.
 */
	public boolean getDataEventEnabled () throws JposException
	{
		try	{
			return (helper.getDataEventEnabled ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Enables or disables the firing of data events.
 */
	public void setDataEventEnabled (boolean dataEventEnabled) throws JposException
	{
		try	{
			helper.setDataEventEnabled (dataEventEnabled);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Clear events currently queued by the Device Service.
 */
	public void clearInput () throws JposException
	{
		try	{
			helper.clearInput ();
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Capabilities of the POSKeyboard. If true, the Device Service supports 
 * firing of POSKeyData events for KeyUp events.
 */
	public boolean getCapKeyUp () throws JposException
	{
		try	{
			return (helper.getCapKeyUp ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Types of events the Device Service fires.
 */
	public int getEventTypes () throws JposException
	{
		try	{
			return (helper.getEventTypes ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Enables or disables the firing of specific events.
 */
	public void setEventTypes (int eventTypes) throws JposException
	{
		try	{
			helper.setEventTypes (eventTypes);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Character code of the key just pressed.
 */
	public int getPOSKeyData() throws JposException
	{
		try	{
			return (helper.getPOSKeyData ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Type of event that generated the event.
 */
	public int getPOSKeyEventType() throws JposException
	{
		try	{
			return (helper.getPOSKeyEventType ());
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Add listener to the listener list of the Device Service.
 */
	public void addDataListener (DataListener dataListener)
	{
		try	{
			// The helper interface accepts IDataListenerEx rather than DataListener, so the
			// listener is wrapped. The helper only ever holds the wrapper, never the original
			// listener.
			IDataListenerEx listenerWrapper = new DataListenerWrapperEx (dataListener);
			listeners.put (dataListener, listenerWrapper);
			helper.addDataListener (listenerWrapper);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Remove listener from the listener list of the Device Service.
 */
	public void removeDataListener (DataListener dataListener)
	{
		try	{
			// remove returns the wrapper recorded by addDataListener. For a listener that was
			// never added it returns null, and null is what the helper receives. The table entry
			// is gone even if the remote call then fails.
			helper.removeDataListener ((IDataListenerEx)listeners.remove (dataListener));
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Add listener to the listener list of the Device Service.
 */
	public void addDirectIOListener (DirectIOListener directIOListener)
	{
		try	{
			// Same scheme as addDataListener: the DirectIO listener is wrapped as
			// IDirectIOListenerEx, and the wrapper is recorded under the original listener.
			IDirectIOListenerEx listenerWrapper = new DirectIOListenerWrapperEx (directIOListener);
			directIOListeners.put (directIOListener, listenerWrapper);
			helper.addDirectIOListener (listenerWrapper);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
* Remove listener from the listener list of the Device Service.
*/
	public void removeDirectIOListener (DirectIOListener directIOListener)
	{
		try	{
			// The cast matches the wrapper type stored by addDirectIOListener.
			helper.removeDirectIOListener ((IDirectIOListenerEx)directIOListeners.remove (directIOListener));
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Add listener to the listener list of the Device Service.
 */
	public void addErrorListener (ErrorListener errorListener)
	{
		try	{
			// Same scheme as addDataListener, with the error listener wrapped as IErrorListenerEx.
			IErrorListenerEx listenerWrapper = new ErrorListenerWrapperEx (errorListener);
			errorListeners.put (errorListener, listenerWrapper);
			helper.addErrorListener (listenerWrapper);
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
/*
 * Remove listener from the listener list of the Device Service.
 */
	public void removeErrorListener (ErrorListener errorListener)
	{
		try	{
			helper.removeErrorListener ((IErrorListenerEx)errorListeners.remove (errorListener));
		}
		catch (RemoteException re) {
			throw new FatalError (re.detail == null ? re : re.detail);
		}
	}
}

package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.POSKeyboardControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * Server-side remote object that exposes a local POSKeyboardControl12 through
 * IPOSKeyboardControl12Ex. Every device call is forwarded to helper, and a JposException is passed
 * through untouched. Once RMI reports that no client references this object any more, operations
 * are refused. Listener wrappers deregister themselves when handed a RemoteException.
 */
public class POSKeyboardControl12WrapperEx extends UnicastRemoteObject implements IPOSKeyboardControl12Ex, Unreferenced
{
	/**
	 * Maps each listener received from a client to the local JavaPOS wrapper given to helper, so
	 * that removal passes helper the same object. When a key arrives as an RMI stub, lookup uses
	 * RemoteObject equality, which compares remote references. A fresh stub for the same listener
	 * therefore still finds its entry.
	 */
	private Hashtable listeners = new Hashtable ();
	private Hashtable directIOListeners = new Hashtable ();
	private Hashtable errorListeners = new Hashtable ();
	private POSKeyboardControl12 helper;
	/**
	 * Set only by unreferenced and never cleared, so the object stays unusable after the last
	 * client reference is dropped.
	 */
	private boolean dead;

	public POSKeyboardControl12WrapperEx (POSKeyboardControl12 helper) throws RemoteException
	{
		// The implicit UnicastRemoteObject constructor exports this object as soon as it is built,
		// which is why construction can throw RemoteException.
		this.helper = helper;
	}
/*
 * Called by the RMI runtime once no remote client references this object.
 * Marks the object dead and passes the notification on to the helper.
 */
	public void unreferenced ()
	{
		dead = true;
		// Only helpers that implement IUnreferenced receive the notice; any other helper is not
		// told.
		if (helper instanceof IUnreferenced) {
			((IUnreferenced)helper).unreferenced ();
		}
	}
/*
 * Load the Device Service.
 */
	public void open (String deviceName) throws JposException, RemoteException
	{
		// Each device call begins with this check. NoSuchObjectException is a RemoteException, the
		// type RMI itself raises for a call on an object no longer exported. A caller going
		// through POSKeyboardControl12Wrapper therefore receives it as a FatalError.
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.open (deviceName);
	}
/*
 * Unload the Device Service.
 */
	public void close () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.close ();
	}
/*
 * Get the Check Health text.
 */
	public String getCheckHealthText () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getCheckHealthText ());
	}
/*
 * Indicates whether the Device Service has gained exclusive access to 
 * the Device.
 */
	public boolean getClaimed () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getClaimed ());
	}
/*
 * JavaPOS recommended description which describes the Device Control.
 */
	public String getDeviceControlDescription () throws RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDeviceControlDescription ());
	}
/*
 * JavaPOS release version of the Device Control. This is always an integer.
 */
	public int getDeviceControlVersion () throws RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDeviceControlVersion ());
	}
/*
 * Indicates whether the Device has been enabled via the setDeviceEnabled 
 * method.
 */
	public boolean getDeviceEnabled () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDeviceEnabled ());
	}
/*
 * Enables or disables the Device.
 */
	public void setDeviceEnabled (boolean deviceEnabled) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.setDeviceEnabled (deviceEnabled);
	}
/*
 * JavaPOS recommended description which describes the Device Service.
 */
	public String getDeviceServiceDescription () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDeviceServiceDescription ());
	}
/*
 * JavaPOS release version of the Device Service. This is always an integer.
 */
	public int getDeviceServiceVersion () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDeviceServiceVersion ());
	}
/*
 * Indicates whether events fired by the Device Service are buffered or not.
 */
	public boolean getFreezeEvents () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getFreezeEvents ());
	}
/*
 * Enables or disables the buffering of events.
 */
	public void setFreezeEvents (boolean freezeEvents) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.setFreezeEvents (freezeEvents);
	}
/*
 * Description of the physical device supported by the Device Service.
 */
	public String getPhysicalDeviceDescription () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getPhysicalDeviceDescription ());
	}
/*
 * Name of the physical device supported by the Device Service. This is 
 * typically a manufacturer model name.
 */
	public String getPhysicalDeviceName () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getPhysicalDeviceName ());
	}
/*
 * Current state of the Device Service.
 */
	public int getState () throws RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getState ());
	}
/*
 * Gain exclusive access to the Device.
 */
	public void claim (int timeout) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.claim (timeout);
	}
/*
 * Check the health of the Device.
 */
	public void checkHealth (int level) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.checkHealth (level);
	}
/*
 * Special operation to allow applications limited access to control 
 * specific aspects of a device.
 */
	public Object[] directIO (int command, int[] data, Object object) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.directIO (command, data, object);
		return new Object[]{data, object};
	}
/*
 * Release exclusive access to the Device.
 */
	public void release () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.release ();
	}
/*
 * Indicates whether the Device is disabled on all input events returned 
 * by the Device Service.
 */
	public boolean getAutoDisable () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getAutoDisable ());
	}
/*
 * Enables or disables the automatic disabling of the Device on input events.
 */
	public void setAutoDisable (boolean autoDisable) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.setAutoDisable (autoDisable);
	}
/*
 * Number of input events queued by the Device Service.
 */
	public int getDataCount () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDataCount ());
	}
/*
 * Indicates whether data event is enabled or not.
 */
	public boolean getDataEventEnabled () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getDataEventEnabled());
	}
/*
 * Enables or disables the firing of data events.
 */
	public void setDataEventEnabled (boolean dataEventEnabled) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.setDataEventEnabled (dataEventEnabled);
	}
/*
 * Clear events currently queued by the Device Service.
 */
	public void clearInput () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.clearInput ();
	}
/*
 * Capabilities of the POSKeyboard. If true, the Device Service supports 
 * firing of POSKeyData events for KeyUp events.
 */
	public boolean getCapKeyUp () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getCapKeyUp ());
	}
/*
 * Types of events the Device Service fires.
 */
	public int getEventTypes () throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getEventTypes ());
	}
/*
 * Enables or disables the firing of specific events.
 */
	public void setEventTypes (int eventTypes) throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		helper.setEventTypes (eventTypes);
	}
/*
 * Character code of the key just pressed.
 */
	public int getPOSKeyData() throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getPOSKeyData ());
	}
/*
 * Type of event that generated the event.
 */
	public int getPOSKeyEventType() throws JposException, RemoteException
	{
		if (dead)
			throw new NoSuchObjectException (toString ());
		return (helper.getPOSKeyEventType ());
	}
/*
 * Add listener to the listener list of the Device Service.
 */
	public void addDataListener (IDataListenerEx dataListener)
	{
		// Wrapping in DataListenerWrapperMore gives helper a plain DataListener; helper only ever
		// holds the wrapper.
		DataListener listenerWrapper = new DataListenerWrapperMore (dataListener);
		DataListener old = (DataListener)listeners.put (dataListener, listenerWrapper);
		if (old != null)
			helper.removeDataListener (old);
		helper.addDataListener (listenerWrapper);
	}
/*
 * Remove listener from the listener list of the Device Service.
 */
	public void removeDataListener (IDataListenerEx dataListener)
	{
		// For a listener that was never added, remove returns null and helper is passed null.
		helper.removeDataListener ((DataListener)listeners.remove (dataListener));
	}

	/**
	 * On each cookException call, this wrapper first drops its own registration from helper and
	 * from the table. It then returns the VException built by DataListenerWrapper. As a result, a
	 * listener that has once produced a RemoteException is no longer registered with helper.
	 */
	public class DataListenerWrapperMore extends DataListenerWrapper
	{
		private IDataListenerEx owner;

		public DataListenerWrapperMore (IDataListenerEx owner)
		{
			super (owner);
			this.owner = owner;
		}
		protected VException cookException (RemoteException re)
		{
			// owner is the key used in listeners, so this finds the wrapper stored for it. If this
			// runs twice for the same owner, the second removal finds no entry and passes null to
			// helper.
			POSKeyboardControl12WrapperEx.this.removeDataListener (owner);
			return (super.cookException (re));
		}
	}
/*
 * Add listener to the listener list of the Device Service.
 */
	public void addDirectIOListener (IDirectIOListenerEx directIOListener)
	{
		DirectIOListener listenerWrapper = new DirectIOListenerWrapperMore (directIOListener);
		DirectIOListener old = (DirectIOListener)directIOListeners.put (directIOListener, listenerWrapper);
		if (old != null)
			helper.removeDirectIOListener (old);
		helper.addDirectIOListener (listenerWrapper);
	}
/*
* Remove listener from the listener list of the Device Service.
*/
	public void removeDirectIOListener (IDirectIOListenerEx directIOListener)
	{
		helper.removeDirectIOListener ((DirectIOListener)directIOListeners.remove (directIOListener));
	}

	/**
	 * Same self-removal as DataListenerWrapperMore, for DirectIO listeners.
	 */
	public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper
	{
		private IDirectIOListenerEx owner;

		public DirectIOListenerWrapperMore (IDirectIOListenerEx owner)
		{
			super (owner);
			this.owner = owner;
		}
		protected VException cookException (RemoteException re)
		{
			POSKeyboardControl12WrapperEx.this.removeDirectIOListener (owner);
			return (super.cookException (re));
		}
	}
/*
 * Add listener to the listener list of the Device Service.
 */
	public void addErrorListener (IErrorListenerEx errorListener)
	{
		ErrorListener listenerWrapper = new ErrorListenerWrapperMore (errorListener);
		ErrorListener old = (ErrorListener)errorListeners.put (errorListener, listenerWrapper);
		if (old != null)
			helper.removeErrorListener (old);
		helper.addErrorListener (listenerWrapper);
	}
/*
 * Remove listener from the listener list of the Device Service.
 */
	public void removeErrorListener (IErrorListenerEx errorListener)
	{
		helper.removeErrorListener ((ErrorListener)errorListeners.remove (errorListener));
	}

	/**
	 * Same self-removal as DataListenerWrapperMore, for error listeners.
	 */
	public class ErrorListenerWrapperMore extends ErrorListenerWrapper
	{
		private IErrorListenerEx owner;

		public ErrorListenerWrapperMore (IErrorListenerEx owner)
		{
			super (owner);
			this.owner = owner;
		}
		protected VException cookException (RemoteException re)
		{
			POSKeyboardControl12WrapperEx.this.removeErrorListener (owner);
			return (super.cookException (re));
		}
	}
}

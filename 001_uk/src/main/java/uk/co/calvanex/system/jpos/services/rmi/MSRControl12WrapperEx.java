/*
 * Exposes a local JavaPOS magnetic stripe reader control over RMI. Each remote control call first
 * checks that the RMI runtime has not released this object, then forwards to the wrapped
 * MSRControl12 and returns its result unchanged; directIO is the one exception, because it also
 * sends its in/out arguments back. Once unreferenced() sets the dead flag, every control method
 * fails with NoSuchObjectException. Remote event listeners are adapted into local jpos listeners
 * by inner wrapper classes. These wrappers are recorded in one Hashtable per event kind so that
 * the same local wrapper can later be removed, and each one unregisters itself when its
 * cookException hook is handed a RemoteException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.MSRControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

// IMSRControl12Ex wrapper

/***

	Extends: 

	superclass UnicastRemoteObject
	interface IMSRControl12Ex

*/

public class MSRControl12WrapperEx 
	extends 		UnicastRemoteObject
	implements IMSRControl12Ex, Unreferenced
{
	// ****************************************************************************** MSRControl12WrapperEx() - opr
	
	public MSRControl12WrapperEx(MSRControl12 helper) throws RemoteException
	{
		// helper receives every forwarded call. The UnicastRemoteObject constructor exports this
		// object, which is why the constructor declares RemoteException.
		this.helper = helper;
	}

	// ******************************************************************************* MSRControl12WrapperEx() - opr

	public void unreferenced()
	{
		// dead is set only here and is never cleared. Once the RMI runtime reports that no remote
		// references remain, every control method below refuses further calls.
		dead = true;
	
		// A helper that also implements IUnreferenced is told of the release too, so it can react
		// to losing its clients.
		if (helper instanceof IUnreferenced)
		{
			((IUnreferenced)helper).unreferenced();
		}
	}

	// ********************************************************************************* MSRControl12WrapperEx() - app

	public void open(String logicalName) throws JposException, RemoteException
	{
		if (dead)
		{
			// NoSuchObjectException is a RemoteException, so the client sees the same failure as
			// when calling an unexported object. toString() identifies this object in the message.
			throw new NoSuchObjectException(toString());
		}
	
		// This line is reached only while dead is false. A JposException from the control is not
		// caught, so it passes straight to the remote caller.
		helper.open(logicalName);
	}

	public void close() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.close();
	}

	public String getCheckHealthText() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getCheckHealthText());
	}

	public boolean getClaimed() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getClaimed());
	}

	public String getDeviceControlDescription() throws RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDeviceControlDescription());
	}

	public int getDeviceControlVersion() throws RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDeviceControlVersion());
	}

	public boolean getDeviceEnabled() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDeviceEnabled());
	}

	public void setDeviceEnabled(boolean enabled) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setDeviceEnabled(enabled);
	}

	public String getDeviceServiceDescription() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDeviceServiceDescription());
	}

	public int getDeviceServiceVersion() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDeviceServiceVersion());
	}

	public boolean getFreezeEvents() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getFreezeEvents());
	}

	public void setFreezeEvents(boolean freeze) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setFreezeEvents(freeze);
	}

	public String getPhysicalDeviceDescription() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getPhysicalDeviceDescription());
	}

	public String getPhysicalDeviceName() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getPhysicalDeviceName());
	}

	/**
	 * The throws clause lists no JposException, matching the control's getState, so the dead check
	 * is the only source of a checked exception here.
	 */
	public int getState() throws RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getState());
	}

	public void claim(int timeout) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.claim(timeout);
	}

	public void checkHealth(int level) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.checkHealth(level);
	}

	public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		// RMI hands the control copies of data and object, so any changes it makes would not reach
		// the client through the arguments alone.
		helper.directIO(command, data, object);
		// Both arguments are returned so the client can read results written into them. For
		// example, if the control stores 7 in data[0], the client gets back an array whose first
		// element is an int[] holding 7.
		return new Object[]{data, object};
	}

	public void release() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.release();
	}

	public boolean getAutoDisable() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getAutoDisable());
	}

	public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setAutoDisable(autoDisable);
	}
    
	public String getAccountNumber() throws JposException, RemoteException
    {
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getAccountNumber());
    }	
    
	public int getDataCount() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDataCount());
	}

	public boolean getDataEventEnabled() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDataEventEnabled());
	}

	public void setDataEventEnabled(boolean enabled) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setDataEventEnabled(enabled);
	}

	public void clearInput() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.clearInput();
	}

	public boolean getCapISO() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getCapISO());
	}

	public boolean getCapJISOne() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getCapJISOne());
	}

	public boolean getCapJISTwo() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getCapJISTwo());
	}

	public boolean getDecodeData() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getDecodeData());
	}

	public void setDecodeData(boolean decode) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setDecodeData(decode);
	}

	public int getErrorReportingType() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getErrorReportingType());
	}

	public void setErrorReportingType(int type) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setErrorReportingType(type);
	}

	public String getExpirationDate() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getExpirationDate());
	}

	public String getFirstName() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getFirstName());
	}

	public String getMiddleInitial() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getMiddleInitial());
	}

	public boolean getParseDecodeData() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getParseDecodeData());
	}

	public void setParseDecodeData(boolean parse) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setParseDecodeData(parse);
	}

	public String getServiceCode() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getServiceCode());
	}

	public String getSuffix() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getSuffix());
	}

	public String getSurname() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getSurname());
	}

	public String getTitle() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTitle());
	}

	/**
	 * The byte array is serialized back to the caller, so the client's copy is detached from the
	 * control's.
	 */
	public byte[] getTrack1Data() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTrack1Data());
	}

	public byte[] getTrack1DiscretionaryData() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTrack1DiscretionaryData());
	}

	public byte[] getTrack2Data() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTrack2Data());
	}

	public byte[] getTrack2DiscretionaryData() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTrack2DiscretionaryData());
	}

	public byte[] getTrack3Data() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTrack3Data());
	}

	public int getTracksToRead() throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		return(helper.getTracksToRead());
	}

	public void setTracksToRead(int tracks) throws JposException, RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		helper.setTracksToRead(tracks);
	}

	public void addDataListener(IDataListenerEx listener)
	{
		// the local wrapper is kept so it can be handed back on removal
	
		DataListener wrapper = new DataListenerWrapperMore(listener);
		// This map serves data listeners only, keyed by the remote listener.
		// Hashtable rejects a null key, so a null listener throws NullPointerException before
		// anything is registered with the control.
		DataListener old = (DataListener)listeners.put(listener, wrapper);
		// A second add for the same remote listener replaces its map entry. The earlier wrapper is
		// removed from the control first, so each event is not delivered twice to one remote
		// listener.
		if (old != null)
		{
			helper.removeDataListener(old);
		}
		// Registration happens after the map entry exists, so a later removal keyed by the remote
		// listener can find this wrapper.
		helper.addDataListener(wrapper);
	}

	public void removeDataListener(IDataListenerEx listener)
	{
		// The control only knows the local wrapper, never the remote listener, so the map supplies
		// the wrapper that was registered and drops its entry in the same step.
		helper.removeDataListener((DataListener)(listeners.remove(listener)));
	}
	
	// unregisters itself once the remote listener can no longer be reached
	public class DataListenerWrapperMore extends uk.co.calvanex.system.jpos.services.rmi.DataListenerWrapper
	{
		public DataListenerWrapperMore(IDataListenerEx helper)
		{
			super(helper);
			
			// The remote listener is kept here because removal from the outer maps is keyed by it.
			this.helper = helper;
		}
		
	    protected VException cookException(RemoteException error) 
		{
			// Unregisters this wrapper from both the map and the control, so a remote listener
			// whose call failed receives no further data events.
			MSRControl12WrapperEx.this.removeDataListener(helper);
			// After unregistering, the error is converted exactly as the base wrapper converts it.
			return(super.cookException(error));
		}
	    
		private IDataListenerEx helper;
	};
	
	// ********************************************************************* MSRControl12WrapperEx() - DirectIOEvent
	
	public void addDirectIOListener(IDirectIOListenerEx listener)
	{
		// Follows the same replace-then-register steps as addDataListener, but uses the direct IO
		// map.
		DirectIOListener wrapper = new DirectIOListenerWrapperMore(listener);
		// Kept in its own map, keyed by the remote listener.
		DirectIOListener old = (DirectIOListener)directIOListeners.put(listener, wrapper);
		if (old != null)
		{
			helper.removeDirectIOListener(old);
		}
		helper.addDirectIOListener(wrapper);
	}

	public void removeDirectIOListener(IDirectIOListenerEx listener)
	{
		// Looks up and removes the wrapper registered for this remote listener, then takes that
		// wrapper off the control.
		helper.removeDirectIOListener((DirectIOListener)(directIOListeners.remove(listener)));
	}

	public class DirectIOListenerWrapperMore extends uk.co.calvanex.system.jpos.services.rmi.DirectIOListenerWrapper
	{
		public DirectIOListenerWrapperMore(IDirectIOListenerEx helper)
		{
			super(helper);
			
			this.helper = helper;
		}
		
	    protected VException cookException(RemoteException error) 
		{
			// Drops this wrapper so a remote listener whose call failed stops receiving direct IO
			// events.
			MSRControl12WrapperEx.this.removeDirectIOListener(helper);
			return(super.cookException(error));
		}
	    
		private IDirectIOListenerEx helper;
	};

	// ************************************************************************** MSRControl12WrapperEx() - ErrorEvent

	public void addErrorListener(IErrorListenerEx listener)
	{
		// Follows the same replace-then-register steps as addDataListener, but uses the error map.
		ErrorListener wrapper = new ErrorListenerWrapperMore(listener);
		// Kept in its own map, keyed by the remote listener.
		ErrorListener old = (ErrorListener)errorListeners.put(listener, wrapper);
		if (old != null)
		{
			helper.removeErrorListener(old);
		}
		helper.addErrorListener(wrapper);
	}

	public void removeErrorListener(IErrorListenerEx listener)
	{
		// Looks up and removes the wrapper registered for this remote listener, then takes that
		// wrapper off the control.
		helper.removeErrorListener((ErrorListener)(errorListeners.remove(listener)));
	}

	public class ErrorListenerWrapperMore extends uk.co.calvanex.system.jpos.services.rmi.ErrorListenerWrapper
	{
		public ErrorListenerWrapperMore(IErrorListenerEx helper)
		{
			super(helper);
			
			this.helper = helper;
		}
		
	    protected VException cookException(RemoteException error) 
		{
			// Drops this wrapper so a remote listener whose call failed stops receiving error
			// events.
			MSRControl12WrapperEx.this.removeErrorListener(helper);
			return(super.cookException(error));
		}
	    
		private IErrorListenerEx helper;
	};

	// ****************************************************************************** MSRControl12WrapperEx() - members
	
	private MSRControl12 			helper;
	/**
	 * Written by unreferenced() and read at the start of every control method.
	 */
	private boolean 				dead;	
	/**
	 * Maps each remote IDataListenerEx to the local DataListener wrapper registered for it.
	 * Hashtable synchronizes each put and remove.
	 */
	private Hashtable 				listeners = new Hashtable();
	/**
	 * Maps each remote IDirectIOListenerEx to its local DirectIOListener wrapper.
	 */
	private Hashtable 				directIOListeners = new Hashtable();
	/**
	 * Maps each remote IErrorListenerEx to its local ErrorListener wrapper.
	 */
	private Hashtable 				errorListeners = new Hashtable();
}

/*
 * Exports a local traffic counter control over RMI as an ITrafficCounterControl12Ex, the interface
 * that TrafficCounterControl12Wrapper calls on the client side. Every device method refuses with
 * NoSuchObjectException once the RMI runtime has called unreferenced. Otherwise it forwards to
 * helper with arguments and results unchanged, letting a JposException travel back to the remote
 * caller. The dead flag is the only state these methods share. directIO also returns its arguments
 * so the caller can see changes made on this side.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import uk.co.calvanex.system.iface.server.IUnreferenced;
import uk.co.calvanex.system.jpos.services.TrafficCounterControl12;

/**
 * A RMI interface wrapper for Traffic Counter Control
 */
public class TrafficCounterControl12WrapperEx
	extends UnicastRemoteObject
	implements ITrafficCounterControl12Ex, Unreferenced
{
    //-------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------

	private TrafficCounterControl12 helper;

	/**
	 * Becomes true when the RMI runtime reports that no remote client holds a reference; never
	 * reset, so every later device call fails.
	 */
	private boolean dead;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

	/**
	 * Construct
	 */
	public TrafficCounterControl12WrapperEx(TrafficCounterControl12 helper)
		throws java.rmi.RemoteException
	{
		// The implicit UnicastRemoteObject constructor exports this object before helper is
		// stored, hence the declared RemoteException.
		this.helper = helper;
	}

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

	/**
     * @see java.rmi.server.Unreferenced
     */
    public void unreferenced()
	{
		// Set before the helper is told, so calls arriving during the helper's own unreferenced
		// are refused too.
		dead = true;
		// Only helpers implementing IUnreferenced are notified.
		if ( helper instanceof IUnreferenced )
			((IUnreferenced) helper).unreferenced();
	}

	public void open(String logicalName)
		throws jpos.JposException, java.rmi.RemoteException
	{
		// The exception carries this object's toString() and no nested detail, so the client
		// wrapper wraps this exception itself in FatalError.
		if (dead) throw new NoSuchObjectException(toString());
		helper.open(logicalName);
	}

	public void close()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.close();
	}

	public String getCheckHealthText()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getCheckHealthText();
	}

	public boolean getClaimed()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getClaimed();
	}

	/**
	 * No JposException is declared because the helper's method throws none.
	 */
	public String getDeviceControlDescription()
		throws java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceControlDescription();
	}

	public int getDeviceControlVersion()
		throws java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceControlVersion();
	}

	public boolean getDeviceEnabled()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceEnabled();
	}

	public void setDeviceEnabled(boolean deviceEnabled)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setDeviceEnabled(deviceEnabled);
	}

	public String getDeviceServiceDescription()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceServiceDescription();
	}

	public int getDeviceServiceVersion()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDeviceServiceVersion();
	}

	public boolean getFreezeEvents()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getFreezeEvents();
	}

	public void setFreezeEvents(boolean freezeEvents)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.setFreezeEvents(freezeEvents);
	}

	public String getPhysicalDeviceDescription()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getPhysicalDeviceName();
	}

	public int getState()
		throws java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getState();
	}

	public void claim(int timeout)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.claim(timeout);
	}

	public void checkHealth(int level)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.checkHealth(level);
	}

	public Object[] directIO(int command, int[] data, Object object)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		// The helper works on the server's deserialized copies of data and object, so its changes
		// stay on this side unless returned.
		helper.directIO(command, data, object);
		// Returning them sends the changed values back. For example, a data[0] set to 7 here
		// reaches the client in the result array rather than in the client's own data array.
		return new Object[]{data, object};
	}

	public void release()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		helper.release();
	}

	public int getDoors()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getDoors();
	}

	public int getCount(int doorNumber)
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		// doorNumber is passed through unchecked.
		return helper.getCount(doorNumber);
	}

	public void resetAll()
		throws jpos.JposException, java.rmi.RemoteException
	{
		if (dead) throw new NoSuchObjectException(toString());
		// Unlike the getters, this changes counter state; a dead wrapper refuses it before the
		// helper is reached.
		helper.resetAll();
	}
}

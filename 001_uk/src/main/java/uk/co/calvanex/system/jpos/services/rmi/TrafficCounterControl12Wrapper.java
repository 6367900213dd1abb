/*
 * Adapts a remote traffic counter control, reached through its RMI interface, to the local
 * TrafficCounterControl12 interface so that callers need not handle RemoteException. Each method
 * forwards to helper. A JposException from the remote side passes through as is, while a
 * RemoteException is rethrown as FatalError, built from its nested cause when one is set and
 * otherwise from the RemoteException itself. The class keeps no state of its own beyond the helper
 * reference.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.jpos.services.TrafficCounterControl12;

/**
 * A RMI interface wrapper for Traffic Counter Control
 */
public class TrafficCounterControl12Wrapper extends BasicRmiClient
	implements TrafficCounterControl12
{
	//-------------------------------------------------------------------------
    // Variables
    //-------------------------------------------------------------------------

	private ITrafficCounterControl12Ex helper;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

	/**
	 * Construct
	 */
	public TrafficCounterControl12Wrapper(ITrafficCounterControl12Ex helper)
	{
		// Any ITrafficCounterControl12Ex can serve as helper, such as a stub for an exported
		// TrafficCounterControl12WrapperEx.
		this.helper = helper;
	}

    //-------------------------------------------------------------------------
    // Methods
    //-------------------------------------------------------------------------

	public void open(String logicalName)
		throws jpos.JposException
	{
		try
		{
			helper.open(logicalName);
		}
		catch(RemoteException e)
		{
			// The detail field holds the cause RMI wrapped, such as the I/O failure behind an
			// unmarshalling error. A NoSuchObjectException thrown by a server wrapper that is
			// already unreferenced carries no detail, so FatalError receives that exception
			// itself.
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void close()
		throws jpos.JposException
	{
		try
		{
			helper.close();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public String getCheckHealthText()
		throws jpos.JposException
	{
		try
		{
			return helper.getCheckHealthText();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public boolean getClaimed()
		throws jpos.JposException
	{
		try
		{
			return helper.getClaimed();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	/**
	 * FatalError must be unchecked, since this method declares no exceptions yet throws it; the
	 * same holds for getDeviceControlVersion and getState.
	 */
	public String getDeviceControlDescription()
	{
		try
		{
			return helper.getDeviceControlDescription();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public int getDeviceControlVersion()
	{
		try
		{
			return helper.getDeviceControlVersion();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public boolean getDeviceEnabled()
		throws jpos.JposException
	{
		try
		{
			return helper.getDeviceEnabled();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void setDeviceEnabled(boolean deviceEnabled)
		throws jpos.JposException
	{
		try
		{
			helper.setDeviceEnabled(deviceEnabled);
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public String getDeviceServiceDescription()
		throws jpos.JposException
	{
		try
		{
			return helper.getDeviceServiceDescription();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public int getDeviceServiceVersion()
		throws jpos.JposException
	{
		try
		{
			return helper.getDeviceServiceVersion();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public boolean getFreezeEvents()
		throws jpos.JposException
	{
		try
		{
			return helper.getFreezeEvents();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void setFreezeEvents(boolean freezeEvents)
		throws jpos.JposException
	{
		try
		{
			helper.setFreezeEvents(freezeEvents);
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public String getPhysicalDeviceDescription()
		throws jpos.JposException
	{
		try
		{
			return helper.getPhysicalDeviceDescription();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public String getPhysicalDeviceName()
		throws jpos.JposException
	{
		try
		{
			return helper.getPhysicalDeviceName();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public int getState()
	{
		try
		{
			return helper.getState();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void claim(int timeout)
		throws jpos.JposException
	{
		try
		{
			helper.claim(timeout);
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void checkHealth(int level)
		throws jpos.JposException
	{
		try
		{
			helper.checkHealth(level);
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void directIO(int command, int[] data, Object object)
		throws jpos.JposException
	{
		try
		{
			// The remote call returns the data array and object as they stood after the
			// server-side directIO. copyDirectIOResult gets that result together with the caller's
			// own data and object, because the arguments were sent as copies and the remote call
			// does not change them.
			copyDirectIOResult(helper.directIO(command, data, object), data, object);
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void release()
		throws jpos.JposException
	{
		try
		{
			helper.release();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public int getDoors()
		throws jpos.JposException
	{
		try
		{
			return helper.getDoors();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public int getCount(int doorNumber)
		throws jpos.JposException
	{
		try
		{
			// doorNumber is forwarded unchanged; no range check is made here.
			return helper.getCount(doorNumber);
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}

	public void resetAll()
		throws jpos.JposException
	{
		try
		{
			// A failure after the remote side has acted, such as a lost reply, still surfaces as
			// FatalError, so the caller cannot tell from the exception whether the counters were
			// reset.
			helper.resetAll();
		}
		catch(RemoteException e)
		{
			throw new FatalError(e.detail==null?e:e.detail);
		}
	}
}

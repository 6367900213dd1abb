/*
 * Lets local code use a keylock device that lives in another JVM: it implements the JavaPOS
 * keylock control and forwards each call to a remote IKeylockControl12Ex stub held in helper.
 * Every call follows one pattern: forward the call, and turn any RemoteException into an unchecked
 * FatalError, so callers see only JposException or that error. Listeners are wrapped in
 * remote-callable objects before registration, and the tables keep each wrapper so the matching
 * one can be removed later. directIO also hands the service's writes back for the caller's
 * arguments.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.KeylockControl12;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * Extends BasicRmiClient, which supplies the copyDirectIOResult used by directIO.
 */
public class KeylockControl12Wrapper extends BasicRmiClient implements KeylockControl12
{
    /**
     * Maps each caller's listener to the wrapper registered with the service. Removal must hand
     * back that same wrapper, since a new one would not match the registration. Each listener
     * kind has its own table. A null listener cannot be stored, as Hashtable rejects null keys.
     */
    private Hashtable listeners  = new Hashtable();
    private Hashtable statusUpdateListeners = new Hashtable();
    /**
     * Remote stub set once by the constructor. Every method goes through it with no null check, so
     * a null stub fails on the first call with NullPointerException rather than FatalError.
     */
    private IKeylockControl12Ex helper;

    public KeylockControl12Wrapper(IKeylockControl12Ex helperIn)
    {
        super();
        helper = helperIn;
    }

    public void open(String deviceName) throws JposException
    {
        try
        {
            helper.open(deviceName);
        }
        catch (RemoteException ex)
        {
            // RMI wraps a RemoteException thrown on the server side in a ServerException whose
            // detail is the original, so detail is unwrapped when present. For example, a call to
            // a server object already marked dead yields a ServerException whose detail is a
            // NoSuchObjectException, and FatalError receives that NoSuchObjectException.
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void close() throws JposException
    {
        try
        {
            helper.close();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getCheckHealthText() throws JposException
    {
        try
        {
            return helper.getCheckHealthText();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getClaimed() throws JposException
    {
        try
        {
            return helper.getClaimed();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    /**
     * No JposException is declared here, yet a remote failure still escapes, because FatalError is
     * unchecked.
     */
    public String getDeviceControlDescription()
    {
        try
        {
            return helper.getDeviceControlDescription();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getDeviceControlVersion()
    {
        try
        {
            return helper.getDeviceControlVersion();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getDeviceEnabled() throws JposException
    {
        try
        {
            return helper.getDeviceEnabled();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void setDeviceEnabled(boolean enabled) throws JposException
    {
        try
        {
            helper.setDeviceEnabled(enabled);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getDeviceServiceDescription() throws JposException
    {
        try
        {
            return helper.getDeviceServiceDescription();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getDeviceServiceVersion() throws JposException
    {
        try
        {
            return helper.getDeviceServiceVersion();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getFreezeEvents() throws JposException
    {
        try
        {
            return helper.getFreezeEvents();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException
    {
        try
        {
            helper.setFreezeEvents(freezeEvents);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getPhysicalDeviceDescription() throws JposException
    {
        try
        {
            return helper.getPhysicalDeviceDescription();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getPhysicalDeviceName() throws JposException
    {
        try
        {
            return helper.getPhysicalDeviceName();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getState()
    {
        try
        {
            return helper.getState();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void claim(int timeout) throws JposException
    {
        try
        {
            helper.claim(timeout);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void checkHealth(int level) throws JposException
    {
        try
        {
            helper.checkHealth(level);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    /**
     * The service side works on serialized copies of data and object, so the local ones would
     * otherwise stay unchanged. The returned array, data first and object second, is handed with
     * the caller's own data and object to copyDirectIOResult.
     */
    public void directIO(int command, int[] data, Object object) throws JposException
    {
        try
        {
            copyDirectIOResult(helper.directIO(command, data, object), data, object);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void release() throws JposException
    {
        try
        {
            helper.release();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getKeyPosition() throws JposException
    {
        try
        {
            return helper.getKeyPosition();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getPositionCount() throws JposException
    {
        try
        {
            return helper.getPositionCount();
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    /**
     * The remote call stays open while the service waits, and a RemoteException during that wait
     * surfaces here as FatalError.
     */
    public void waitForKeylockChange(int keylockPos, int timeout) throws JposException
    {
        try
        {
            helper.waitForKeylockChange(keylockPos, timeout);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void addDirectIOListener(DirectIOListener listener)
    {
        try
        {
            // The service calls back into DirectIOListenerWrapperEx across the network, where the
            // caller's plain listener could not be reached. The table keeps the wrapper, keyed by
            // the caller's listener, for removeDirectIOListener.
            IDirectIOListenerEx instance = new DirectIOListenerWrapperEx(listener);
            listeners.put(listener, instance);
            helper.addDirectIOListener(instance);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void removeDirectIOListener(DirectIOListener listener)
    {
        try
        {
            // Hashtable.remove gives the stored wrapper, or null for a listener never added, and
            // that result goes to the service unchanged. A null listener throws
            // NullPointerException from Hashtable before any remote call.
            helper.removeDirectIOListener((IDirectIOListenerEx) listeners.remove(listener));
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void addStatusUpdateListener(StatusUpdateListener listener)
    {
        try
        {
            // Same scheme as addDirectIOListener: the remote-callable wrapper is what the service
            // sees, and the table lets removeStatusUpdateListener find it.
            IStatusUpdateListenerEx instance = new StatusUpdateListenerWrapperEx(listener);
            statusUpdateListeners.put(listener, instance);
            helper.addStatusUpdateListener(instance);
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener listener)
    {
        try
        {
            // As in removeDirectIOListener, an unknown listener sends null to the service and a
            // null listener fails in Hashtable.
            helper.removeStatusUpdateListener((IStatusUpdateListenerEx) statusUpdateListeners.remove(listener));
        }
        catch (RemoteException ex)
        {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }
}

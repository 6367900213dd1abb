/*
 * Exposes a local ScannerControl12 device control to remote clients over RMI by forwarding each
 * property and method call to the held helper. Once the RMI runtime reports that no client holds a
 * reference, a dead flag makes every device call throw NoSuchObjectException. The unreferenced
 * notice is also passed on to the helper when it accepts one. Client listeners are wrapped in
 * local listener objects that are registered with the helper and tracked in one map per listener
 * kind. When a wrapper's cookException hook receives a RemoteException, it unregisters its client
 * before converting the exception. The listener add and remove methods do not check the dead flag.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.ScannerControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * Remote wrapper class for Scanner Control Interface
 */
public class ScannerControl12WrapperEx
    extends UnicastRemoteObject
    implements IScannerControl12Ex, Unreferenced
{
    /**
     * Maps each client data listener to the local wrapper registered with the helper, so removal can
     * find that wrapper. Hashtable rejects null keys, so adding a null listener throws
     * NullPointerException before anything reaches the helper.
     */
    private Hashtable             listeners;
    /**
     * The same mapping for direct-IO and error listeners, kept apart so one client object can hold
     * one registration of each kind.
     */
    private Hashtable             directIOListeners;
    private Hashtable             errorListeners;
    /**
     * The local control that every call is delegated to, and with which each listener wrapper is
     * registered; the constructor stores it without checking it.
     */
    private ScannerControl12      helper;
    /**
     * Set only by unreferenced and never cleared, so once true every later device call fails.
     */
    private boolean               dead;

    /**
     * The UnicastRemoteObject superclass constructor exports this object, which is where the
     * declared RemoteException can come from.
     */
    public ScannerControl12WrapperEx(ScannerControl12 helper)
        throws RemoteException
    {
        this.listeners = new Hashtable();
        this.directIOListeners = new Hashtable();
        this.errorListeners = new Hashtable();
        this.helper    = helper;
    }

    /**
     * Called by the RMI runtime when no client holds a reference any more. The flag is set before
     * the helper is told, so a call that arrives afterwards is refused rather than forwarded.
     */
    @Override
    public void unreferenced()
    {
        this.dead = true;
        if (helper instanceof IUnreferenced) {
            ((IUnreferenced)helper).unreferenced();
        }
    }
    
    @Override
    public void open(String logicalDeviceName)
        throws JposException, RemoteException 
    {
        // The same guard opens each device method below. NoSuchObjectException is a
        // RemoteException, so it fits the declared throws clause, and the client sees the object
        // as gone.
        if (dead) throw new NoSuchObjectException(toString());
        helper.open(logicalDeviceName);
    }
    
    @Override
    public void close()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.close();
    }
    
    @Override
    public String getCheckHealthText()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getCheckHealthText();
    }
    
    @Override
    public boolean getClaimed()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getClaimed();
    }
    
    @Override
    public String getDeviceControlDescription()
        throws RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceControlDescription();
    }
    
    @Override
    public int getDeviceControlVersion()
        throws RemoteException
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceControlVersion();
    }
    
    @Override
    public boolean getDeviceEnabled()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceEnabled();
    }
    
    @Override
    public void setDeviceEnabled(boolean deviceEnabled)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setDeviceEnabled(deviceEnabled);
    }
    
    @Override
    public String getDeviceServiceDescription()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceServiceDescription();
    }
    
    @Override
    public int getDeviceServiceVersion()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceServiceVersion();
    }
    
    @Override
    public boolean getFreezeEvents()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getFreezeEvents();
    }
    
    @Override
    public void setFreezeEvents(boolean freezeEvents)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setFreezeEvents(freezeEvents);
    }
    
    @Override
    public String getPhysicalDeviceDescription()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getPhysicalDeviceDescription();
    }
    
    @Override
    public String getPhysicalDeviceName()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getPhysicalDeviceName();
    }
    
    @Override
    public int getState()
        throws RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getState();
    }
    
    @Override
    public void claim(int timeout)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.claim(timeout);
    }
    
    @Override
    public void checkHealth(int level)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.checkHealth(level);
    }
    
    /**
     * The helper may write into data or change object, and both are returned together in one array
     * so the caller gets their state after the call. For example, if the helper stores 7 in
     * data[0], element 0 of the result is the int array holding 7. An element of object replaced
     * rather than changed by the helper does not appear in the result.
     */
    @Override
    public Object[] directIO(int command, int[] data, Object object)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.directIO(command, data, object);
        return new Object[]{data, object};
    }
    
    @Override
    public void release()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.release();
    }
    
    @Override
    public boolean getAutoDisable()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getAutoDisable();
    }
    
    @Override
    public void setAutoDisable(boolean autoDisable)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setAutoDisable(autoDisable);
    }
    
    @Override
    public int getDataCount()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDataCount();
    }
    
    @Override
    public boolean getDataEventEnabled()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDataEventEnabled();
    }
    
    @Override
    public void setDataEventEnabled(boolean dataEventEnabled)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setDataEventEnabled(dataEventEnabled);
    }
    
    @Override
    public void clearInput()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.clearInput();
    }
    
    @Override
    public boolean getDecodeData()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDecodeData();
    }
    
    @Override
    public void setDecodeData(boolean decodeData)
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setDecodeData(decodeData);
    }
    
    @Override
    public byte[] getScanData()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getScanData();
    }
    
    @Override
    public byte[] getScanDataLabel()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getScanDataLabel();
    }
    
    @Override
    public int getScanDataType()
        throws JposException, RemoteException 
    {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getScanDataType();
    }
    
    @Override
    public void addDataListener(IDataListenerEx listener)
    { 
        // A new wrapper is built on every call, even for a client that is already registered, so
        // re-adding swaps in a fresh wrapper.
        DataListener wrapper = new DataListenerWrapperMore(listener);
        // Adding the same listener twice replaces its map entry, and the earlier wrapper is
        // removed from the helper.
        DataListener old = (DataListener)listeners.put(listener, wrapper);
        if (old != null)
            helper.removeDataListener(old);
        helper.addDataListener(wrapper);
    }

    @Override
    public void removeDataListener(IDataListenerEx listener)
    {
        // For a client that was never added, Hashtable.remove returns null and that null goes
        // straight to the helper. A null listener makes remove throw NullPointerException.
        helper.removeDataListener((DataListener)listeners.remove(listener));
    }

    /**
     * A non-static inner class, so it can reach this object's maps and helper. It keeps the client
     * listener because that listener is the map key it must remove.
     */
    public class DataListenerWrapperMore
        extends DataListenerWrapper
    {
        private IDataListenerEx owner;
        
        public DataListenerWrapperMore(IDataListenerEx listener)
        {
            super(listener);
            this.owner = listener;
        }

        @Override
        protected VException cookException(RemoteException ex)
        {
            // The client is dropped from the map and the helper before the exception is converted,
            // so the helper no longer holds a wrapper whose remote target failed.
            ScannerControl12WrapperEx.this.removeDataListener(owner);
            return super.cookException(ex);
        }
    }
    
    @Override
    public void addDirectIOListener(IDirectIOListenerEx listener)
    {
        // As with data listeners, a repeat add replaces the map entry and removes the earlier
        // wrapper from the helper before the new one is added.
        DirectIOListener wrapper = new DirectIOListenerWrapperMore(listener);
        DirectIOListener old = (DirectIOListener)directIOListeners.put(listener, wrapper);
        if (old != null)
            helper.removeDirectIOListener(old);
        helper.addDirectIOListener(wrapper);
    }

    @Override
    public void removeDirectIOListener(IDirectIOListenerEx listener)
    {
        // Unknown clients pass null to the helper, as in removeDataListener.
        helper.removeDirectIOListener((DirectIOListener)directIOListeners.remove(listener));
    }

    /**
     * Direct-IO counterpart of DataListenerWrapperMore, removing its owner from directIOListeners
     * when delivery fails.
     */
    public class DirectIOListenerWrapperMore
        extends DirectIOListenerWrapper
    {
        private IDirectIOListenerEx owner;

        public DirectIOListenerWrapperMore(IDirectIOListenerEx listener)
        {
            super(listener);
            this.owner = listener;
        }

        @Override
        protected VException cookException(RemoteException ex)
        {
            ScannerControl12WrapperEx.this.removeDirectIOListener(owner);
            return super.cookException(ex);
        }
    }
    
    @Override
    public void addErrorListener(IErrorListenerEx listener)
    {
        // The wrapper is created before the map is touched, so the map never holds an entry
        // without a wrapper, and any previous wrapper for this client is unhooked first.
        ErrorListener wrapper = new ErrorListenerWrapperMore(listener);
        ErrorListener old = (ErrorListener)errorListeners.put(listener, wrapper);
        if (old != null)
            helper.removeErrorListener(old);
        helper.addErrorListener(wrapper);
    }
    
    @Override
    public void removeErrorListener(IErrorListenerEx listener)
    {
        // An unregistered client yields null from the map, and that null is handed to the helper
        // unchanged.
        helper.removeErrorListener((ErrorListener)errorListeners.remove(listener));
    }

    /**
     * Error counterpart of the other two wrappers, tied to errorListeners.
     */
    public class ErrorListenerWrapperMore
        extends ErrorListenerWrapper
    {
        private IErrorListenerEx owner;

        public ErrorListenerWrapperMore(IErrorListenerEx listener)
        {
            super(listener);
            this.owner = listener;
        }

        @Override
        protected VException cookException(RemoteException ex)
        {
            ScannerControl12WrapperEx.this.removeErrorListener(owner);
            return super.cookException(ex);
        }
    }
}

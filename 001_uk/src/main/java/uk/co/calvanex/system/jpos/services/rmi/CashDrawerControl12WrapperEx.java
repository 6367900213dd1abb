/*
 * Server-side RMI object that exposes a local cash drawer control to remote callers through
 * ICashDrawerControl12Ex, forwarding each device call to it. When the RMI runtime reports through
 * unreferenced that no client holds a reference, the dead flag makes the device methods throw
 * NoSuchObjectException instead of reaching the drawer, and the helper is told if it implements
 * IUnreferenced. Remote listeners are wrapped in local listener objects kept in two tables keyed
 * by the remote listener. A wrapper whose cookException receives a RemoteException deregisters
 * itself. directIO returns its argument objects so the client can see what the service changed.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.CashDrawerControl12;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * UnicastRemoteObject exports this object when it is constructed; Unreferenced lets the RMI
 * runtime call unreferenced once the last client reference is gone.
 */
public class CashDrawerControl12WrapperEx extends UnicastRemoteObject implements ICashDrawerControl12Ex, Unreferenced {

    /**
     * Maps each remote direct IO listener to the local wrapper registered with the helper. Removal
     * looks the wrapper up by the remote listener.
     */
    private Hashtable listeners = new Hashtable();
    /**
     * Maps each remote status update listener to the local wrapper registered with the helper.
     */
    private Hashtable statusListeners = new Hashtable();
    /**
     * The local control that receives every call and holds the registered listener wrappers; set
     * once in the constructor.
     */
    private CashDrawerControl12 helper;
    /**
     * False until unreferenced runs; only that method sets it, and nothing clears it.
     */
    private boolean dead;

    public CashDrawerControl12WrapperEx(CashDrawerControl12 helper)
            throws RemoteException {
        // Exports this object so it can take remote calls; an export failure surfaces as the
        // RemoteException this constructor declares.
        super();
        
        this.helper = helper;
    }

    public void unreferenced() {
        // Set before the helper is notified, so later device calls on this object are refused even
        // if the helper's own handling throws.
        dead = true;

        // pass the notification on to the helper if it wants it
        if (helper instanceof IUnreferenced) {
            ((IUnreferenced) helper).unreferenced();
        }
    }
    
    // every call fails with NoSuchObjectException once this object is unreferenced

    public void open(String name)
            throws jpos.JposException, RemoteException {
        
        // The helper is not touched; toString identifies this remote object in the exception
        // message.
        if (dead) throw new NoSuchObjectException(toString());

        helper.open(name);
    }

    public void close()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.close();
    }

    public String getCheckHealthText()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getCheckHealthText();
    }

    public boolean getClaimed()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getClaimed();
    }

    public String getDeviceControlDescription()
            throws RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getDeviceControlDescription();
    }

    public int getDeviceControlVersion()
            throws RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getDeviceControlVersion();
    }

    public boolean getDeviceEnabled()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getDeviceEnabled();
    }

    public void setDeviceEnabled(boolean data)
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.setDeviceEnabled(data);
    }

    public String getDeviceServiceDescription()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getDeviceServiceDescription();
    }

    public int getDeviceServiceVersion()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getDeviceServiceVersion();
    }

    public boolean getFreezeEvents()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getFreezeEvents();
    }

    public void setFreezeEvents(boolean data)
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.setFreezeEvents(data);
    }

    public String getPhysicalDeviceDescription()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getPhysicalDeviceName();
    }

    public int getState()
            throws RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getState();
    }

    public void claim(int data)
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.claim(data);
    }

    public void checkHealth(int data)
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.checkHealth(data);
    }

    public Object[] directIO(int command, int[] data, Object pObject)
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        // The helper may write into data and pObject. Sending both back in the result, data first
        // and pObject second, is the only way the caller sees those writes, because RMI handed
        // this method copies.
        helper.directIO(command, data, pObject);
        return new Object[]{data, pObject};
    }

    public void release()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.release();
    }

    public boolean getCapStatus()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getCapStatus();
    }

    public boolean getDrawerOpened()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        return helper.getDrawerOpened();
    }

    public void openDrawer()
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.openDrawer();
    }

    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
            throws jpos.JposException, RemoteException {
        
        if (dead) throw new NoSuchObjectException(toString());

        helper.waitForDrawerClose(beepTimeout, beepFrequency, beepDuration, beepDelay);
    }

    public void addDirectIOListener(IDirectIOListenerEx data) {
        // Wraps the remote listener in a local DirectIOListener that the helper can call; the
        // subclass keeps the remote listener so it can remove itself.
        DirectIOListener wrapper = new DirectIOListenerWrapperMore(data);

        // The key is the remote listener. Adding it twice replaces the entry and deregisters the
        // first wrapper from the helper.
        Object old = listeners.put(data, wrapper);
        if (old != null) {
            helper.removeDirectIOListener((DirectIOListener) old);
        }

        helper.addDirectIOListener(wrapper);
    }

    public void removeDirectIOListener(IDirectIOListenerEx data) {
        // Removes the table entry and deregisters its wrapper; an unknown listener yields null,
        // which goes to the helper unchanged.
        helper.removeDirectIOListener((DirectIOListener) listeners.remove(data));
    }

    /**
     * An inner (non-static) class, so that cookException can reach the enclosing object's table
     * and helper.
     */
    public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper {

        /**
         * The remote listener is kept because it is the table key that removal needs.
         */
        private IDirectIOListenerEx owner;

        public DirectIOListenerWrapperMore(IDirectIOListenerEx owner) {
            super(owner);
            
            this.owner = owner;
        }

        @Override
        protected VException cookException(RemoteException rE) {

            // the remote listener failed, so stop sending it events
            CashDrawerControl12WrapperEx.this.removeDirectIOListener(owner);

            // Removal happens first; the base class then still produces the VException result from
            // the same exception.
            return super.cookException(rE);
        }
    }

    public void addStatusUpdateListener(IStatusUpdateListenerEx data) {
        // Built around the remote status listener in the same way as the direct IO wrapper, so
        // that it can remove itself on a remote failure.
        StatusUpdateListener wrapper = new StatusUpdateListenerWrapperMore(data);

        // Same replace-and-deregister rule as addDirectIOListener, applied to the status table.
        Object old = statusListeners.put(data, wrapper);
        if (old != null) {
            helper.removeStatusUpdateListener((StatusUpdateListener) old);
        }

        helper.addStatusUpdateListener(wrapper);
    }

    public void removeStatusUpdateListener(IStatusUpdateListenerEx data) {
        // Drops the entry and hands the helper its wrapper, or null for a listener that was never
        // added.
        helper.removeStatusUpdateListener((StatusUpdateListener) statusListeners.remove(data));
    }

    /**
     * Mirrors DirectIOListenerWrapperMore for status update events, using the status table.
     */
    public class StatusUpdateListenerWrapperMore extends StatusUpdateListenerWrapper {

        private IStatusUpdateListenerEx owner;

        public StatusUpdateListenerWrapperMore(IStatusUpdateListenerEx owner) {
            super(owner);
            
            this.owner = owner;
        }

        @Override
        protected VException cookException(RemoteException rE) {

            // the remote listener failed, so stop sending it events
            CashDrawerControl12WrapperEx.this.removeStatusUpdateListener(owner);

            // The base class turns the exception into the returned VException only after the
            // failed listener has been removed.
            return super.cookException(rE);
        }
    }
}

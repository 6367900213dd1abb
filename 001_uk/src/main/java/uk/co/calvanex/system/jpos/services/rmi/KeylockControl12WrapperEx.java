/*
 * Exports a local JavaPOS keylock control over RMI, so that a remote client can call it through
 * IKeylockControl12Ex. Each device call checks the dead flag and then forwards to the local
 * helper. Once the RMI runtime reports that no client holds a reference, the flag is set and those
 * calls fail with NoSuchObjectException. Remote listeners from clients are wrapped in local
 * listeners registered with the helper, and a wrapper whose callback fails unregisters itself; the
 * listener methods do not check the flag.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.KeylockControl12;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class KeylockControl12WrapperEx extends UnicastRemoteObject
    implements IKeylockControl12Ex, Unreferenced
{
    /**
     * Maps each client's remote listener to the local wrapper registered with helper, so a
     * repeated add can swap out the old wrapper and a remove can find the one to unregister.
     * statusUpdateListeners does the same for status listeners.
     */
    private Hashtable listeners = new Hashtable();
    private Hashtable statusUpdateListeners = new Hashtable();
    private KeylockControl12 helper;
    /**
     * Set only by unreferenced and never cleared, so a dead object stays dead.
     */
    private boolean dead;

    /**
     * The no-argument UnicastRemoteObject constructor exports this object on an anonymous port,
     * and an export failure surfaces as RemoteException.
     */
    public KeylockControl12WrapperEx(KeylockControl12 helperIn) throws RemoteException
    {
        super();
        helper = helperIn;
    }

    /**
     * Called by the RMI runtime once no client holds a live reference, for example after the
     * client's lease runs out. The notice is passed on to helper only when helper implements
     * IUnreferenced.
     */
    public void unreferenced()
    {
        dead = true;
        if (helper instanceof IUnreferenced)
            ((IUnreferenced) helper).unreferenced();
    }

    public void open(String deviceName) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.open(deviceName);
    }

    public void close() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.close();
    }

    public String getCheckHealthText() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getCheckHealthText();
    }

    public boolean getClaimed() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getClaimed();
    }

    public String getDeviceControlDescription() throws RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getDeviceControlDescription();
    }

    public int getDeviceControlVersion() throws RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getDeviceControlVersion();
    }

    public boolean getDeviceEnabled() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getDeviceEnabled();
    }

    public void setDeviceEnabled(boolean enabled) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.setDeviceEnabled(enabled);
    }

    public String getDeviceServiceDescription() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getDeviceServiceDescription();
    }

    public int getDeviceServiceVersion() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getDeviceServiceVersion();
    }

    public boolean getFreezeEvents() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getFreezeEvents();
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.setFreezeEvents(freezeEvents);
    }

    public String getPhysicalDeviceDescription() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getPhysicalDeviceName();
    }

    public int getState() throws RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getState();
    }

    public void claim(int timeout) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.claim(timeout);
    }

    public void checkHealth(int level) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.checkHealth(level);
    }

    public Object[] directIO(int command, int[] data, java.lang.Object object) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        // helper writes into this JVM's copies of data and object, which the client cannot see, so
        // both are sent back. For example, if the service sets data[0] to 5, element 0 of the
        // returned array holds an int array with 5 in its first slot.
        helper.directIO(command, data, object);
        return new Object[]{data, object};
    }

    public void release() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.release();
    }

    public int getKeyPosition() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getKeyPosition();
    }

    public int getPositionCount() throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        return helper.getPositionCount();
    }

    public void waitForKeylockChange(int keylockPos, int timeout) throws JposException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(this.toString());
        helper.waitForKeylockChange(keylockPos, timeout);
    }

    public void addDirectIOListener(IDirectIOListenerEx listener)
    {
        DirectIOListener instance = new DirectIOListenerWrapperMore(listener);
        // put returns the wrapper already stored for an equal listener, as when one client stub is
        // added twice. Removing that old wrapper from helper keeps the service from calling the
        // client twice per event.
        DirectIOListener old = (DirectIOListener) listeners.put(listener, instance);
        if (old != null)
            helper.removeDirectIOListener(old);
        helper.addDirectIOListener(instance);
    }

    public void removeDirectIOListener(IDirectIOListenerEx listener)
    {
        // A listener never added gives null here, which is passed to helper as is.
        helper.removeDirectIOListener((DirectIOListener) listeners.remove(listener));
    }

    /**
     * An inner class rather than a static one, so cookException can reach the enclosing object's
     * table through KeylockControl12WrapperEx.this.
     */
    public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper
    {
        private IDirectIOListenerEx owner;

        public DirectIOListenerWrapperMore(IDirectIOListenerEx ownerIn)
        {
            super(ownerIn);
            owner = ownerIn;
        }

        /**
         * Given a RemoteException from reaching the client, the wrapper first unregisters its
         * client listener, so later events are no longer sent to a client that cannot be reached.
         * It then lets the base class turn the exception into a VException.
         */
        protected VException cookException(RemoteException ex)
        {
            KeylockControl12WrapperEx.this.removeDirectIOListener(owner);
            return super.cookException(ex);
        }
    }

    public void addStatusUpdateListener(IStatusUpdateListenerEx listener)
    {
        // Same replace-then-add order as addDirectIOListener, applied to status listeners.
        StatusUpdateListener instance = new StatusUpdateListenerWrapperMore(listener);
        StatusUpdateListener old = (StatusUpdateListener) statusUpdateListeners.put(listener, instance);
        if (old != null)
            helper.removeStatusUpdateListener(old);
        helper.addStatusUpdateListener(instance);
    }

    public void removeStatusUpdateListener(IStatusUpdateListenerEx listener)
    {
        helper.removeStatusUpdateListener((StatusUpdateListener) statusUpdateListeners.remove(listener));
    }

    public class StatusUpdateListenerWrapperMore extends StatusUpdateListenerWrapper
    {
        private IStatusUpdateListenerEx owner;

        public StatusUpdateListenerWrapperMore(IStatusUpdateListenerEx ownerIn)
        {
            super(ownerIn);
            owner = ownerIn;
        }

        /**
         * Same as DirectIOListenerWrapperMore.cookException: the status listener is dropped from
         * the table and from helper before the exception is converted.
         */
        protected VException cookException(RemoteException ex)
        {
            KeylockControl12WrapperEx.this.removeStatusUpdateListener(owner);
            return super.cookException(ex);
        }
    }
}

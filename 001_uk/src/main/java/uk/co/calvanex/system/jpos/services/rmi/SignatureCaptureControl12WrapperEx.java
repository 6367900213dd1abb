/*
 * Runs on the device side and exposes a local SignatureCaptureControl12 as an RMI remote object
 * implementing ISignatureCaptureControl12Ex. Device calls are forwarded unchanged once a liveness
 * check passes. After the RMI runtime reports that no client holds a reference, unreferenced sets
 * dead, and from then on every device call fails with NoSuchObjectException. Remote listeners from
 * the client are wrapped in local JavaPOS listeners before being added to the device. Per-kind
 * maps keyed by the remote listener let later removal and re-registration find the wrapper the
 * device knows, and each wrapper unregisters its owner when handed a RemoteException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.awt.Point;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.SignatureCaptureControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * Implementing Unreferenced lets the RMI runtime notify this object when the last remote client
 * reference to it is dropped.
 */
public class SignatureCaptureControl12WrapperEx extends UnicastRemoteObject
                                                implements ISignatureCaptureControl12Ex,
                                                           Unreferenced {

    /**
     * Keyed by the client's remote listener reference; each value is the DataListenerWrapperMore
     * that was added to the device for it.
     */
    private Hashtable listeners = new Hashtable();

    /**
     * Keyed by the remote listener; each value is the DirectIOListenerWrapperMore that was added
     * to the device.
     */
    private Hashtable directIOListeners = new Hashtable();

    /**
     * Keyed by the remote listener; each value is the ErrorListenerWrapperMore that was added to
     * the device.
     */
    private Hashtable errorListeners = new Hashtable();

    private SignatureCaptureControl12 helper;
    /**
     * Set only by unreferenced and never cleared. It guards the device calls, but the listener add
     * and remove methods do not read it.
     */
    private boolean dead;

    /**
     * Extending UnicastRemoteObject exports the instance for RMI as it is constructed, which is
     * why the constructor declares RemoteException.
     */
    public SignatureCaptureControl12WrapperEx(SignatureCaptureControl12 helper)
        throws RemoteException {

        this.helper = helper;
    }

    public void unreferenced() {
        // Marking the object dead comes first, so device calls that arrive after this point are
        // refused even while the notice is still being passed to the device control.
        dead = true;
        if (helper instanceof IUnreferenced) {
            ((IUnreferenced)helper).unreferenced();
        }
    }

    public void open(String name) throws JposException, RemoteException {
        // NoSuchObjectException is a RemoteException, so the client wrapper turns it into a
        // FatalError just as it does for a lost connection; toString identifies this remote object
        // in the message.
        if (dead) throw new NoSuchObjectException(toString());
        helper.open(name);
    }

    public void close() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.close();
    }

    public String getCheckHealthText() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getCheckHealthText();
    }

    public boolean getClaimed() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getClaimed();
    }

    /**
     * Only RemoteException is declared here, because the forwarded JavaPOS getter throws no
     * JposException.
     */
    public String getDeviceControlDescription() throws RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceControlDescription();
    }

    public int getDeviceControlVersion() throws RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceControlVersion();
    }

    public boolean getDeviceEnabled() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceEnabled();
    }

    public void setDeviceEnabled(boolean enabled) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setDeviceEnabled(enabled);
    }

    public String getDeviceServiceDescription() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
       return helper.getDeviceServiceDescription();
    }

    public int getDeviceServiceVersion() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDeviceServiceVersion();
    }

    public boolean getFreezeEvents() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getFreezeEvents();
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setFreezeEvents(freezeEvents);
    }

    public String getPhysicalDeviceDescription() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getPhysicalDeviceName();
    }

    public int getState() throws RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getState();
    }

    public void claim(int timeout) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.claim(timeout);
    }

    public void checkHealth(int level) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.checkHealth(level);
    }

    public Object[] directIO(int command, int[] data,
                         Object object) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        // The device may write results into data or into object. The arguments it sees here are
        // this side's deserialized copies, so the client cannot see those changes without the step
        // that follows.
        helper.directIO(command, data, object);
        // Both arguments are sent back so the client can read the device's results: index 0 holds
        // data and index 1 holds object.
        return new Object[]{data, object};
    }

    public void release() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.release();
    }

    public boolean getAutoDisable() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getAutoDisable();
    }

    public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setAutoDisable(autoDisable);
    }

    public int getDataCount() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDataCount();
    }

    public boolean getDataEventEnabled() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getDataEventEnabled();
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setDataEventEnabled(dataEventEnabled);
    }

    public byte[] getRawData() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getRawData();
    }

    public void clearInput() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.clearInput();
    }

    public boolean getCapDisplay() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getCapDisplay();
    }

    public boolean getCapRealTimeData() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getCapRealTimeData();
    }

    public boolean getCapUserTerminated() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getCapUserTerminated();
    }

    public int getMaximumX() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getMaximumX();
    }

    public int getMaximumY() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getMaximumY();
    }

    public Point[] getPointArray() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getPointArray();
    }

    public boolean getRealTimeDataEnabled() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        return helper.getRealTimeDataEnabled();
    }

    public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.setRealTimeDataEnabled(realTimeDataEnabled);
    }

    public void beginCapture(String formName) throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.beginCapture(formName);
    }

    public void endCapture() throws JposException, RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        helper.endCapture();
    }

    /**
     * Wrapping turns the remote listener into a plain DataListener the device can call.
     * DataListenerWrapperMore also lets that wrapper unregister its owner by itself.
     */
    public void addDataListener(IDataListenerEx listener) {
        DataListener tmp = new DataListenerWrapperMore(listener);
        DataListener old = (DataListener)listeners.put(listener, tmp); // keep wrapper to access on remove event
        // Re-registering the same remote listener makes put return the previous wrapper. That
        // wrapper is removed from the device first, so each remote listener has at most one
        // wrapper there and its events are not delivered twice.
        if (old != null) helper.removeDataListener(old);
        helper.addDataListener(tmp);
    }
    public void removeDataListener(IDataListenerEx listener) {
        // For a listener that was never added, the map yields null, which is passed to the
        // device's remove method as is.
        helper.removeDataListener((DataListener)listeners.remove(listener));
    }
    /**
     * Extends DataListenerWrapper and keeps its owner, so that it can unregister that owner
     * through the enclosing object.
     */
    public class DataListenerWrapperMore extends DataListenerWrapper {
        private IDataListenerEx owner;
        public DataListenerWrapperMore(IDataListenerEx owner) {
            super(owner);
            this.owner = owner;
        }
        /**
         * Whenever the base wrapper hands this a RemoteException, the owner is first removed from
         * both the map and the device, and the base conversion then runs. A client listener whose
         * remote call failed is therefore not called again.
         */
        protected VException cookException(RemoteException x) {
            SignatureCaptureControl12WrapperEx.this.removeDataListener(owner);
            return super.cookException(x);
        }
    }

    public void addDirectIOListener(IDirectIOListenerEx listener) {
        DirectIOListener tmp = new DirectIOListenerWrapperMore(listener);
        DirectIOListener old = (DirectIOListener)directIOListeners.put(listener, tmp); // keep wrapper to access on remove event
        // Same replace-then-add order as addDataListener, so a repeated registration does not
        // double delivery.
        if (old != null) helper.removeDirectIOListener(old);
        helper.addDirectIOListener(tmp);
    }
    public void removeDirectIOListener(IDirectIOListenerEx listener) {
        // A DirectIO listener that was never added yields null, which is passed on as is.
        helper.removeDirectIOListener((DirectIOListener)directIOListeners.remove(listener));
    }
    public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper {
        private IDirectIOListenerEx owner;
        public DirectIOListenerWrapperMore(IDirectIOListenerEx owner) {
            super(owner);
            this.owner = owner;
        }
        /**
         * Unregisters the owning DirectIO listener before the base conversion of the
         * RemoteException.
         */
        protected VException cookException(RemoteException x) {
            SignatureCaptureControl12WrapperEx.this.removeDirectIOListener(owner);
            return super.cookException(x);
        }
    }

    public void addErrorListener(IErrorListenerEx listener) {
        ErrorListener tmp = new ErrorListenerWrapperMore(listener);
        ErrorListener old = (ErrorListener)errorListeners.put(listener, tmp); // keep wrapper to access on remove event
        // Same replace-then-add order as addDataListener, so a repeated registration does not
        // double delivery.
        if (old != null) helper.removeErrorListener(old);
        helper.addErrorListener(tmp);
    }
    public void removeErrorListener(IErrorListenerEx listener) {
        // An error listener that was never added yields null, which is passed on as is.
        helper.removeErrorListener((ErrorListener)errorListeners.remove(listener));
    }
    public class ErrorListenerWrapperMore extends ErrorListenerWrapper {
        private IErrorListenerEx owner;
        public ErrorListenerWrapperMore(IErrorListenerEx owner) {
            super(owner);
            this.owner = owner;
        }
        /**
         * Unregisters the owning error listener before the base conversion of the RemoteException.
         */
        protected VException cookException(RemoteException x) {
            SignatureCaptureControl12WrapperEx.this.removeErrorListener(owner);
            return super.cookException(x);
        }
    }
}

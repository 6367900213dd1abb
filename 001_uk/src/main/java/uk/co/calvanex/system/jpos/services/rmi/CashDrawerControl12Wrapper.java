/*
 * Client-side cash drawer control that forwards each call to a helper of type
 * ICashDrawerControl12Ex, whose methods can throw RemoteException. Every method catches that
 * exception and rethrows it as FatalError, carrying the nested detail when there is one, so
 * callers keep the plain JavaPOS signatures. Listeners are not handed over directly: each is
 * wrapped in a DirectIOListenerWrapperEx or StatusUpdateListenerWrapperEx, and a table records the
 * wrapper so that removal can pass the helper the same object. directIO gets its output arguments
 * back as a returned array, because RMI passes arguments as copies.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * BasicRmiClient supplies copyDirectIOResult, which directIO uses.
 */
public class CashDrawerControl12Wrapper extends BasicRmiClient implements jpos.CashDrawerControl12 {

    /**
     * Maps each local listener to the remote wrapper registered for it, so that removal can hand
     * the helper the same wrapper object. Each listener kind has its own table.
     */
    private Hashtable listeners = new Hashtable();
    private Hashtable statusListeners = new Hashtable();
    /**
     * The remote side that receives every call; it is set only in the constructor.
     */
    private ICashDrawerControl12Ex helper;

    public CashDrawerControl12Wrapper(ICashDrawerControl12Ex helper) {
        this.helper = helper;
    }

    public void open(String name) throws jpos.JposException {
        try {
            helper.open(name);
        } catch (RemoteException ex) {
            // RemoteException.detail holds the nested cause, and falling back to ex keeps the
            // wrapped error non-null when there is no cause. FatalError has to be unchecked, since
            // methods such as getState declare no checked exception yet throw it.
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void close() throws jpos.JposException {
        try {
            helper.close();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getCheckHealthText() throws jpos.JposException {
        try {
            return helper.getCheckHealthText();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getClaimed() throws jpos.JposException {
        try {
            return helper.getClaimed();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getDeviceControlDescription() {
        try {
            return helper.getDeviceControlDescription();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getDeviceControlVersion() {
        try {
            return helper.getDeviceControlVersion();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getDeviceEnabled() throws jpos.JposException {
        try {
            return helper.getDeviceEnabled();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void setDeviceEnabled(boolean data) throws jpos.JposException {
        try {
            helper.setDeviceEnabled(data);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getDeviceServiceDescription() throws jpos.JposException {
        try {
            return helper.getDeviceServiceDescription();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getDeviceServiceVersion() throws jpos.JposException {
        try {
            return helper.getDeviceServiceVersion();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getFreezeEvents() throws jpos.JposException {
        try {
            return helper.getFreezeEvents();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void setFreezeEvents(boolean data) throws jpos.JposException {
        try {
            helper.setFreezeEvents(data);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getPhysicalDeviceDescription() throws jpos.JposException {
        try {
            return helper.getPhysicalDeviceDescription();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public String getPhysicalDeviceName() throws jpos.JposException {
        try {
            return helper.getPhysicalDeviceName();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public int getState() {
        try {
            return helper.getState();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void claim(int data) throws jpos.JposException {
        try {
            helper.claim(data);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void checkHealth(int data) throws jpos.JposException {
        try {
            helper.checkHealth(data);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void directIO(int command, int[] data, Object pObject) throws jpos.JposException {
        try {
            // RMI sends data and pObject as copies, so anything the service writes into them stays
            // on the server unless it is returned. helper.directIO returns them, and
            // copyDirectIOResult receives that result together with the caller's own objects.
            copyDirectIOResult(helper.directIO(command, data, pObject), data, pObject);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void release() throws jpos.JposException {
        try {
            helper.release();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getCapStatus() throws jpos.JposException {
        try {
            return helper.getCapStatus();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public boolean getDrawerOpened() throws jpos.JposException {
        try {
            return helper.getDrawerOpened();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void openDrawer() throws jpos.JposException {
        try {
            helper.openDrawer();
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    /**
     * The four beep arguments pass through unchanged, and the call blocks for as long as the
     * remote waitForDrawerClose takes.
     */
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws jpos.JposException {
        try {
            helper.waitForDrawerClose(beepTimeout, beepFrequency, beepDuration, beepDelay);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void addDirectIOListener(DirectIOListener data) {
        try {
            // The wrapper, built around data, is what the helper receives in place of the local
            // listener.
            IDirectIOListenerEx wrapper = new DirectIOListenerWrapperEx(data);

            // Recorded before the remote add, so that a later removeDirectIOListener passes the
            // helper the same wrapper object it was given.
            listeners.put(data, wrapper);

            helper.addDirectIOListener(wrapper);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void removeDirectIOListener(DirectIOListener data) {
        try {
            // Looking the wrapper up by the local listener also drops its table entry. A listener
            // that was never added yields null, which is passed to the helper as it is.
            helper.removeDirectIOListener((IDirectIOListenerEx) listeners.remove(data));
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void addStatusUpdateListener(StatusUpdateListener data) {
        try {
            IStatusUpdateListenerEx wrapper = new StatusUpdateListenerWrapperEx(data);

            // Recorded in the status table, which is kept apart from the direct IO table, so each
            // remove method looks only in its own table.
            statusListeners.put(data, wrapper);

            helper.addStatusUpdateListener(wrapper);
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener data) {
        try {
            // Same lookup-and-drop as removeDirectIOListener, done on the status table.
            helper.removeStatusUpdateListener((IStatusUpdateListenerEx) statusListeners.remove(data));
        } catch (RemoteException ex) {
            throw new FatalError(ex.detail == null ? ex : ex.detail);
        }
    }
}

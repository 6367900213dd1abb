/*
 * Presents a remote signature capture device as a local SignatureCaptureControl12 by forwarding
 * each call over RMI to an ISignatureCaptureControl12Ex reference. Every method calls the
 * same-named method on the remote helper and turns a RemoteException into a FatalError, while a
 * JposException raised by the device passes through unchanged. Local listeners are wrapped in
 * exportable listener wrappers before registration. Three maps remember which wrapper belongs to
 * which listener, so that removal can hand the remote side the same object it was given at
 * registration.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.awt.Point;
import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.SignatureCaptureControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * FatalError is thrown from methods such as getDeviceControlDescription that declare no checked
 * exception, so it must be unchecked. Callers written against the plain JavaPOS interface
 * therefore see a lost connection as a runtime failure rather than as a JposException.
 */
public class SignatureCaptureControl12Wrapper extends BasicRmiClient
                                              implements SignatureCaptureControl12 {

    /**
     * Maps each DataListener passed to addDataListener to the wrapper that was registered
     * remotely. It is keyed by the caller's own listener object, so removal needs that same
     * object.
     */
    private Hashtable listeners = new Hashtable();

    /**
     * Same pairing as listeners, for DirectIOListener and its wrapper.
     */
    private Hashtable directIOListeners = new Hashtable();

    /**
     * Same pairing as listeners, for ErrorListener and its wrapper.
     */
    private Hashtable errorListeners = new Hashtable();

    /**
     * Remote reference to the device service, set once in the constructor; all calls go through
     * it.
     */
    private ISignatureCaptureControl12Ex helper;

    public SignatureCaptureControl12Wrapper(ISignatureCaptureControl12Ex helper) {
        this.helper = helper;
    }

    public void open(String name) throws JposException {
        try {
            helper.open(name);
        } catch (RemoteException x) {
            // detail is the nested exception a RemoteException may carry; wrapping it rather than
            // x gives the FatalError the underlying cause instead of the RMI envelope. When detail
            // is null, x itself is wrapped.
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void close() throws JposException {
        try {
            helper.close();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public String getCheckHealthText() throws JposException {
        try {
            return helper.getCheckHealthText();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getClaimed() throws JposException {
        try {
            return helper.getClaimed();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * This getter declares no JposException, matching the JavaPOS interface, yet a failed remote
     * call still escapes as a FatalError.
     */
    public String getDeviceControlDescription() {
        try {
            return helper.getDeviceControlDescription();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public int getDeviceControlVersion() {
        try {
            return helper.getDeviceControlVersion();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * No property is cached on this side: each getter is a fresh remote call, so reading
     * properties in a loop costs one network round trip per read.
     */
    public boolean getDeviceEnabled() throws JposException {
        try {
            return helper.getDeviceEnabled();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * The value goes straight to the remote service; a later getDeviceEnabled asks the service
     * again rather than echoing this argument.
     */
    public void setDeviceEnabled(boolean enabled) throws JposException {
        try {
            helper.setDeviceEnabled(enabled);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public String getDeviceServiceDescription() throws JposException {
        try {
            return helper.getDeviceServiceDescription();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public int getDeviceServiceVersion() throws JposException {
        try {
            return helper.getDeviceServiceVersion();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getFreezeEvents() throws JposException {
        try {
            return helper.getFreezeEvents();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        try {
            helper.setFreezeEvents(freezeEvents);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public String getPhysicalDeviceDescription() throws JposException {
        try {
            return helper.getPhysicalDeviceDescription();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public String getPhysicalDeviceName() throws JposException {
        try {
            return helper.getPhysicalDeviceName();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public int getState() {
        try {
            return helper.getState();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * The remote service interprets timeout, and this call blocks for as long as the remote claim
     * takes to return.
     */
    public void claim(int timeout) throws JposException {
        try {
            helper.claim(timeout);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void checkHealth(int level) throws JposException {
        try {
            helper.checkHealth(level);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * Because RMI passes data and object to the remote side as serialized copies, anything the
     * device writes into them on the far side would otherwise be lost to this caller.
     */
    public void directIO(int command, int[] data,
                         Object object) throws JposException {
        try {
            // The remote directIO returns an Object array holding the data and object as they
            // stood after the device ran. That array is handed to copyDirectIOResult together with
            // the caller's own data and object.
            copyDirectIOResult(helper.directIO(command, data, object), data, object);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void release() throws JposException {
        try {
            helper.release();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getAutoDisable() throws JposException {
        try {
            return helper.getAutoDisable();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void setAutoDisable(boolean autoDisable) throws JposException {
        try {
            helper.setAutoDisable(autoDisable);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public int getDataCount() throws JposException {
        try {
            return helper.getDataCount();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getDataEventEnabled() throws JposException {
        try {
            return helper.getDataEventEnabled();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {
        try {
            helper.setDataEventEnabled(dataEventEnabled);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * The returned array arrives by deserialization, so it belongs to this caller alone; changing
     * it does not touch the remote device's buffer.
     */
    public byte[] getRawData() throws JposException {
        try {
            return helper.getRawData();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void clearInput() throws JposException {
        try {
            helper.clearInput();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getCapDisplay() throws JposException {
        try {
            return helper.getCapDisplay();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getCapRealTimeData() throws JposException {
        try {
            return helper.getCapRealTimeData();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getCapUserTerminated() throws JposException {
        try {
            return helper.getCapUserTerminated();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public int getMaximumX() throws JposException {
        try {
            return helper.getMaximumX();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public int getMaximumY() throws JposException {
        try {
            return helper.getMaximumY();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * Each call deserializes a new Point array, so two calls never return the same array instance.
     */
    public Point[] getPointArray() throws JposException {
        try {
            return helper.getPointArray();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public boolean getRealTimeDataEnabled() throws JposException {
        try {
            return helper.getRealTimeDataEnabled();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException {
        try {
            helper.setRealTimeDataEnabled(realTimeDataEnabled);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * formName is sent exactly as given; this side performs no check on it.
     */
    public void beginCapture(String formName) throws JposException {
        try {
            helper.beginCapture(formName);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    public void endCapture() throws JposException {
        try {
            helper.endCapture();
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * A bare DataListener cannot be called back from the remote side, so it is wrapped in
     * DataListenerWrapperEx, and the wrapper is what the remote helper registers.
     */
    public void addDataListener(DataListener listener) {
        try {
            // A new wrapper is made on each call. Adding the same listener twice therefore leaves
            // only the latest wrapper in the map.
            IDataListenerEx tmp = new DataListenerWrapperEx(listener);
             // keep wrapper to access on remove event
            listeners.put(listener, tmp);
            helper.addDataListener(tmp);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }
    public void removeDataListener(DataListener listener) {
        try {
            // The wrapper is looked up and dropped in one step. For a listener that was never
            // added, remove returns null, and that null is what the remote side receives.
            helper.removeDataListener((IDataListenerEx)listeners.remove(listener));
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * Works like addDataListener, wrapping in DirectIOListenerWrapperEx and recording the pair in
     * directIOListeners.
     */
    public void addDirectIOListener(DirectIOListener listener) {
        try {
            IDirectIOListenerEx tmp = new DirectIOListenerWrapperEx(listener);
             // keep wrapper to access on remove event
            directIOListeners.put(listener, tmp);
            helper.addDirectIOListener(tmp);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }
    public void removeDirectIOListener(DirectIOListener listener) {
        try {
            // A listener that was never added yields null from the map, which is passed on as is.
            helper.removeDirectIOListener((IDirectIOListenerEx)directIOListeners.remove(listener));
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }

    /**
     * Works like addDataListener, wrapping in ErrorListenerWrapperEx and recording the pair in
     * errorListeners.
     */
    public void addErrorListener(ErrorListener listener) {
        try {
            IErrorListenerEx tmp = new ErrorListenerWrapperEx(listener);
             // keep wrapper to access on remove event
            errorListeners.put(listener, tmp);
            helper.addErrorListener(tmp);
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }
    public void removeErrorListener(ErrorListener listener) {
        try {
            // A listener that was never added yields null from the map, which is passed on as is.
            helper.removeErrorListener((IErrorListenerEx)errorListeners.remove(listener));
        } catch (RemoteException x) {
            throw new FatalError(x.detail != null ? x.detail : x);
        }
    }
}

/*
 * Gives static entry points for device input: registering devices, queueing key, error and data
 * input, adding listeners and requesting input. It holds no state of its own. Each call forwards
 * to the device manager that DeviceManagerFactory finds for an instance component. For most calls,
 * that component is the current PosThread's instance, or the shared instance when the thread has
 * none. The calls that take a display interface use that interface's own component when it is one,
 * so input reaches the manager of the display it belongs to.
 */
package uk.co.calvanex.system.util;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.engine.IInpDevice;
import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class InputQueue {
    public final static String KEYBOARD = "Keyboard";

    public final static String ERROR = "Error";

    public static void registerDevice(IInpDevice inpDevice) {
        deviceManager ().registerDevice (inpDevice);
    }

    public static void unregisterDevice(IInpDevice inpDevice) {
        deviceManager ().unregisterDevice (inpDevice);
    }

    public static Vector getInputQueues(Enumeration names) {
        return deviceManager ().getInputQueues (names);
    }

    public static Vector getInputQueues(String names) {
        return deviceManager ().getInputQueues (names);
    }

    public static IInpDevice getErrorInputQueue() {
        return deviceManager ().getErrorInputQueue ();
    }

    public static void tellListener() {
        deviceManager ().tellListener ();
    }

    public static void queueKeyInput(IInput keyInput) {
        deviceManager ().queueKeyInput (keyInput);
    }

    public static void queueKeyEvent(KeyEvent keyEvent) {
        deviceManager ().queueKeyEvent (keyEvent);
    }

    public static void queueError(PosException except, boolean waitForClear) {
        deviceManager ().queueError (except, waitForClear);
    }

    /**
     * Passes only the input on, to the queueInput of the current thread's manager; the tag
     * argument is not used by this method.
     */
    public static void queueTaggedInput(ITaggedInput input, String tag) {
        deviceManager ().queueInput (input);
    }

    public static void queueInput(IInput input, IDisplayInterface displayInterface) {
        // A display interface that is an instance component selects its own manager; anything
        // else, including null, falls back to the current thread's manager.
        IDeviceManager dm = (displayInterface instanceof IInstanceComponent ?
                DeviceManagerFactory.findDeviceManager ((IInstanceComponent) displayInterface) : deviceManager ());

        dm.queueInput (input);
    }

    public static void selectDevices(IDisplayInterface displayInterface, Vector sources) {
        IDeviceManager dm = (displayInterface instanceof IInstanceComponent ?
                DeviceManagerFactory.findDeviceManager ((IInstanceComponent) displayInterface) : deviceManager ());

        dm.selectDevices (sources);
    }

    /**
     * Returns whatever the chosen manager's requestInput gives back for these sources, picture and
     * error flag.
     */
    public static Object requestInput(IDisplayInterface displayInterface, Vector sources, Picture picture, boolean includeErrors) {
        IDeviceManager dm = (displayInterface instanceof IInstanceComponent ?
                DeviceManagerFactory.findDeviceManager ((IInstanceComponent) displayInterface) : deviceManager ());

        return dm.requestInput (sources, picture, includeErrors);
    }

    public static void addKeyListener(KeyListener l) {
        deviceManager ().addKeyListener (l);
    }

    public static void removeKeyListener(KeyListener l) {
        deviceManager ().removeKeyListener (l);
    }

    public static void addDataListener(DataListener l) {
        deviceManager ().addDataListener (l);
    }

    public static void removeDataListener(DataListener l) {
        deviceManager ().removeDataListener (l);
    }

    public static void dataOccurred(DataEvent e) {
        deviceManager ().dataOccurred (e);
    }

    /**
     * Looked up on every call rather than cached, so each thread reaches the manager of its own
     * instance. Threads with no current instance all share SharedInstance.sharedInstance's
     * manager.
     */
    private static IDeviceManager deviceManager() {
        IInstanceComponent instance = PosThread.currentInstance ();
        return DeviceManagerFactory.findDeviceManager (instance != null ?
                instance : SharedInstance.sharedInstance);
    }
}

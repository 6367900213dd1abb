/*
 * Declares the hub between input devices and the application. Devices register and unregister, and
 * key events, IInput values and PosException errors are queued to it. Callers select devices,
 * clear pending input and request input against a picture. DataEvent delivery is exposed through
 * dataOccurred alongside data listener registration.
 */
package uk.co.calvanex.system.iface2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.engine.IInpDevice;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;

////////////////////////////////////////////////////////////////////////////////

public interface IDeviceManager extends IInstanceComponent
{

	/** Default device name for the basic keyboard */
	public static final String KEYBOARD="Keyboard";
	/** Default device name for the error device */
	public static final String ERROR="Error";

	public void dataOccurred (DataEvent de);
	public void removeDataListener (DataListener de);
	public void addDataListener (DataListener de);
	public void registerDevice (IInpDevice device);
	public void unregisterDevice (IInpDevice device);
	/**
	 * Devices can be named either by an Enumeration or by a single list string, as in the overload
	 * below.
	 */
	public Vector getInputQueues (Enumeration deviceNames);
	public Vector getInputQueues (String deviceNameList);
	public IInpDevice getErrorInputQueue();
	public void tellListener();
	public void queueKeyInput (IInput event);
	public void queueKeyEvent (KeyEvent event);
	/**
	 * The async flag chooses how the error is queued, so callers must pass it explicitly.
	 */
	public void queueError (PosException e,boolean async);
	public void queueInput (IInput event);
	public void clearAhead (String deviceNameList);
	public void selectDevices (Vector deviceList);
	/**
	 * The result is returned as a plain Object, so callers must cast it to the type they expect.
	 */
	public Object requestInput (Vector picture,Picture p, boolean display);
	public void addKeyListener (KeyListener k);
	public void removeKeyListener (KeyListener k);
	public Vector getSelectedDevices ();

}

////////////////////////////////////////////////////////////////////////////////

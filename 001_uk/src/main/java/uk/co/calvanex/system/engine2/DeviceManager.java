package uk.co.calvanex.system.engine2;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.engine.IInpDevice;
import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * Routes input from registered devices and the keyboard, error and lock queues into requestInput.
 * All waiting and signalling goes through the lock object.
 */
public class DeviceManager extends BasicManager implements IDeviceManager {
	// Predefined device names.
	
	public static final String KEYBOARD = "Keyboard";
	public static final String ERROR = "Error";
	
	// A FIFO queue for input devices.
	
	public class InputQueue implements IInpDeviceEx {
		private String sourceName;
		private boolean canClear;
		private Fifo fifo = new Fifo();
		
		public InputQueue(String sourceName, boolean canClear) {
			this.sourceName = sourceName;
			this.canClear = canClear;
		}

		public String sourceName() {
			return sourceName;
		}
		
		public Object getInput() throws EmptyFifoException {
			return fifo.pop();
		}
		
		public void setEnabled(boolean enabled) {
		}
		
		public void clearAhead() {
			if (canClear)
				fifo.removeAllElements();
		}

		public long inputTimestamp() {

			// Look at the first element in the queue to work out
			// when it was queued. If the queue is empty, return -1.
			
			try {
				// peek leaves the element queued, so getInput still returns it later. Only
				// IInputTimestamp and KeyEvent carry a time. Anything else, or an empty queue,
				// gives -1, which requestInput treats as having no timestamp.
				Object head = fifo.peek();
				
				if (head instanceof IInputTimestamp)
					return ((IInputTimestamp) head).inputTimestamp();
					
				else if (!(head instanceof KeyEvent))
					return -1;
					
				return ((KeyEvent) head).getWhen();
				
			} catch (EmptyFifoException e) {
				return -1;
			}
		}
	}

	// Input queues for the keyboard and errors.
	// The error queue is used for application errors and suchlike.
	
	private InputQueue keyboardQueue = new InputQueue(KEYBOARD, true);
	private InputQueue errorQueue = new InputQueue(ERROR, false);
	
	// deviceHash is a hashtable for finding devices by name.
	// namesHash is a hashtable for finding devices by request string.
	// allDevices is a vector containing all devices.
	
	private Hashtable deviceHash = new Hashtable();
	private Hashtable namesHash = new Hashtable();
	private Vector allDevices = new Vector();

	private Object listener;

	// Key listeners - notified immediately of any queued keystroke:
	
	private Vector keyListeners = new Vector();

	// Data listeners - notified of data events:
	
	private Vector deviceDataListeners = new Vector();

	// Registered devices by source name.
	
	private Hashtable devices = new Hashtable();

	private Hashtable sources = new Hashtable();

	// The object to lock on for all queue access. This object is signalled by tellListener() and taggedInputImpl().
	
	private Fifo lock = new Fifo();
	
	// Previously selected devices.
	
	private Vector prevSources;
	
	// True if the component is terminated.
	
	private boolean terminated;
	
	/**
	 * The error queue is left out of allDevices, so getInputQueues(null) never includes it. Errors
	 * reach requestInput only through includeErrors.
	 */
	public DeviceManager() {

		// Register the keyboard and error queues; only the keyboard queue is listed among all devices.
		
		deviceHash.put(keyboardQueue.sourceName(), keyboardQueue);
		allDevices.addElement(keyboardQueue);
		deviceHash.put(errorQueue.sourceName(), errorQueue);
	}
	
	/**
	 * Setting terminated first stops queueError and queueInput from adding more. Acking everything
	 * left on the lock queue releases threads blocked in waitForAck. The loop ends only when pop
	 * throws EmptyFifoException.
	 */
	public void terminate() {
		terminated = true;

		// Acknowledge any waiting tagged events.
		
		try {
			while (true) {
				Object input = lock.pop();
			
				if (input instanceof ITaggedInput)
					((ITaggedInput) input).ack();
			}
		} catch (EmptyFifoException e) {
		}
	}

	public void registerDevice(IInpDevice device) {
		registerDeviceImpl(device);
		deviceHash.put(device.sourceName(), device);
		allDevices.addElement(device);

		// Add the device to any cached vectors whose request string
		// names it, otherwise getInputQueues will return an obsolete
		// vector (i.e. with a device missing).
		
		Enumeration keys = namesHash.keys();
		
		while (keys.hasMoreElements()) {
			String s = (String) keys.nextElement();
			
			if (("," + s + ",").indexOf("," + device.sourceName() + ",") >= 0) {
				Vector vect = (Vector) namesHash.get(s);
				vect.addElement(device);
			}
		}
	}

	public void unregisterDevice(IInpDevice device) {
		unregisterDeviceImpl(device);
		deviceHash.remove(device.sourceName());
		allDevices.removeElement(device);
	
		// Remove the device from any vectors in the namesHash table.
	
		Enumeration vectors = namesHash.elements();
	
		while (vectors.hasMoreElements()) {
			Vector vect = (Vector) vectors.nextElement();
			vect.removeElement(device);
		}
	}
	
	/**
	 * The names are joined into the cache key, e.g. Keyboard and Error give "Keyboard,Error".
	 * Unregistered names are skipped. Duplicates collapse in the hashtable, so vector order
	 * follows the hashtable, not the request. An empty enumeration leaves s null and returns a
	 * fresh, uncached empty vector.
	 */
	public Vector getInputQueues(Enumeration names) {
		StringBuffer sb = new StringBuffer();
		String s = null;
		Vector v = null;
	
		// Gather device names into one string and find queues:
		
		Hashtable h = new Hashtable();
		
		while (names.hasMoreElements()) {
			s = (String) names.nextElement();
			sb.append(",");
			sb.append(s);
	
			Object o = deviceHash.get(s);
	
			if (o != null)
				h.put(s, o);
		}
	
		if (sb.length() > 0) {
			// substring(1) drops the comma added before the first name.
			s = sb.toString().substring(1);
			v = (Vector) namesHash.get(s);
		}
	
		if (v == null) {
	
			// Create a vector for the new queue.
	
			v = new Vector();
	
			if (s != null) {
	
				// Put the vector in the hashtable so it can be returned
				// directly next time. Note that if no devices could be
				// found the vector will remain empty.
	
				Enumeration e = h.elements();
	
				while (e.hasMoreElements())
					v.addElement(e.nextElement());
	
				namesHash.put(s, v);
			}
		}
	
		return v;
	}
	
	/**
	 * Null returns the live allDevices vector, so callers see later registrations. Otherwise a
	 * vector not already in namesHash is built from the comma-separated tokens, with unknown names
	 * skipped, and returned without being stored.
	 */
	public Vector getInputQueues(String names) {
	
		if (names == null)
			return allDevices;
	
		Vector v = (Vector) namesHash.get(names);
	
		if (v == null) {
	
			// Create a vector for the new queue.
	
			v = new Vector();
			StringTokenizer st = new StringTokenizer(names, ",");
			
			while (st.hasMoreTokens())
				{
				Object o = deviceHash.get(st.nextToken());
	
				if (o != null)
					v.addElement(o);
				}
		}
	
		return v;
		}
	
	public IInpDevice getErrorInputQueue() {
		return errorQueue;
		}
	
	public void tellListener() {
		tellListenerImpl();
	}
	
	/**
	 * keyPressed is called with null here, so key listeners must accept a null event. The waiting
	 * requestInput is signalled before listeners run.
	 */
	public void queueKeyInput(IInput keyInput) {
		keyboardQueue.fifo.push(keyInput);
		tellListener();

		// Notify key listeners of the keystroke.
		
		Enumeration listeners = keyListeners.elements();
		
		while (listeners.hasMoreElements()) {
			KeyListener listener = (KeyListener) listeners.nextElement();
			listener.keyPressed(null);
		}
	}
	
	public void queueKeyEvent(KeyEvent keyEvent) {
		keyboardQueue.fifo.push(keyEvent);
		tellListener();

		// Notify key listeners of the keystroke.
		
		Enumeration listeners = keyListeners.elements();
		
		while (listeners.hasMoreElements()) {
			KeyListener listener = (KeyListener) listeners.nextElement();
			listener.keyPressed(keyEvent);
		}
	}
	
	/**
	 * Only a DeviceException can block the caller, and only when waitForClear is set.
	 */
	public void queueError(PosException except, boolean waitForClear) {
		
		if (terminated)
			return;
		
		errorQueue.fifo.push(except);
		tellListener();
	
		if (waitForClear && except instanceof DeviceException)
			((DeviceException) except).waitForClear();
	}
	
	/**
	 * A tagged input blocks the caller until requestInput or terminate acks it. Untagged input
	 * returns at once.
	 */
	public void queueInput(IInput input) {
		if (terminated)
			return;
		
		taggedInputImpl(input);
		
		if (input instanceof ITaggedInput)
			((ITaggedInput) input).waitForAck();
	}
	
	public void clearAhead(String sources) {
		Enumeration queues = getInputQueues(sources).elements();
	
		while (queues.hasMoreElements())
			((IInpDevice) queues.nextElement()).clearAhead();
	}
	
	public void dataOccurred(DataEvent e) {

		// Notify device data listeners of the data.
		
		Enumeration listeners = deviceDataListeners.elements();
		
		while (listeners.hasMoreElements())
			((DataListener) listeners.nextElement()).dataOccurred(e);
	}
		
	public void selectDevices(Vector sources) {
		selectDevicesImpl(sources);
	}
	
	public Object requestInput(Vector sources, Picture picture, boolean includeErrors) {
		return requestInputImpl(sources, picture, includeErrors);
	}

	public void addKeyListener(KeyListener l) {
		keyListeners.addElement(l);
	}

	public void removeKeyListener(KeyListener l) {
		keyListeners.removeElement(l);
	}
	
	public void addDataListener(DataListener l) {
		deviceDataListeners.addElement(l);
	}

	public void removeDataListener(DataListener l) {
		deviceDataListeners.removeElement(l);
	}
	
	private void registerDeviceImpl(IInpDevice device) {
		devices.put(device.sourceName(), device);
	}

	private void unregisterDeviceImpl(IInpDevice device) {
		devices.remove(device.sourceName());
	}

	/**
	 * notify wakes a single waiter. requestInput also re-polls every second, so a missed signal
	 * costs at most about a second.
	 */
	private void tellListenerImpl() {
		synchronized(lock) {
			lock.notify();
		}
	}
	
	private void taggedInputImpl(IInput input) {
		synchronized (lock) {
			lock.push(input);
			lock.notify();
		}
	}
	
	private void selectDevicesImpl(Vector devices) {

		// A null device list pushes a dummy input so that
		// requestInput() wakes up and returns immediately.
		
		if (devices == null) {
			synchronized (lock) {
				// The dummy goes on the lock queue, which requestInput takes ahead of any device
				// queue.
				lock.push(new Input("Dummy", "", true, false));
				lock.notify();
			}
			
		// Select the input devices listed in the devices parameter:
		
		} else
			enable(devices);
	}

	/**
	 * Holds the lock for the whole wait, and lock.wait releases it so producers can push and
	 * notify. Each pass tries, in order: errors (when includeErrors), the test input file (when
	 * not waiting for a .Loaded event), the lock queue, the device with the earliest positive
	 * timestamp, then the first non-empty source.
	 */
	private Object requestInputImpl(Vector sources, Picture picture, boolean includeErrors) {

		// Wait for an input event to occur.
	
		synchronized (lock) {
			Object result = null;

			// Note: a <type>.Loaded input read from the input file makes
			// us wait for that same event from the devices. Other events
			// received meanwhile are acknowledged and dropped, and other
			// .Loaded events are moved to the back of the queue.
			
			String waitingFor = null;
			ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(this);
			
			while (true) {
				result = null;
		
				// first look for an error submission from some source, event is created as an object referencing an exception
				
				if (includeErrors) {
					try {
						result = errorQueue.getInput();
						break;
					} catch (EmptyFifoException e) {
						// no error waiting, carry on looking for other input
			}
				}

				// Read from the input file if we are not waiting for
				// a specific event.

				if (waitingFor == null) {
					
					// Give the prompt to testInputManager
					
					testInputManager.setPrompt(DataManagerFactory.findDataManager(this).getRootData().getSystemData().getPrompt());
					
					result = testInputManager.readInputFile(sources, picture);
					
					if (result instanceof IInput) {
						String s = ((IInput) result).sourceName();
							if (s.endsWith(".Loaded")) {

								// Wait for the matching event from the devices.
								
								waitingFor = s;
								continue;
							}
					}
					
					if (result != null)
						break; // input read from the file
				}

				// Prefer inputs pushed onto the lock queue, then the
				// selected device queues.
				
				try {
					// The picture is attached only when one is given.
					result = lock.pop();
					
					// Pass the picture to the tagged input.
					
					if (result instanceof ITaggedInput && picture != null)
						((ITaggedInput) result).setPicture(picture);
	
				} catch (EmptyFifoException e) {
					
					// Search for the earliest input timestamp.

					IInpDevice first = null;
					long earliest = -1;
					
					Enumeration enumSources = sources.elements();
					
					while (enumSources.hasMoreElements()) {
						Object inp = enumSources.nextElement();
						
						if (inp instanceof IInpDeviceEx) {
							long t = ((IInpDeviceEx) inp).inputTimestamp();
							
							// Only t > 0 counts, so -1 never wins. On equal timestamps the source
							// earlier in the vector is kept.
							if (t > 0 && (earliest < 0 || t < earliest)) {
								first = (IInpDevice) inp;
								earliest = t;
							}
						}
					}
					
					// Receive input from the device with the earliest timestamp.
					
					if (first != null) {
						result = first.getInput();
					
					} else {

						// If no timestamps are available then
						// try each source in turn.

						enumSources = sources.elements();

						// Sources without timestamps are reached only here. The loop stops at the
						// first one that yields input.
						while (result == null && enumSources.hasMoreElements()) {
							try {
								result = ((IInpDevice) enumSources.nextElement()).getInput();
				
							} catch (EmptyFifoException ex) {
							}
						}
					}
				}

				if (result == null) {
					try {
						// The timeout re-polls device queues and the input file even without a
						// notify.
						lock.wait(1000); // Keep looping back around with a timeout
				
					} catch (InterruptedException e) {
					}
					
					continue;
				}

				// Accept the event unless it is not the one being waited for.

				if (waitingFor == null || (result instanceof IInput && ((IInput) result).sourceName().equals(waitingFor))) {
					// drop this event while input is locked
					if (DataManagerFactory.findDataManager(this).getRootData().getSystemData().isInputLocked()) {
						if (result instanceof ITaggedInput)
							((ITaggedInput) result).ack();
						continue;
					}
					// Clearing waitingFor lets the next pass read the input file again.
					waitingFor = null; // we found the waited-for response
					break;
				}

				// Acknowledge events we don't want and push other
				// <type>.Loaded events to the back of the queue.

				if (result instanceof ITaggedInput)
					((ITaggedInput) result).ack();

				// Unwanted events are already acked here. A .Loaded event is re-pushed after a 100
				// ms wait, which releases the lock, so other events can be queued ahead of it.
				String s = result instanceof IInput ? ((IInput) result).sourceName() : "";
				
				if (s.endsWith(".Loaded")) {
					
					try { lock.wait(100); }
					catch (InterruptedException e) {}

					taggedInputImpl((IInput) result); // move it to the back of the queue
				}
			} // endwhile(true)
			
			// Pass the input event to the test input manager.

			if (result instanceof IInput)
				testInputManager.realInput((IInput) result);
			
			// Return the specified input event.
			
			return result;
		}
	}

	/**
	 * New sources are enabled before old ones are disabled, and only sources absent from the new
	 * set are disabled, so a device in both stays enabled throughout. The caller's vector is kept
	 * by reference.
	 */
	private void enable(Vector sources) {
		
		// Enable all specified sources and disable missing previous sources.
		
		if (sources != null) {
			Enumeration enumSources = sources.elements();

			while (enumSources.hasMoreElements()) {
				IInpDevice inpDevice = (IInpDevice) enumSources.nextElement();
				inpDevice.setEnabled(true);
			}
		}
		
		// Disable all sources which were previously on.
		
		if (prevSources != null) {
			Enumeration enumSources = prevSources.elements();

			while (enumSources.hasMoreElements()) {
				IInpDevice inpDevice = (IInpDevice) enumSources.nextElement();
				
				if (sources == null || !sources.contains(inpDevice))
					inpDevice.setEnabled(false);
			}
		}
		
		// Save this set for next time.
		
		prevSources = sources;
	}

	/**
	 * Returns the stored vector itself, or null before any selection.
	 */
	public Vector getSelectedDevices() {
		return prevSources;
	}
}

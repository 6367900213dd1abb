/*
 * Presents a JavaPOS keyboard service that shares one real POSKeyboard, opened by name, between
 * JavaPOS clients and an internal IKeyboardHandler. connect and disconnect reference-count the
 * real device: the first connect opens, claims and enables it and registers this object as its
 * listener, and the last disconnect undoes that. Each key goes first to the handler, which may
 * consume it. Otherwise it reaches the client callbacks, subject to the wrapper's own open,
 * claimed, enabled, freeze and data-event flags, and is queued while held back and replayed by
 * dequeueEvents. Claim, release and the enable flags change only local state, while other
 * properties forward to the real keyboard.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.util.Vector;

import jpos.JposException;
import jpos.POSKeyboard;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.EventCallbacks;
import jpos.services.POSKeyboardService16;

import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.iface2.IJMXManager;

public class POSKeyboardWrapper
	implements POSKeyboardService16, DataListener,
	DirectIOListener, ErrorListener, StatusUpdateListener

{
	/**
	 * Name passed to the real POSKeyboard open on the first connect.
	 */
	private String realPOSKeyboardName;
	/**
	 * Null until the first connect, and the forwarding getters below rely on it being set.
	 */
	private POSKeyboard realPOSKeyboard;
	private EventCallbacks callbacks;
	private boolean open;
	private boolean claimed;
	private boolean deviceEnabled;
	private boolean dataEventEnabled;
	private boolean freezeEvents;
	private boolean autoDisable;
	private int posKeyData;
	private int posKeyEventType;
	/**
	 * Holds QueuedDataEvent, DirectIOEvent and StatusUpdateEvent objects while delivery is held
	 * back; error events are never stored here.
	 */
	private Vector queuedEvents = new Vector();
	/**
	 * The queuedEvents reference is replaced in dequeueEvents, so a separate fixed object guards
	 * both the additions and that swap.
	 */
	private final Object queueLock = new Object();

	/**
	 * Count of connect calls not yet matched by disconnect; the real device is open only while
	 * this is above zero.
	 */
	private int openCount;
	/**
	 * Sees every key before any client does, and a true result from processPOSKeyEvent consumes
	 * the key.
	 */
	public IKeyboardHandler handler;

	public POSKeyboardWrapper(String realPOSKeyboardName)
	{
		this.realPOSKeyboardName = realPOSKeyboardName;
	}

	public int getDeviceServiceVersion()
	{
		// Version in the JavaPOS major*1000000 + minor*1000 + build form, here 1.6.1, matching the
		// ScaleService16-era interfaces.
		return 1006001;
	}

	/**
	 * Counts as one connect with no handler, so the real keyboard stays open while either a client
	 * or a handler is attached; every client flag starts false and leftover queued events are
	 * dropped.
	 */
	public void open(String logicalName, EventCallbacks cb)
		throws JposException
	{
		this.callbacks = cb;

		connect(null);

		open = true;
		claimed = false;
		deviceEnabled = false;
		dataEventEnabled = false;
		freezeEvents = false;
		autoDisable = false;
		queuedEvents.removeAllElements();
	}

	/**
	 * Passing null to disconnect leaves any attached handler in place and only gives up this
	 * client's share of openCount.
	 */
	public void close()
		throws JposException
	{
		callbacks = null;

		deviceEnabled = false;
		claimed = false;
		open = false;

		disconnect(null);
	}

	/**
	 * A null handler keeps the current one, so a client open never detaches the handler.
	 */
	public synchronized void connect(IKeyboardHandler handler) throws JposException
	{
		if( handler != null )
		{
			this.handler = handler;
		}

		// Post-increment means only the call raising the count from 0 to 1 opens the device; for
		// example, with a handler connected (count 1), a client open makes it 2 and skips this
		// block.
		if( this.openCount++ == 0 )
		{
			// open the real keyboard
			realPOSKeyboard = new POSKeyboard();
			// Records whether the catch must unhook and close, because a failed open leaves
			// nothing to close.
			boolean opened = false;

			try
			{
				realPOSKeyboard.open(realPOSKeyboardName);
				opened = true;

				realPOSKeyboard.addDataListener(this);
				realPOSKeyboard.addDirectIOListener(this);
				realPOSKeyboard.addErrorListener(this);
				realPOSKeyboard.addStatusUpdateListener(this);

				// Waits up to 1000 ms for exclusive access, and the real claim is held until the
				// last disconnect whatever clients do with claim and release.
				realPOSKeyboard.claim(1000);

				realPOSKeyboard.setDeviceEnabled(true);
				realPOSKeyboard.setDataEventEnabled(true);
			}
			catch(JposException ex)
			{
				// Undoes the increment so a later connect retries the open from scratch.
				this.openCount--;
				if( opened )
				{
					realPOSKeyboard.removeDataListener(this);
					realPOSKeyboard.removeDirectIOListener(this);
					realPOSKeyboard.removeErrorListener(this);
					realPOSKeyboard.removeStatusUpdateListener(this);
					try
					{
						realPOSKeyboard.close();
					}
					catch(JposException ignored)
					{
					}
				}
				throw ex;
			}
		}

		// Runs on every connect, not only the first, so each call registers a fresh manager
		// object.
		IJMXManager jmxManager = JMXManagerFactory.findJMXManager(InstanceThread.currentInstance());

		jmxManager.register(new PosKeyboardWrapperManager());
	}

	/**
	 * The handler is cleared only when the caller passes the identical object, and the call that
	 * brings openCount to zero disables, releases, unhooks and closes the real device in that
	 * order.
	 */
	public synchronized void disconnect(KeyboardHandler handler) throws JposException
	{
		if( this.handler == handler )
		{
			this.handler = null;
		}

		if( --this.openCount == 0 )
		{
			realPOSKeyboard.setDataEventEnabled(false);
			realPOSKeyboard.setDeviceEnabled(false);
			realPOSKeyboard.release();

			realPOSKeyboard.removeDataListener(this);
			realPOSKeyboard.removeDirectIOListener(this);
			realPOSKeyboard.removeErrorListener(this);
			realPOSKeyboard.removeStatusUpdateListener(this);

			realPOSKeyboard.close();
		}
	}

	public boolean getCapKeyUp()
		throws JposException
	{
		return realPOSKeyboard.getCapKeyUp();
	}

	public int getCapPowerReporting()
		throws JposException
	{
		return realPOSKeyboard.getCapPowerReporting();
	}

	public boolean getAutoDisable()
		throws JposException
	{
		return autoDisable;
	}

	public void setAutoDisable(boolean autoDisable)
		throws JposException
	{
		this.autoDisable = autoDisable;
	}

	public String getCheckHealthText()
		throws JposException
	{
		return realPOSKeyboard.getCheckHealthText();
	}

	public boolean getClaimed()
		throws JposException
	{
		return claimed;
	}

	public boolean getDataEventEnabled()
		throws JposException
	{
		return dataEventEnabled;
	}

	/**
	 * Turning data events on replays anything queued while they were off.
	 */
	public void setDataEventEnabled(boolean dataEventEnabled)
		throws JposException
	{
		this.dataEventEnabled = dataEventEnabled;
		if (dataEventEnabled)
			dequeueEvents();
	}

	/**
	 * Counts every queued object, including direct IO and status events, not just keys.
	 */
	public int getDataCount()
		throws JposException
	{
		return queuedEvents.size();
	}

	public boolean getDeviceEnabled()
		throws JposException
	{
		return deviceEnabled;
	}

	/**
	 * Only the local flag changes, since the real keyboard stays enabled from connect; keys
	 * arriving while this is false are dropped rather than queued.
	 */
	public void setDeviceEnabled(boolean deviceEnabled)
		throws JposException
	{
		this.deviceEnabled = deviceEnabled;
	}

	public String getDeviceServiceDescription()
		throws JposException
	{
		return realPOSKeyboard.getDeviceServiceDescription();
	}

	public int getEventTypes()
		throws JposException
	{
		return realPOSKeyboard.getEventTypes();
	}

	public void setEventTypes(int eventTypes)
		throws JposException
	{
		realPOSKeyboard.setEventTypes(eventTypes);
	}

	public boolean getFreezeEvents()
		throws JposException
	{
		return freezeEvents;
	}

	/**
	 * Unfreezing replays the queue, and each replayed event passes the same checks again, so
	 * anything still blocked is queued anew.
	 */
	public void setFreezeEvents(boolean freezeEvents)
		throws JposException
	{
		this.freezeEvents = freezeEvents;
		if (!freezeEvents)
			dequeueEvents();
	}

	public String getPhysicalDeviceDescription()
		throws JposException
	{
		return realPOSKeyboard.getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName()
		throws JposException
	{
		return realPOSKeyboard.getPhysicalDeviceName();
	}

	/**
	 * Values of the last key actually fired to the client, not the real device's current ones.
	 */
	public int getPOSKeyData()
		throws JposException
	{
		return posKeyData;
	}

	public int getPOSKeyEventType()
		throws JposException
	{
		return posKeyEventType;
	}

	public int getPowerNotify()
		throws JposException
	{
		return realPOSKeyboard.getPowerNotify();
	}

	public void setPowerNotify(int powerNotify)
		throws JposException
	{
		realPOSKeyboard.setPowerNotify(powerNotify);
	}

	public int getPowerState()
		throws JposException
	{
		return realPOSKeyboard.getPowerState();
	}

	public int getState()
		throws JposException
	{
		return realPOSKeyboard.getState();
	}

	/**
	 * The real device was already claimed in connect, so this only opens the gate for client
	 * events, and timeout is unused.
	 */
	public void claim(int timeout)
		throws JposException
	{
		claimed = true;
	}

	public void release()
		throws JposException
	{
		claimed = false;
	}

	public void clearInput()
		throws JposException
	{
		realPOSKeyboard.clearInput();
	}

	public void checkHealth(int level)
		throws JposException
	{
		realPOSKeyboard.checkHealth(level);
	}

	public void directIO(int command, int[] data, Object object)
		throws JposException
	{
		realPOSKeyboard.directIO(command, data, object);
	}

	/**
	 * Reads the key data from the real device during its own event delivery; if that read fails
	 * the key is lost, but data events are re-enabled so later keys still arrive.
	 */
	public void dataOccurred(DataEvent e)
	{
		try
		{
			dataOccurred(e, realPOSKeyboard.getPOSKeyData(),
				realPOSKeyboard.getPOSKeyEventType());
		}
		catch(JposException ex)
		{
			try
			{
				realPOSKeyboard.setDataEventEnabled(true);
			}
			catch(JposException ex2)
			{
			}
		}
	}

	/**
	 * Re-enables the real device first because JavaPOS turns DataEventEnabled off after each
	 * delivered data event, and without this only one key would ever arrive.
	 */
	private void dataOccurred(DataEvent e, int data, int eventType)
	{
		try
		{
			realPOSKeyboard.setDataEventEnabled(true);
		}
		catch(JposException ex)
		{
		}

		// The handler sees keys even when no client has opened or claimed the wrapper.
		if( handler != null && handler.processPOSKeyEvent(data, eventType) )
		{
			return;
		}

		// Keys arriving while closed, unclaimed or disabled are discarded, not queued.
		if (!open || !claimed || !deviceEnabled)
			return;
		else if (freezeEvents || !dataEventEnabled)
		{
			synchronized (queueLock)
			{
				queuedEvents.addElement(new QueuedDataEvent(e, data, eventType));
			}
		}
		else if (callbacks != null)
		{
			// Local AutoDisable: the first delivered key turns the wrapper off, so later keys are
			// discarded until the client enables it again.
			if (autoDisable)
				deviceEnabled = false;
			// Set before firing so the client's listener can read this key through getPOSKeyData
			// and getPOSKeyEventType.
			posKeyData = data;
			posKeyEventType = eventType;
			callbacks.fireDataEvent(e);
		}
	}

	public void directIOOccurred(DirectIOEvent e)
	{
		if (!open || !claimed || !deviceEnabled)
			return;
		else if (freezeEvents)
		{
			synchronized (queueLock)
			{
				queuedEvents.addElement(e);
			}
		}
		else if (callbacks != null)
			callbacks.fireDirectIOEvent(e);
	}

	public void errorOccurred(ErrorEvent e)
	{
		if (!open || !claimed || !deviceEnabled)
			return;
		else if (freezeEvents || !dataEventEnabled)
			;
		else if (callbacks != null)
			callbacks.fireErrorEvent(e);
	}

	public void statusUpdateOccurred(StatusUpdateEvent e)
	{
		if (!open || !claimed || !deviceEnabled)
			return;
		else if (freezeEvents)
		{
			synchronized (queueLock)
			{
				queuedEvents.addElement(e);
			}
		}
		else if (callbacks != null)
			callbacks.fireStatusUpdateEvent(e);
	}

	public void deleteInstance()
	{
	}

	/**
	 * Swaps in an empty queue under the lock and replays outside it, so events queued again during
	 * replay go to the new vector rather than the one being walked; arrival order is kept.
	 */
	private void dequeueEvents()
	{
		Vector v;
		int i;
		Object obj;
		QueuedDataEvent q;

		synchronized (queueLock)
		{
			v = queuedEvents;
			queuedEvents = new Vector();
		}
		for (i = 0; i < v.size(); ++i)
		{
			obj = v.elementAt(i);
			if (obj instanceof QueuedDataEvent)
			{
				q = (QueuedDataEvent) obj;
				dataOccurred(q.event, q.data, q.eventType);
			}
			else if (obj instanceof DirectIOEvent)
				directIOOccurred((DirectIOEvent) obj);
			else if (obj instanceof ErrorEvent)
				errorOccurred((ErrorEvent) obj);
			else if (obj instanceof StatusUpdateEvent)
				statusUpdateOccurred((StatusUpdateEvent) obj);
		}
	}

	/**
	 * Keeps the key values captured at arrival, because the real device's getPOSKeyData will have
	 * moved on by replay time.
	 */
	static class QueuedDataEvent
	{
		DataEvent event;
		int data;
		int eventType;

		QueuedDataEvent(DataEvent event, int data, int eventType)
		{
			this.event = event;
			this.data = data;
			this.eventType = eventType;
		}
	}

	/**
	 * JMX object named POSKeyboardWrapper; initialized is per instance, and connect creates a new
	 * instance on every call.
	 */
	public class PosKeyboardWrapperManager implements PosKeyboardWrapperManagerMBean, IJMXManager.NamedObject
	{
		public boolean initialized = false;

		public String getName()
		{
			return "POSKeyboardWrapper";
		}

		public void zero()
		{
			if (handler != null && !initialized)
			{
				// Sends a key-down (1) then key-up (2) of code 59 through the handler, at most
				// once per manager and only while a handler is attached.
				int zeroKeyCode = 59;
				handler.processPOSKeyEvent(zeroKeyCode, 1);
				handler.processPOSKeyEvent(zeroKeyCode, 2);

				initialized = true;
			}
		}
	}

	public static interface PosKeyboardWrapperManagerMBean
	{
		void zero();
	}
}

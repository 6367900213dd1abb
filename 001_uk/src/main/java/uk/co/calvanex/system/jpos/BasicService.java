/*
 * Shared JavaPOS state for the device services (claim, enable, freeze, data event enable), plus an
 * event queue that subclasses feed through queueDataEvent, queueErrorEvent and
 * queueStatusUpdateEvent. Events go straight to the callbacks given to open when data events are
 * enabled and not frozen. Otherwise they wait in three vectors until setDataEventEnabled(true),
 * setFreezeEvents(false) or clearInput calls dispatchAllEvents. Each delivered data event turns
 * dataEventEnabled off, so the application must re-enable it to get the next one. Subclasses
 * supply the prefix for text lookups, a version, and whether claiming is required.
 */
package uk.co.calvanex.system.jpos;

import java.awt.Dialog;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;

public abstract class BasicService implements JposServiceInstanceFactory, JposServiceInstance, JposConst
{
	private boolean autoDisable = false;
	private String checkHealthText = "";
	private boolean dataEventEnabled = false;
	private boolean claimed = false;
	private boolean deviceEnabled = false;
	private boolean freezeEvents = false;
	private int state = JPOS_S_IDLE;
	private EventCallbacks cb;
	private Vector queuedDataEvents = new Vector();
	private Vector queuedErrorEvents = new Vector();
	private Vector queuedStatusUpdateEvents = new Vector();
	/**
	 * True while any data or error event is held back; status updates queue behind it so they
	 * never overtake earlier input.
	 */
	private boolean queuedDataOrError = false;
	private ResourceBundle resources;
	/**
	 * Set once the factory has handed out this object itself.
	 */
	private boolean used;

	protected Dialog healthDialog;
	protected JposEntry configEntry;

	/**
	 * Loads the bundle named Strings in the concrete subclass's package; ResourceBundle.getBundle
	 * throws if there is none.
	 */
	public BasicService()
	{
		String s = getClass().getName();
		s = s.substring(0, s.lastIndexOf('.') + 1);
		resources = ResourceBundle.getBundle(s + "Strings");
	}

	// JposServiceInstanceFactory
	
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException
	{
		// The first call returns this object with the config entry attached. Later calls build a
		// fresh instance through the no-argument constructor, and that instance gets no config
		// entry.
		if(used)
		{
			try
			{
				return (BasicService)getClass().newInstance();
			}
			catch(Exception e)
			{
				throw new JposException(JPOS_E_FAILURE, e.toString(), e);
			}
		}
		else
		{
			BasicService ret = this;

			used = true;
			ret.configEntry = entry;
			return ret;
		}
	}

	public void deleteInstance(){}

	// JposServiceInstance
	
	public boolean getAutoDisable()
	{
		return autoDisable;
	}

	public void setAutoDisable(boolean autoDisable)
	{
		this.autoDisable = autoDisable;
	}

	public String getCheckHealthText()
	{
		return checkHealthText;
	}

	protected void setCheckHealthText(String checkHealthText)
	{
		this.checkHealthText = checkHealthText;
	}

	public boolean getClaimed()
	{
		return claimed;
	}

	public int getDataCount()
	{
		return queuedDataEvents.size();
	}

	public boolean getDataEventEnabled()
	{
		return dataEventEnabled;
	}

	public void setDataEventEnabled(boolean dataEventEnabled)
	{
		this.dataEventEnabled = dataEventEnabled;
		if(dataEventEnabled)
			dispatchAllEvents();
	}

	public boolean getDeviceEnabled()
	{
		return deviceEnabled;
	}

	public void setDeviceEnabled(boolean deviceEnabled)
	{
		this.deviceEnabled = deviceEnabled;
	}

	public String getDeviceServiceDescription()
	{
		return translate(deviceName() + "." + "Service.Description");
	}

	public int getDeviceServiceVersion()
	{
		// Packs major 1, minor 4 and the subclass version as build number: deviceVersion 1 gives
		// 1004001.
		return 1000000 + 4000 + (deviceVersion() % 1000);
	}

	public boolean getFreezeEvents()
	{
		return freezeEvents;
	}

	public void setFreezeEvents(boolean freezeEvents)
	{
		this.freezeEvents = freezeEvents;
		if(!freezeEvents)
			dispatchAllEvents();
	}

	public String getPhysicalDeviceDescription()
	{
		return translate(deviceName() + "." + "Physical.Description");
	}

	public String getPhysicalDeviceName()
	{
		return translate(deviceName() + "." + "Physical.Name");
	}

	public int getState()
	{
		return state;
	}

	public void checkHealth(int level) throws JposException
	{
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public synchronized void claim(int timeout) throws JposException
	{
		try
		{
			// Waits once for release() to notify, with no limit for -1. An interrupt ends the claim
			// with a failure.
			if(claimed)
			{
				if(timeout == -1)
					wait();
				else
					wait(timeout);
			}
		}
		catch(InterruptedException e)
		{
			Thread.currentThread().interrupt();
			throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
		// If the port is still claimed after the single wait, whether the wait timed out or
		// another claimer took the notify, a timeout error results.
		if(claimed)
			throw new JposException(JPOS_E_TIMEOUT);
		claimed = true;
	}

	/**
	 * Drops queued data and error events but keeps status updates, which the final dispatch then
	 * delivers because nothing holds them back any more.
	 */
	public synchronized void clearInput() throws JposException
	{
		checkAccess();
		queuedDataEvents.removeAllElements();
		queuedErrorEvents.removeAllElements();
		state = JPOS_S_IDLE;
		queuedDataOrError = false;
		dispatchAllEvents();
	}

	public void close() throws JposException
	{
		if(deviceEnabled)
			setDeviceEnabled(false);
		if(claimed)
			release();
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public void open(String logicalName, EventCallbacks cb) throws JposException
	{
		this.cb = cb;
	}

	public synchronized void release() throws JposException
	{
		if(!claimed)
			throw new JposException(JPOS_E_ILLEGAL);
		claimed = false;
		// Wakes one thread waiting in claim.
		notify();
	}

	// POS Power Reporting
	
	public int getCapPowerReporting()
	{
		return JPOS_PR_NONE;
	}

	public int getPowerNotify()
	{
		return JPOS_PN_DISABLED;
	}

	public void setPowerNotify(int powerNotify) throws JposException
	{
		if(powerNotify != JPOS_PN_DISABLED)
			throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getPowerState()
	{
		return JPOS_PS_UNKNOWN;
	}
	
	protected abstract String deviceName();
	protected abstract int deviceVersion();
	protected abstract boolean isExclusive();

	/**
	 * A missing key falls back to the key itself, so callers always get a string.
	 */
	protected String translate(String key)
	{
		try
		{
			return resources.getString(key);
		}
		catch(MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * A claim is demanded only when isExclusive is true; being enabled is always required.
	 */
	protected void checkAccess() throws JposException
	{
		if(!claimed && isExclusive())
			throw new JposException(JPOS_E_NOTCLAIMED);
		if(!deviceEnabled)
			throw new JposException(JPOS_E_DISABLED);
	}
	
	/**
	 * Uses the callbacks stored by open, so it cannot be called before open.
	 */
	public Object getEventSource()
	{
		return cb.getEventSource();
	}

	/**
	 * Events arriving while disabled are dropped. With autoDisable the first data event disables
	 * the device, so later ones are dropped until it is enabled again.
	 */
	public synchronized void queueDataEvent(DispatchedDataEvent event)
	{
		if(!deviceEnabled)
			return;
		if(autoDisable)
			setDeviceEnabled(false);
		if(dataEventEnabled && !freezeEvents)
			dispatchDataEvent(event);
		else
		{
			queuedDataEvents.addElement(event);
			queuedDataOrError = true;
		}
	}

	public synchronized void queueErrorEvent(DispatchedErrorEvent event)
	{
		if(!deviceEnabled)
			return;
		// The error state is set before dispatch; dispatchErrorEvent may reset it to idle.
		state = JPOS_S_ERROR;
		if(dataEventEnabled && !freezeEvents)
			dispatchErrorEvent(event);
		else
		{
			queuedErrorEvents.addElement(event);
			queuedDataOrError = true;
		}
	}

	public synchronized void queueStatusUpdateEvent(StatusUpdateEvent event)
	{
		if(!deviceEnabled)
			return;
		// Status updates go out at once only when no data or error is pending and events are not
		// frozen.
		if(!queuedDataOrError && !freezeEvents)
			dispatchStatusUpdateEvent(event);
		else
			queuedStatusUpdateEvents.addElement(event);
	}

	private synchronized void dispatchAllEvents()
	{
		// && binds tighter than ||, so this returns when frozen, or when data events are off while
		// data or an error is pending.
		if(!dataEventEnabled && queuedDataOrError || freezeEvents)
			return;

		int i;

		// Errors go first, then one data event, then status updates once no data is left. If the
		// state is still error after queued events were delivered, one extra failure event follows.
		for(i=0;i<queuedErrorEvents.size();i++)
			dispatchErrorEvent((DispatchedErrorEvent)queuedErrorEvents.elementAt(i));
		queuedErrorEvents.removeAllElements();
		if(dataEventEnabled && queuedDataEvents.size() > 0)
		{
			DispatchedDataEvent event = (DispatchedDataEvent)queuedDataEvents.elementAt(0);
			queuedDataEvents.removeElementAt(0);
			dispatchDataEvent(event);
		}
		// Data is still queued, so status updates and the idle reset wait for a later call.
		if(queuedDataEvents.size() > 0)
			return;
		for(i=0;i<queuedStatusUpdateEvents.size();i++)
			dispatchStatusUpdateEvent((StatusUpdateEvent)queuedStatusUpdateEvents.elementAt(i));
		queuedStatusUpdateEvents.removeAllElements();
		if(state == JPOS_S_ERROR && queuedDataOrError)
			dispatchErrorEvent(new DispatchedErrorEvent(getEventSource(), JPOS_E_FAILURE, 0));
		state = JPOS_S_IDLE;
		queuedDataOrError = false;
	}

	private void dispatchDataEvent(DispatchedDataEvent event)
	{
		// Cleared before firing so the listener sees data events off and must re-enable them.
		dataEventEnabled = false;
		event.preDispatch();
		cb.fireDataEvent(event);
	}

	private void dispatchErrorEvent(DispatchedErrorEvent event)
	{
		// With data still queued the locus becomes input data, whose default response is continue
		// input; otherwise it is input with a clear response.
		event.setErrorLocus(getDataCount() > 0 ? JPOS_EL_INPUT_DATA : JPOS_EL_INPUT);
		cb.fireErrorEvent(event);
		// State returns to idle unless data remains and the listener kept the continue-input
		// response.
		if(getDataCount() == 0 || event.getErrorResponse() != JPOS_ER_CONTINUEINPUT)
			state = JPOS_S_IDLE;
	}

	private void dispatchStatusUpdateEvent(StatusUpdateEvent event)
	{
		cb.fireStatusUpdateEvent(event);
	}
}

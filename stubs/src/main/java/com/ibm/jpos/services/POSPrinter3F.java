/*
 * Stand-in for IBM's JavaPOS printer service of the 4610 printer (com.ibm.jpos.services), a
 * vendor jar that no registry serves (see README); uk.co.calvanex.system.jpos.bizeta.
 * IBM3FFiscalPrinter builds on it. Only the members that subclass and the JavaPOS control call.
 * No IBM printer can be reached: open fails with JPOS_E_NOHARDWARE, as the service does when its
 * printer does not answer, and so does every call that would talk to the printer.
 */
package com.ibm.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

public class POSPrinter3F implements JposConst {
	private boolean claimed;
	private boolean deviceEnabled;
	private boolean freezeEvents;
	private boolean asyncMode;
	private int powerNotify;
	private int state = JPOS_S_CLOSED;

	private static JposException noPrinter() {
		return new JposException(JPOS_E_NOHARDWARE, "No IBM 4610 printer service");
	}

	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		throw noPrinter();
	}

	public void deleteInstance() throws JposException {
	}

	public void close() throws JposException {
		claimed = false;
		deviceEnabled = false;
		state = JPOS_S_CLOSED;
	}

	/**
	 * Only sets the flag: no printer is asked and the timeout goes unused. A JavaPOS service
	 * claims the device exclusively and throws JPOS_E_TIMEOUT when it cannot do so within timeout.
	 */
	public void claim(int timeout) throws JposException {
		claimed = true;
	}

	public void release() throws JposException {
		claimed = false;
		deviceEnabled = false;
	}

	public void checkHealth(int level) throws JposException {
		throw noPrinter();
	}

	public void directIO(int command, int[] data, Object object) throws JposException {
		throw noPrinter();
	}

	/**
	 * Empty in this stub, whereas a JavaPOS service discards the output it has queued.
	 */
	public void clearOutput() throws JposException {
	}

	public String getCheckHealthText() throws JposException { return ""; }
	public boolean getClaimed() throws JposException { return claimed; }
	public boolean getDeviceEnabled() throws JposException { return deviceEnabled; }

	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		if (deviceEnabled)
			throw noPrinter();
		this.deviceEnabled = false;
	}

	public String getDeviceServiceDescription() throws JposException { return "IBM 4610 printer service (stand-in)"; }
	public int getDeviceServiceVersion() throws JposException { return 1005000; }
	public String getPhysicalDeviceDescription() throws JposException { return "IBM 4610 printer"; }
	public String getPhysicalDeviceName() throws JposException { return "IBM 4610"; }
	public boolean getFreezeEvents() throws JposException { return freezeEvents; }
	public void setFreezeEvents(boolean freezeEvents) throws JposException { this.freezeEvents = freezeEvents; }
	/**
	 * Stays JPOS_S_CLOSED here because open always throws, while a JavaPOS service reports
	 * JPOS_S_IDLE once opened.
	 */
	public int getState() throws JposException { return state; }
	public boolean getAsyncMode() throws JposException { return asyncMode; }
	public void setAsyncMode(boolean asyncMode) throws JposException { this.asyncMode = asyncMode; }
	public int getOutputID() throws JposException { return 0; }
	public int getErrorLevel() throws JposException { return 1; }
	public int getErrorStation() throws JposException { return 0; }
	public String getErrorString() throws JposException { return ""; }
	public int getCapPowerReporting() throws JposException { return JPOS_PR_NONE; }
	public int getPowerNotify() throws JposException { return powerNotify; }
	public void setPowerNotify(int powerNotify) throws JposException { this.powerNotify = powerNotify; }
	public int getPowerState() throws JposException { return JPOS_PS_UNKNOWN; }

	// The printer's stations and sensors: none can be read without the printer.
	public boolean getCapJrnPresent() throws JposException { return false; }
	public boolean getCapRecPresent() throws JposException { return false; }
	public boolean getCapSlpPresent() throws JposException { return false; }
	public boolean getCapCoverSensor() throws JposException { return false; }
	public boolean getCapJrnEmptySensor() throws JposException { return false; }
	public boolean getCapJrnNearEndSensor() throws JposException { return false; }
	public boolean getCapRecEmptySensor() throws JposException { return false; }
	public boolean getCapRecNearEndSensor() throws JposException { return false; }
	public boolean getCapSlpEmptySensor() throws JposException { return false; }
	public boolean getCapSlpNearEndSensor() throws JposException { return false; }
	public boolean getCoverOpen() throws JposException { throw noPrinter(); }
	public boolean getJrnEmpty() throws JposException { throw noPrinter(); }
	public boolean getJrnNearEnd() throws JposException { throw noPrinter(); }
	public boolean getRecEmpty() throws JposException { throw noPrinter(); }
	public boolean getRecNearEnd() throws JposException { throw noPrinter(); }
	public boolean getSlpEmpty() throws JposException { throw noPrinter(); }
	public boolean getSlpNearEnd() throws JposException { throw noPrinter(); }
}

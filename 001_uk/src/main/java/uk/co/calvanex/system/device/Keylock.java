package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposException;
import jpos.KeylockConst;
import jpos.KeylockControl12;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.iface.IDeviceInput;
import uk.co.calvanex.system.iface.IKeylock;
import uk.co.calvanex.system.util.InputQueue;

/**
 * A keylock is an input device (much like a keyboard or system button)
 * for changing system state.
 * Each key position reported by the JPOS device (1: locked, 2: normal,
 * higher: extra positions) is mapped to the (ASCII) digit for that
 * position and input as such.
 * <p>
 * With <code>startsUnlocked</code> the keylock is taken to be in the
 * normal position until the device first reports a position change.
 * <p>
 * With <code>keylockLocksInput</code> the display input is locked while
 * the keylock is in the locked position.
 */
public class Keylock extends BasicInputDevice implements IKeylock, StatusUpdateListener {
	private KeylockControl12 keylockDriver;
	private boolean enabled;
	private boolean keylockLocksInput = false;
	private boolean startsUnlocked = false;
	private boolean positionKnown = false;

    public boolean getKeylockLocksInput() {
        return keylockLocksInput;
    }
    public void setKeylockLocksInput(boolean x) {
        keylockLocksInput = x;
    }
    public boolean getStartsUnlocked() {
        return startsUnlocked;
    }
    public void setStartsUnlocked(boolean x) {
        startsUnlocked = x;
    }

	/** Keylock positions are not shown as visible input. */
	public Keylock() {
		// Position digits are queued as input but never echoed.
		inputVisible = false;
	}

	/** Many hardware devices must be enabled before they accept input. */
	public void setEnabled(boolean enabled) {
		// Enabling arms only the next position change. statusUpdateOccurred clears the flag once
		// it has queued one input.
		this.enabled = enabled;
	}
	/** Ask the Keylock device what position it is currently in. */
	public int position() {
		try {
			return positionImpl();
		} catch (JposException e) {
			queueError(e);
			// After a driver error the locked position is reported, so a failing keylock never
			// reads as unlocked.
			return KeylockConst.LOCK_KP_LOCK;
		}
	}

	protected String deviceName() {
		return "Keylock";
	}

	protected BaseControl openJpos() throws JposException {
		// The listener is added before the device is enabled, so status updates raised once it is
		// enabled reach this object.
		keylockDriver = (KeylockControl12)
			controlLoader.openControl(getLogicalName(), "Keylock");
		// Enable device-specific event processing.
		keylockDriver.addStatusUpdateListener(this);
		// Always leave the JPOS driver turned on.
		keylockDriver.setDeviceEnabled(true);
		// Stop the keylock locking things if necessary.
		inputLock();
		return keylockDriver;
	}

	public void statusUpdateOccurred(StatusUpdateEvent e) {
		try {
			// Set first, so positionImpl stops substituting the startsUnlocked default and asks
			// the driver from now on.
			positionKnown = true;
			inputLock();
			if (enabled) {
				// Save the keylock data as a character
				// which is meaningful to the system context.
				String s = new Character((char)(positionImpl()+'0')).toString();
				debug(DEBUG_NORMAL, "queue input " + s);
				fifo.push(new Data(getName(), s, inputVisible));
				InputQueue.tellListener();
				// Only one position change is queued per enabling.
				enabled = false;
			}
		} catch (JposException ex) {
			queueError(ex);
		}
	}

	private void inputLock() throws JposException {
		// Without keylockLocksInput the display lock is left alone.
		if (keylockLocksInput) {
			// Position 1 (or below) is locked.
			displayInterface.setInputLocked(positionImpl()<=KeylockConst.LOCK_KP_LOCK);
		}
	}
	
	private int positionImpl() throws JposException {
		// If in doubt, it's OK to see the normal position.
		if (!positionKnown && startsUnlocked) {
			// 2 is the normal position. It is used only until the first status update.
			return KeylockConst.LOCK_KP_NORM;
		}
		return keylockDriver.getKeyPosition();
	}

	/** Keylock input data. */
	public static class Data extends Input implements IDeviceInput {
		public Data(String sourceName,
			    Object value,
			    boolean visible) {
			super(sourceName, value, true, visible);
		}
	}

} // Keylock

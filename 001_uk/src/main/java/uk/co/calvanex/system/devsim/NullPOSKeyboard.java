/*
 * Simulates a keyboard that reports only key-down events and never delivers key data.
 */
package uk.co.calvanex.system.devsim;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSKeyboardConst;
import jpos.services.POSKeyboardService14;

public class NullPOSKeyboard extends BasicSimulator implements POSKeyboardService14, POSKeyboardConst, JposConst {
	public boolean getCapKeyUp() {
		return false;
	}

	public int getEventTypes() {
		return KBD_ET_DOWN;
	}

	/**
	 * Event types are fixed at key-down, so any attempt to change them fails as illegal, even when
	 * the value passed is the current one.
	 */
	public void setEventTypes(int eventTypes) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}

	public int getPOSKeyData() {
		return 0;
	}

	public int getPOSKeyEventType() {
		return KBD_KET_KEYDOWN;
	}
}

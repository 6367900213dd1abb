/*
 * Simulates a keylock that stays in the normal position; waiting for a key change returns at once,
 * with no blocking or argument checks.
 */
package uk.co.calvanex.system.devsim;

import jpos.JposException;
import jpos.KeylockConst;
import jpos.services.KeylockService14;

public class NullKeylock extends BasicSimulator implements KeylockService14, KeylockConst {
	public int getKeyPosition() {
		return LOCK_KP_NORM;
	}

	public int getPositionCount() {
		return 4;
	}

	public void waitForKeylockChange(int keyPosition, int timeout) throws JposException {
	}

}

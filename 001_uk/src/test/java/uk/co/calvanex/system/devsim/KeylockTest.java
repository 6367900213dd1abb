package uk.co.calvanex.system.devsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.KeylockConst;

import org.junit.Test;

/**
 * The simulated keylock is an AWT window, so this test needs a display.
 */
public class KeylockTest {

	/** The key stays locked, so a wait for the normal position ends in a timeout error. */
	@Test(timeout = 5000)
	public void aWaitThatTheKeyDoesNotAnswerInTimeThrowsATimeout() throws JposException {
		NullKeylock keylock = new Keylock();
		keylock.open("test", null);
		try {
			keylock.waitForKeylockChange(KeylockConst.LOCK_KP_NORM, 50);
			fail("returned as if the key had turned");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
		} finally {
			keylock.close();
		}
	}
}

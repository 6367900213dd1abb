package uk.co.calvanex.system.jpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.KeylockConst;

import org.junit.Test;

public class KeylockTest {

	/** The key stays locked, so a wait for the normal position ends in a timeout error. */
	@Test
	public void aWaitThatTheKeyDoesNotAnswerInTimeThrowsATimeout() {
		try {
			new ICL133PQKeylock().waitForKeylockChange(KeylockConst.LOCK_KP_NORM, 50);
			fail("returned as if the key had turned");
		} catch (JposException e) {
			assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
		}
	}
}

/*
 * Checks that a new MSR17 reports it can transmit sentinels and returns the value last set.
 */
package uk.co.calvanex.system.devsim;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import jpos.JposException;

import org.junit.Test;

public class MSR17Test {
	@Test
	public void transmitSentinelsReadsBackAsSet() throws JposException {
		MSR17 msr = new MSR17();
		msr.setTransmitSentinels(false);
		assertFalse(msr.getTransmitSentinels());
	}

	@Test
	public void canTransmitSentinelsBeforeTheyAreTurnedOn() throws JposException {
		// The capability is read on a new object, with no setter called first.
		assertTrue(new MSR17().getCapTransmitSentinels());
	}
}

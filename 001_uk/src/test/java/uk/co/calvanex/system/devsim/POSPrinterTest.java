/*
 * Tests the simulated POSPrinter through a control opened by ServiceFactory and also directly.
 * Receipt and slip text are read back through static getters, and they hold only lines that have
 * ended. A cover opened through the static setter makes printing fail. Slip printing needs an
 * insertion first, and insertion needs slipAuto on.
 */
package uk.co.calvanex.system.devsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.POSPrinterControl12;

import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;

/**
 * The simulated printer is an AWT window, so these tests need a display.
 */
public class POSPrinterTest implements POSPrinterConst {

	@Test
	public void lineSentThroughTheControlIsReadBackFromTheReceipt() throws JposException {
		POSPrinterControl12 printer = (POSPrinterControl12) ServiceFactory.openControl(
				POSPrinter.class.getName(), "POSPrinter");
		try {
			printer.claim(1000);
			printer.setDeviceEnabled(true);
			// The centred line reads back with 16 spaces before "Total 1.00"; the bold sequence
			// adds nothing to the text.
			printer.printNormal(PTR_S_RECEIPT, "\u001b|cA\u001b|bCTotal 1.00\n");
			printer.printNormal(PTR_S_RECEIPT, "Thank you");
			// The second line has no line end yet, so it is still in the printer.
			assertEquals("                Total 1.00\n", POSPrinter.getReceiptData());
			printer.printNormal(PTR_S_RECEIPT, "\n");
			assertEquals("                Total 1.00\nThank you\n", POSPrinter.getReceiptData());

			POSPrinter.setCoverOpen(true);
			try {
				printer.printNormal(PTR_S_RECEIPT, "lost\n");
				fail("printed with the cover open");
			} catch (JposException e) {
				assertEquals(JPOS_EPTR_COVER_OPEN, e.getErrorCodeExtended());
			}
		} finally {
			printer.close();
		}
	}

	@Test
	public void slipPrintsOnlyWhileInserted() throws JposException {
		POSPrinter sim = new POSPrinter();
		sim.open("test", null);
		try {
			// A claim timeout of 0 is enough, since nothing else holds the simulated device.
			sim.claim(0);
			sim.setDeviceEnabled(true);
			try {
				sim.printNormal(PTR_S_SLIP, "cheque\n");
				fail("printed without a slip");
			} catch (JposException e) {
				assertEquals(JPOS_EPTR_SLP_EMPTY, e.getErrorCodeExtended());
			}
			try {
				// With nothing inserted, beginInsertion with timeout 0 fails at once with a
				// timeout error.
				sim.beginInsertion(0);
				fail("no slip went in");
			} catch (JposException e) {
				assertEquals(JposConst.JPOS_E_TIMEOUT, e.getErrorCode());
			}

			// With slipAuto on, the insertion that just failed now succeeds.
			sim.slipAuto.setState(true);
			sim.beginInsertion(0);
			sim.endInsertion();
			sim.printNormal(PTR_S_SLIP, "cheque\n");
			assertEquals("cheque\n", POSPrinter.getSlipData());
			sim.beginRemoval(0);
			sim.endRemoval();
			// After removal the slip station reports empty again.
			assertEquals(true, sim.getSlpEmpty());
		} finally {
			sim.close();
		}
	}
}

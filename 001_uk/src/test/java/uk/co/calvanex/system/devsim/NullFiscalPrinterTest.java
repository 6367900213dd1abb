/*
 * Before each test a NullFiscalPrinter control is opened through ServiceFactory, claimed and
 * enabled, and after each test it is closed. One test takes a receipt from an item through two
 * cash payments to its end and reads the daily total. The other checks that an item outside a
 * receipt, and a subtotal unequal to the items, are refused with extended error codes.
 */
package uk.co.calvanex.system.devsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jpos.FiscalPrinterConst;
import jpos.FiscalPrinterControl13;
import jpos.JposException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import uk.co.calvanex.system.device.ServiceFactory;

/**
 * Implementing FiscalPrinterConst lets the state and error constants be used unqualified.
 */
public class NullFiscalPrinterTest implements FiscalPrinterConst {
	private FiscalPrinterControl13 printer;

	@Before
	public void open() throws JposException {
		printer = (FiscalPrinterControl13) ServiceFactory.openControl(
				NullFiscalPrinter.class.getName(), "FiscalPrinter");
		printer.claim(1000);
		printer.setDeviceEnabled(true);
	}

	@After
	public void close() throws JposException {
		printer.close();
	}

	@Test
	public void receiptEndsOnlyOncePaidAndCountsInTheDailyTotal() throws JposException {
		printer.beginFiscalReceipt(true);
		printer.printRecItem("Tea", 12500, 1000, 0, 12500, "");
		// Paying 10000 against a 12500 total leaves the receipt in the total state, not yet ended.
		printer.printRecTotal(12500, 10000, "Cash");
		assertEquals(FPTR_PS_FISCAL_RECEIPT_TOTAL, printer.getPrinterState());
		// The further 5000 brings payments to 15000, which covers the total, so the receipt can
		// end and the printer go back to monitor state.
		printer.printRecTotal(12500, 5000, "Cash");
		printer.endFiscalReceipt(false);
		assertEquals(FPTR_PS_MONITOR, printer.getPrinterState());
		String[] data = new String[1];
		printer.getData(FPTR_GD_DAILY_TOTAL, null, data);
		// The daily total holds the 12500 sold, not the 15000 paid.
		assertEquals("12500", data[0]);
	}

	@Test
	public void callsOutOfStateOrWithAWrongTotalAreRefused() throws JposException {
		try {
			printer.printRecItem("Tea", 12500, 1000, 0, 12500, "");
			fail("item printed outside a receipt");
		} catch (JposException e) {
			assertEquals(JPOS_EFPTR_WRONG_STATE, e.getErrorCodeExtended());
		}
		printer.beginFiscalReceipt(false);
		printer.printRecItem("Tea", 12500, 1000, 0, 12500, "");
		try {
			// 10000 differs from the 12500 item already printed, so the subtotal is refused.
			printer.printRecSubtotal(10000);
			fail("subtotal did not match");
		} catch (JposException e) {
			assertEquals(JPOS_EFPTR_BAD_ITEM_AMOUNT, e.getErrorCodeExtended());
		}
	}
}

package uk.co.calvanex.system.jpos.bizeta;

import static org.junit.Assert.assertEquals;

import jpos.JposException;

import org.junit.Test;

/**
 * The printer service underneath is the stand-in, which answers every directIO with "no printer";
 * the test keeps the command bytes handed to it.
 */
public class IBM3FFiscalPrinterTest {

	static class Printer extends IBM3FFiscalPrinter {
		byte[] sent;

		public void directIO(int command, int[] data, Object object) throws JposException {
			sent = (byte[]) object;
			super.directIO(command, data, object);
		}
	}

	@Test
	public void setDateSendsTheJavaPOSDateToThePrinter() throws Exception {
		Printer printer = new Printer();
		try {
			printer.setDate("251220261430");
		} catch (JposException e) {
			// no printer answers
		}
		assertEquals(22, printer.sent[0]);
		assertEquals("25122026143000", new String(printer.sent, 2, printer.sent.length - 2, "ASCII"));
	}
}

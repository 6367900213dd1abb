package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PrinterException;

/**
* Interface for printer error listener to receive notification of printer errors.
*/
public interface IPrinterErrorListener  {
   /**
	 * Notification of printer error
	 * @param e printer error
	 */
	public void printerError(PrinterException e);
}

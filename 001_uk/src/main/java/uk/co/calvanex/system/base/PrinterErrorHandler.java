package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.ITransaction;

/** This class provides a default implementation of error handling to
 *  provide simple dialog displays for handling the Printer errors. It uses
 *  an IMessageBox reference to show the prompts for those dialogs.
 */
public class PrinterErrorHandler extends SimpleErrorHandler {

	/** The key suffix used for the title of the dialogs.
	 */
	private static final String TITLE = "Title";

	/** The array of message keys, indexed by the printer error code.
	 */
	private static final String[] MESSAGE = {
	    "Unused",
        "ReceiptLow",
        "JournalLow",
        "SlipLow",
        "ReceiptEmpty",
        "JournalEmpty",
        "SlipEmpty",
        "CoverOpen",
        "PaperJam",
        "UserAborted"
	};

	/** This default handler will build simple interactions using the
	 *  message box support. It looks up the messages using the source name
	 *  and error code of the PrinterException and places them into simple
	 *  message boxes, setting whether the print should be retried.
     *  @param data The Data that identified the error.
     *  @param trans The Transaction that is associated with the interaction.
	 *  @return 0 for printer errors, otherwise the result of the base handler.
	 */
	public int doInteraction(IInput data, ITransaction trans) throws PosException {
		int resultCode;
		// Only PrinterException inputs are handled here. Anything else goes to the base handler.
		if (data instanceof PrinterException) {
			PrinterException error = (PrinterException )data;
			// The error code indexes MESSAGE directly. Index 0 is never shown, and codes 1 to 9
			// are handled below.
			resultCode = error.getErrorCode();
			IMessageBox msgBox = (IMessageBox)configInfo.getSupport("MessageBox", getAppletContext());
			switch(resultCode) {
			case 1: // ReceiptLow
			case 2: // JournalLow
			case 3: // SlipLow
				// Keys are formed as "{source}.ReceiptLow" and "{source}.Title", so each printer
				// source can have its own texts.
				msgBox.showMessage(error.sourceName() + "." + MESSAGE[resultCode],
						error, error.sourceName() + "." + TITLE, IMessageBox.NONE);
				// A low-paper warning is informational only: printing is always retried and the
				// error cleared.
				error.setRetry(true);
				error.clearError();
				break;
			case 4: // ReceiptEmpty
			case 5: // JournalEmpty
			case 6: // SlipEmpty
			case 7: // CoverOpen
			case 8: // PaperJam
				int option = msgBox.showMessage(error.sourceName() + "." + MESSAGE[resultCode],
						error, error.sourceName() + "." + TITLE, IMessageBox.ABORTRETRYIGNORE);
				switch (option) {
				case IMessageBox.RETRY: // retry
					error.setRetry(true);
					error.clearError();
					break;
				case IMessageBox.IGNORE: // do not retry
					error.setRetry(false);
					error.clearError();
					break;
				default:
					// For any other choice, neither the retry flag nor the error is changed.
					break;
				}
				break;
			case 9: // UserAborted
				// A user abort is never retried and shows no message.
				error.setRetry(false);
				error.clearError();
				break;
			default:
				// Codes outside 1 to 9 show nothing and leave the error unchanged.
				break;
			}
			// Always 0 for printer errors, whatever the user chose. The outcome is carried by the
			// retry flag on the error.
			return 0;
		} else {
			return super.doInteraction(data, trans);
		}
    }
}

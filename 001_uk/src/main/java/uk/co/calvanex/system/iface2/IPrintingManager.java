package uk.co.calvanex.system.iface2;

import java.util.Vector;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IPrintListener;

/**
 * Provides a mechanism for managing printing. Prefer this facility when new
 * print production is required.
 *
 * IPrintListener instances can co-ordinate for a component of the overall
 * process.
 *
 * @see uk.co.calvanex.system.iface.IPrintListener
 */

public interface IPrintingManager extends IInstanceComponent
{

	/** Print status - start */
	public static final int START=101;
	/** Print status - end */
	public static final int END=102;
	/** Print status - discard */
	public static final int DISCARD=103;

	/**
	 * Add a listener. Do this if a component is interested in acting during
	 * the printing cycle.
	 *
	 * @param l Listener to add
	 */

	public void addPrintListener (IPrintListener l);

	/**
	 * Remove a listener. Do this if a component is no longer interested in
	 * printing
	 *
	 * @param l Listener to remove
	 */

	public void removePrintListener (IPrintListener l);

	/**
	 * Fetch all the print listeners. Provided if polymorphic access needed
	 *
	 * @return Vector of listeners
	 */

	public Vector getPrintListeners();

	/**
	 * Print a form and display to the screen if so configured
	 *
	 * @param base Basename of the document
	 */

	public void printForm (String base);

	/**
	 * Print a form
	 *
	 * @param base Basename of the document
	 * @param data Client data
	 * @param displayAllowed Display allowed for this transaction format. Call
	 * 			from TransObjDocument if enabled
	 */

	public void printData (String base, IData data, boolean displayAllowed);

	/**
	 * Print a form
	 *
	 * @param base Basename of the document
	 * @param data Client data
	 * @param displayAllowed Display allowed for this transaction format. Call
	 * 			from TransObjDocument if enabled
	 * @param defaultTill Default the till number from the system.till record
	 * 			if not printing to a till. This value cannot be changed by
	 *			the printing facility
	 */

	public void printData (String base, IData data, boolean displayAllowed,
		boolean defaultTill);

	/**
	 * Print a form to selected output devices. If a prompt is configured
	 * the output devices will be set from the input. If none are set, the
	 * value supplied in the 'printer' parameter will be used
	 *
	 * @param base Basename of the document
	 * @param data Client data
	 * @param displayAllowed Display allowed for this transaction format. Call
	 * 			from TransObjDocument if enabled
	 * @param printer Initial default printer if nothing supplied
	 */

	public void printSelectedDevices (String base, IData data, boolean displayAllowed, String printer);

	/**
	 * Print a form to selected output devices. If a prompt is configured
	 * the output devices will be set from the input. If none are set, the
	 * value supplied in the 'printers' parameter will be used.
	 *
	 * @param base Basename of the document
	 * @param data Client data
	 * @param displayAllowed Display allowed for this transaction format. Call
	 * 			from TransObjDocument if enabled
	 * @param printers Initial default printers if nothing supplied
	 * @param defaultTill Default the till number from the system.till record
	 */

	public void printSelectedDevices (String base, IData data, boolean displayAllowed,
			String printers, boolean defaultTill);

	/**
	 * Print a form to the selected output device. If a prompt is configured
	 * the output device will be set from the input. If none is set, the
	 * value supplied in the 'defaultPrinter' parameter will be used
	 *
	 * @param base Basename of the document
	 * @param data Client data
	 * @param displayAllowed Display allowed for this transaction format. Call
	 * 			from TransObjDocument if enabled
	 * @param defaultPrinter Initial default printer if nothing supplied
	 */

	public void printSelectedDevice (String base, IData data, boolean displayAllowed,
				String defaultPrinter, String category);

	/**
	 * Carry out a utility service relating to buffered print generation
	 *
	 * @param operation START/END/DISCARD
	 */

	public void printBuffer (int operation);

	/**
	 * Restore the devices that get selected if no specific print design
	 * specified
	 */

	public void restoreSelectedDevices (String fallback);

}

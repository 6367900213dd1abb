package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;

/**
* Interface to a Printer listener
*/
public interface IPrintListener extends ILangInfoListener {
	/**
   * Print notification
   * @param event print event
   */
	public void printNotification(PrinterEvent event);
	/**
   * Notification of printed buffer
   * @param event print event
   */
	public void printBufferNotification(PrinterBufferEvent event);
	/**
   * Restore notification
   */
	public void restoreNotification(PrinterEvent event);
	/**
   * Get auto printing state
   * @return boolean auto printing
   */
	public boolean getAutomaticPrinting();
	/**
   * Set auto printing 
   * @param b auto printing boolean 
   */
	public void setAutomaticPrinting(boolean b);
}

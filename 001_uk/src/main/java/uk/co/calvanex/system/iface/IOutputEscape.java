/*
 * Sends an escape-sequence string and may fail with PrinterException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PrinterException;

public interface IOutputEscape {
    public void command(String escapeSequence) throws PrinterException;
}

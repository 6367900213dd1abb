/*
 * Data that renders a name as a string, taking a multiLine flag.
 */
package uk.co.calvanex.system.iface;

public interface IFormatName extends IData {
    public String formatName(boolean multiLine);
}

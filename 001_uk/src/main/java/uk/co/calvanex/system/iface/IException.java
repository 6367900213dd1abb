/*
 * Combines the extended input, text and data contracts, and adds an accessor returning
 * error-message text.
 */
package uk.co.calvanex.system.iface;

public interface IException extends IInputEx, IText, IData {
    public IText getErrorMessage();
}

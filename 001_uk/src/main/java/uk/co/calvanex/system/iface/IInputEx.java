/*
 * Extends the input contract with a ScaledNumber conversion that can throw NumberFormatException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.util.ScaledNumber;

public interface IInputEx extends IInput {
    public ScaledNumber scaledNumberValue() throws NumberFormatException;
}

/*
 * An extended input that accepts an array of flattened updates and a mail input, each of which may
 * throw PosException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

public interface ILogonInput extends IInputEx {
    public void updateAvailable(IFlattened[] updates) throws PosException;
    public void sendMail(IInput mail) throws PosException;
}

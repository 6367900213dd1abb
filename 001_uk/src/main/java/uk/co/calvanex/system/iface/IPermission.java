/*
 * A named, initializable check that decides from an input and a transaction whether an interaction
 * is allowed.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

public interface IPermission extends IInitialize {
    public String getName();
    public boolean allowInteraction(IInput input,
				    ITransaction transaction)
	throws PosException;
}

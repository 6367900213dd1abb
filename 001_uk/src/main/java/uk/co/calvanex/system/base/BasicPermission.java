/*
 * Base for permission checks, where subclasses implement allowInteraction to decide from the input
 * and transaction whether an interaction is allowed.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPermission;
import uk.co.calvanex.system.iface.ITransaction;

public abstract class BasicPermission extends PosApplet implements IPermission {

	public abstract boolean allowInteraction(IInput input, ITransaction trans) throws PosException;
}

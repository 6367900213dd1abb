/*
 * Base for primary POS interactions, where subclasses must implement doInteraction, which takes
 * the input and transaction and returns an int.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPrimaryPosInteraction;
import uk.co.calvanex.system.iface.ITransaction;

public abstract class BasicPPI extends PosApplet implements IPrimaryPosInteraction {

	public abstract int doInteraction(IInput input, ITransaction trans) throws PosException;
}

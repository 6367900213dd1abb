/*
 * Combines the modifier base, with its order value and empty line hooks, with the
 * primary-interaction contract, leaving only doInteraction for subclasses to implement.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.IPrimaryPosInteraction;
import uk.co.calvanex.system.iface.ITransaction;

public abstract class BasicPPIAndModifier extends BasicModifier implements IPrimaryPosInteraction, IModifier {

	public abstract int doInteraction(IInput input, ITransaction trans) throws PosException;
}

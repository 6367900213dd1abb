/*
 * Gives transaction modifiers a base with an order value and empty before/after hooks for each
 * kind of transaction line and for the whole transaction. Every hook does nothing by default, so a
 * subclass overrides only the events it needs. The order value is only stored here and read back
 * by the caller.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransLineSale;
import uk.co.calvanex.system.iface.ITransLineTender;
import uk.co.calvanex.system.iface.ITransLineTotal;
import uk.co.calvanex.system.iface.ITransaction;

public abstract class BasicModifier extends PosApplet implements IModifier {

	/**
	 * Defaults to 0 until setOrder is called, and no range or uniqueness is checked here.
	 */
	private int order;

	public int getOrder() {
		return order;
	}

	public void setOrder(int value) {
		order = value;
	}

	/**
	 * The first-sale-line pair is separate from the general sale-line pair below, so overriding
	 * one does not cover the other.
	 */
	public void beforeFirstSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
	}

	public void afterFirstSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
	}

	public void beforeSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
	}

	public void afterSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
	}

	public void beforeTotalLine(ITransaction transaction, ITransLineTotal transLine) throws PosException {
	}

	public void afterTotalLine(ITransaction transaction, ITransLineTotal transLine) throws PosException {
	}

	public void beforeFirstTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
	}

	public void afterFirstTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
	}

	public void beforeTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
	}

	public void afterTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
	}

	/**
	 * This pair receives the general ITransLine type rather than a sale, total or tender subtype.
	 */
	public void beforeOtherLine(ITransaction transaction, ITransLine transLine) throws PosException {
	}

	public void afterOtherLine(ITransaction transaction, ITransLine transLine) throws PosException {
	}

	public void beforeTransaction(ITransaction transaction) throws PosException {
	}

	public void afterTransaction(ITransaction transaction) throws PosException {
	}
}

/*
 * Extends a transaction line with cloning, a settable POS engine, a Vector from
 * fetchLinkedDiscounts and a currency from getEodMarkdownDiscount.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

public interface ITransLineSale extends ITransLine {
	public Object clone();
	public void setPosEngine(IPosEngine pos);
	public IPosEngine getPosEngine();
	public Vector fetchLinkedDiscounts();
	public ICurrency getEodMarkdownDiscount();
}

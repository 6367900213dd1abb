package uk.co.calvanex.system.controls;

/**
 * Implementation of IIndex via awt List; it can be swapped with an alternate ControlFactory
 */
public class BSListImpl extends java.awt.List implements IIndex
{
	/**
	 * Selects the first item equal to <code>item</code>; an item not in the list changes nothing.
	 */
	public void select(String item)
	{
		for (int i = 0; i < getItemCount(); i++) {
			if (getItem(i).equals(item)) {
				select(i);
				return;
			}
		}
	}
}

/*
 * Contract for controls holding string items, reached by index or by value; ItemSelectable adds
 * item listeners for selection changes.
 */
package uk.co.calvanex.system.controls;

import java.awt.ItemSelectable;

/**
 * Definition of a index-type control
 */

public interface IIndex extends ItemSelectable
{
	void add(String item);

	void remove(String item);

	void remove(int index);

	void removeAll();

	String getSelectedItem();

	void select(int index);

	void select(String item);

	String getItem(int index);

	int	getItemCount();
}

/*
 * Contract for a checkbox control: a text-bearing control with a boolean state whose changes are
 * reported to item listeners.
 */
package uk.co.calvanex.system.controls;

import java.awt.event.ItemListener;

/**
 * Definition of a checkbox control (<code>Checkbox</code>)
 */

public interface ICheckbox extends IText
{
	void setState(boolean state);

	boolean getState();

	void addItemListener(ItemListener itemListener);

	void removeItemListener(ItemListener itemListener);
}

/*
 * A transparent display drawn with a TransparentLabel. Every text update centres the label
 * whatever alignment is passed. A notification shows the string form of its data.
 */
package uk.co.calvanex.system.engine;

import java.beans.Beans;

import uk.co.calvanex.system.midoff.TransparentLabel;

public class TransparentDisplayMx extends BasicDisplay {

	private boolean added = false;

	public TransparentDisplayMx() {
		component = new TransparentLabel();
		if (Beans.isDesignTime()) ((TransparentLabel) component).setLabel("Data Field");
		transparent = true;
	}

	public void setJustification(int value) {
		super.setJustification(value);
		if (Beans.isDesignTime()) {
			// At design time the text is set again, but setText still centres it.
			int alignment = (value == RIGHT ? 2 : 0);
			setText(getText(),alignment);
		}
	}

	/* Label is always centred; the alignment argument is not used */
	protected void setText(String text, int alignment) {
		((TransparentLabel) component).setAlignment("centre");
		((TransparentLabel) component).setLabel(text);
	}

	/* Get text from the label */
	public String getText() {
		return ((TransparentLabel) component).getLabel();
	}

	protected void notification(Object data,boolean languageChange) {
		// The data's toString() becomes the label, so null data throws a NullPointerException.
		setText(data.toString(),0);
	}
}

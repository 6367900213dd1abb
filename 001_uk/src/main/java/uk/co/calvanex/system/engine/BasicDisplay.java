package uk.co.calvanex.system.engine;

import java.beans.Beans;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.util.FormatController;

public abstract class BasicDisplay extends DisplayComponent {

	public static final int DEFAULT = 0;
	public static final int LEFT    = 1;
	public static final int RIGHT   = 2;

	protected Picture picture = null;

	protected boolean currencySymbol = false;
	protected int justification = DEFAULT;

	private boolean translate = false;

	public BasicDisplay() {
	}

	/**
	 * get picture mask - defaults to %s.
	 */

	public String getPicture() {
		// "%s" is reported when no mask has been set.
		return picture == null ? "%s" : picture.getPicture();
	}

	/**
	 * set picture mask, see the class Picture for details
	 *
	 * @param value the store picture mask
	 */

	public void setPicture(String value) {
		// An invalid mask throws PosException. The exception is dropped and any earlier picture
		// stays in place.
		try {
			picture = new Picture(value);
		} catch (PosException e) {
		}
	}

	/**
	 * get whether the currency symbol should be displayed when data is found to be
	 * an instanceof ICurrency.
	 *
	 * @return true if the currency symbol is to be displayed
	 */

	public boolean getCurrencySymbol() {
		return currencySymbol;
	}

	/**
	 * set whether the currency symbol should be displayed when data is found to be
	 * an instanceof ICurrency.
	 */

	public void setCurrencySymbol(boolean value) {
		currencySymbol = value;
	}

	/**
	 * get display justification or default. Default will justify data depending on type
	 */

	public int getJustification() {
		return justification;
	}

	/**
	 * set display justification or default. Default will justify data depending on type
	 */

	public void setJustification(int value) {
		justification = value;
	}

	/**
	 * get whether displayable text is translated before display
	 *
	 * @return true if the text should be translated
	 */

	public boolean getTranslate() {
		return translate;
	}

	/**
	 * set whether displayable text is translated before display. Set to true if this
	 * object is to translate its text before display, or set to false to inhibit
	 * translation.
	 */

	public void setTranslate(boolean value) {
		translate = value;
	}

	/**
	 * set the field name for this data object. At design time the last part of the
	 * field name (after the final '.') is displayed as the text.
	 *
	 * @param value the new field name
	 */

	public void setFieldName(String value) {
		super.setFieldName(value);
		if (Beans.isDesignTime()) {
			// setText alignment: 2 right, 0 left
			int alignment = (justification == RIGHT) ? 2 : 
							0 ;
			// For example, "order.total" shows "total". A name with no '.' gives lastIndexOf -1,
			// so the whole name is shown.
			translateText(value.substring(value.lastIndexOf('.') + 1),alignment);
		}
	}

	/**
	 * called from the display interface component with the new data for this field.
	 *
	 * @param data the new data;
	 * @param languageChange whether triggered by language change
	 */

	protected void notification(Object data, boolean languageChange) {

		int alignment = 0;
		String string = "";

		// refresh language information when missing or on a language change
		if (languageChange || langInfo == null) {
			langInfo = displayInterface.getLangInfo(langID);
		}

		if (data == null) {
			// Missing data is shown as an empty string.
			data = "";
			debug(DEBUG_VERBOSE,"field " + fieldName + " not found");
		}

		if (data instanceof ICurrency) {
			// Currency values and numbers are right-aligned unless LEFT is set. DEFAULT therefore
			// gives right alignment.
			alignment = (justification == LEFT) ? 0 : 2;
			string = ((ICurrency) data).stringValue(langInfo,currencySymbol);
		} else {
			// numbers default to right alignment, everything else to left
			if (data instanceof Number) {
				alignment = (justification == LEFT) ? 0 : 2;
			} else {
				alignment = (justification == RIGHT) ? 2 : 0;
			}
			// if no language found then display pojo.
			// if no picture use the language format.
			if (langInfo == null) {
				string = data.toString();
			} else if (picture == null) {
				string = langInfo.format(data);
			} else {
				string = picture.format(data,langInfo);
			}
		}

		debug(DEBUG_VERBOSE,"display " + fieldName + " value \"" + string + "\"");

		// display the new string and its alignment

		translateIcon(data);
		translateText(string,alignment);
	}

	protected void translateIcon(Object data) {}

	protected abstract void setText(String text, int alignment);

	private void translateText(String text, int alignment) {
		// Translation applies only at run time. At design time the text is shown as given.
		if (translate && !Beans.isDesignTime()) {
			text = FormatController.getOutputJob(getName(),text,langInfo).toString();
		}
		setText(text,alignment);
	}
}

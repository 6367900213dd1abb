/*
 * Contract for a button drawn from image files, with separate images for the disabled, depressed
 * and highlight looks, plus text, fonts, colours, border, alignment and action listeners.
 */
package uk.co.calvanex.system.controls;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionListener;

/**
 * Definition of an image button
 */

public interface IImageButtonControl extends IText
{
	// Image
	void setImageFile(String filePath);

	String getImageFile();

	void setAcceptFocus(boolean value);

	boolean getAcceptFocus();

	void setDisabledImageFile(String filePath);

	String getDisabledImageFile();

	void setDepressedImageFile(String filePath);

	String getDepressedImageFile();

	void setHighlightImageFile(String filePath);

	String getHighlightImageFile();

	void setScaling(boolean value);

	boolean getScaling();

	// Border
	void setBorder(int value);

	int getBorder();

	// Text
	void setText(String value);

	/**
	 * The text accessors have the same signatures as those inherited from IText, so one
	 * implementation serves both interfaces.
	 */
	String getText();

	void setFont(Font value);

	Font getFont();

	void setHighlightFont(Font value);
	
	Font getHighlightFont();

	void setFgColor(Color value);

	Color getFgColor();

	void setHighlightColor(Color value);

	Color getHighlightColor();

	// Text & Image align
	void setTextAlignment(int value);

	int getTextAlignment();

	void setImageAlignment(int value);

	int getImageAlignment();

	// Events
	void addActionListener(ActionListener l);
	
	/**
	 * Detaches a listener added through addActionListener; the interface does not define what
	 * happens for null or unregistered listeners.
	 */
	void removeActionListener(ActionListener l);	
}

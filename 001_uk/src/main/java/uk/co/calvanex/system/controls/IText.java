package uk.co.calvanex.system.controls;

/** 
 * Provides a common interface to a UI control that
 * has a textual representation.
 */

public interface IText
{
	void setText(String text);

	String getText();
}

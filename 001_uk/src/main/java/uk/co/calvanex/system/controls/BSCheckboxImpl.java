package uk.co.calvanex.system.controls;

/**
 * Implementation of ICheckbox via awt Checkbox, whose label is the text; it can be swapped with an
 * alternate ControlFactory
 */
public class BSCheckboxImpl extends java.awt.Checkbox implements ICheckbox
{
	public void setText(String text)
	{
		setLabel(text);
	}

	public String getText()
	{
		return getLabel();
	}
}

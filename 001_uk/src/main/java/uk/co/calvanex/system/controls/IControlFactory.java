/*
 * Builds UI controls from a string id and returns them as interfaces; choice and list both come
 * back as IIndex, and label and groupbox both as IText.
 */
package uk.co.calvanex.system.controls;

public interface IControlFactory
{
	IImageButtonControl	createImageButtonControl(String id);

	IText				createLabelControl(String id);

	ITextField			createTextFieldControl(String id);

	IIndex				createChoiceControl(String id);

	IIndex				createListControl(String id);

	ICheckbox			createCheckboxControl(String id);

	IText				createGroupboxControl(String id);
}

package uk.co.calvanex.system.controls;

/**
 * Definition of a label control
 */

public interface ILabel
{
	void setLabel(String label);

	String getLabel();
}

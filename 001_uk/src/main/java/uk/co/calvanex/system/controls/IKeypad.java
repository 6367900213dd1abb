/*
 * Contract for a keypad whose only exposed operation is showing or hiding it.
 */
package uk.co.calvanex.system.controls;

public interface IKeypad
{ 
	void setVisible(boolean value);
}

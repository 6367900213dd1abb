package uk.co.calvanex.system.controls;

/**
 * Definition of a textfield control (<code>TextField</code>)
 */
 
public interface ITextField extends IText
{
	void setText(String text);

	String getText();

	char getEchoChar();

	void setEchoCharacter(char c);
}

/*
 * Chooses the scale's key handler: a keyboardHandler property equal to the string "null" selects
 * NullKeyboardHandler, and anything else, including no property, builds a KeyboardHandler.
 */
package uk.co.calvanex.system.jpos.herbert;

import jpos.config.JposEntry;

public class KeyboardHandlerFactory
{
	public static final IKeyboardHandler getKeyboardHandler(ScaleWrapper scale, 
			POSKeyboardWrapper posKeyboard, JposEntry configEntry)
		{
		Object obj = configEntry.getPropertyValue("keyboardHandler");
		if (obj != null && ((String)obj).equals("null"))
			return new NullKeyboardHandler();
		else
			return new KeyboardHandler(scale,posKeyboard,configEntry);
		}
}

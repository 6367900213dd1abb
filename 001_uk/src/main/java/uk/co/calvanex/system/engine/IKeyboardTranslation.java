package uk.co.calvanex.system.engine;

import java.awt.event.KeyEvent;
import java.io.Serializable;

/**
 * Interface to KeyEvent to String translation
 * 
 */

public interface IKeyboardTranslation extends Serializable
{
	/**
	 * Translate the KeyEvent parameter to a String
	 * 
	 * @param ke
	 * @return String
	 */
	String keyEventName(KeyEvent ke);

	/**
	 * Translate the String parameter to a KeyEvent
	 * 
	 * @param name
	 * @return KeyEvent
	 */
	KeyEvent keyEvent(String name);
}

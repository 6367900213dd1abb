/*
 * Base applet that holds the static current control and its help context string.
 */
package uk.co.calvanex.system.help;

import java.awt.Component;

import uk.co.calvanex.system.base.BasicApplet;

public class BaseHelp extends BasicApplet {

	protected static Component currentControl;
	protected static String controlContext;

}

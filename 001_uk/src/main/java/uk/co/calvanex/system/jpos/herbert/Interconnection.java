/*
 * Pairs each scale with the line display and optional POS keyboard it shares with the application,
 * so both sides hold the same wrapper object whichever side is looked up first. Wrappers are keyed
 * by their real logical name in four static tables. A standalone lookup takes the wrapper a scale
 * already made from the connected table, or makes one and parks it in the unconnected table. A
 * scale lookup does the reverse.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.util.Hashtable;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

public class Interconnection
{
	/**
	 * Wrappers created by a scale lookup and still waiting for the standalone device lookup of the
	 * same name.
	 */
	private static Hashtable connectedLineDisplays = new Hashtable();
	/**
	 * Wrappers created by a standalone lookup and still waiting for a scale to claim them.
	 */
	private static Hashtable unconnectedLineDisplays = new Hashtable();
	private static Hashtable connectedPOSKeyboards = new Hashtable();
	private static Hashtable unconnectedPOSKeyboards = new Hashtable();
	
	public static LineDisplayWrapper findLineDisplayWrapper(String logicalName, JposEntry entry) throws JposException
		{
		Object obj = entry.getPropertyValue("realLogicalName");
		if (obj == null)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "realLogicalName not configured for " + logicalName);

		String lineDisplayName = obj.toString();
		// The entry is removed, not just read, so each parked wrapper is handed over once; a later
		// lookup of the same name finds nothing and creates and parks a fresh wrapper.
		LineDisplayWrapper lineDisplay = (LineDisplayWrapper) connectedLineDisplays.remove(lineDisplayName);
		if (lineDisplay == null)
			{
			lineDisplay = new LineDisplayWrapper(lineDisplayName);
			unconnectedLineDisplays.put(lineDisplayName, lineDisplay);
			}
		return lineDisplay;
		}

	public static POSKeyboardWrapper findPOSKeyboardWrapper(String logicalName, JposEntry entry) throws JposException
		{
		Object obj = entry.getPropertyValue("realLogicalName");
		if (obj == null)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "realLogicalName not configured for " + logicalName);

		String posKeyboardName = obj.toString();
		POSKeyboardWrapper posKeyboard = (POSKeyboardWrapper) connectedPOSKeyboards.remove(posKeyboardName);
		if (posKeyboard == null)
			{
			posKeyboard = new POSKeyboardWrapper(posKeyboardName);
			unconnectedPOSKeyboards.put(posKeyboardName, posKeyboard);
			}
		return posKeyboard;
		}
	
	public static ScaleWrapper findScaleWrapper(String logicalName, JposEntry entry) throws JposException
		{
		Object obj = entry.getPropertyValue("lineDisplayLogicalName");
		if (obj == null)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "lineDisplayLogicalName not configured for " + logicalName);

		String lineDisplayName = obj.toString();
		obj = entry.getPropertyValue("realLogicalName");
		if (obj == null)
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "realLogicalName not configured for " + logicalName);

		String scaleName = obj.toString();
		// Checked before creating, so a display opened earlier by the application is the same
		// object the scale writes to.
		LineDisplayWrapper lineDisplay = (LineDisplayWrapper) unconnectedLineDisplays.remove(lineDisplayName);
		if (lineDisplay == null)
			{
			lineDisplay = new LineDisplayWrapper(lineDisplayName);
			connectedLineDisplays.put(lineDisplayName, lineDisplay);
			}

		POSKeyboardWrapper posKeyboard = null;
		// The keyboard is optional; when the property is absent, the scale gets a null keyboard
		// and no table is touched.
		obj = entry.getPropertyValue("posKeyboardLogicalName");
		if (obj != null)
			{
			String posKeyboardName = obj.toString();
			posKeyboard = (POSKeyboardWrapper) unconnectedPOSKeyboards.remove(posKeyboardName);
			if (posKeyboard == null)
				{
				posKeyboard = new POSKeyboardWrapper(posKeyboardName);
				connectedPOSKeyboards.put(posKeyboardName, posKeyboard);
				}
			}
		return new ScaleWrapper(scaleName, lineDisplay, posKeyboard, entry);
		}
}

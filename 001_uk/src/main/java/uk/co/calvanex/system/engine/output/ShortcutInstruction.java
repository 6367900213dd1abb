/*
 * Holds a keyboard shortcut read from a parsed item's "char" and "code" attributes and reports
 * whether a key event matches it; execute outputs nothing.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.event.KeyEvent;

import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class ShortcutInstruction extends BasicInstruction
{

  private String keyChar;
  private int keyCode;

  public ShortcutInstruction(ParseHTMLItem item)
  {
    keyChar = getStringAttrib(item, "char", null);
    keyCode = getIntAttrib(item, "code", 0);
  }

  public void execute(IOutputDevice outputDevice)
  {
  }

  public boolean shortcutKey(KeyEvent e)
  {
    // A code of 0 means no code was given, so matching falls through to the characters.
    if (keyCode != 0 && e.getKeyCode() == keyCode)
      return true;
    // Each character in keyChar is an alternative, compared without case; "yn" matches a typed 'Y'
    // or 'n'.
    if (keyChar != null)
      for (int i = 0; i < keyChar.length(); i++)
        if (Character.toUpperCase(e.getKeyChar()) == Character.toUpperCase(keyChar.charAt(i)))
          return true;
    return false;
  }

  public boolean equals(Object arg)
  {
    if (!(arg instanceof ShortcutInstruction))
      return false;
    if (keyCode != ((ShortcutInstruction)arg).keyCode)
      return false;
    // Two null character strings count as equal; null never equals a non-null string.
    if (keyChar == null)
    {
      if (((ShortcutInstruction)arg).keyChar != null)
        return false;
    } else if (!keyChar.equals(((ShortcutInstruction)arg).keyChar))
      return false;
    return true;
  }
}

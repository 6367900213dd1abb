/*
 * Message table for the services in this package. Each entry is keyed by a service's deviceName()
 * value plus a suffix for its service description, physical description or physical name. These
 * are followed by shared texts for an interactive health check dialog, its buttons and its prompts
 * for the user.
 */
package uk.co.calvanex.system.jpos.ca;

/**
 * A string resource bundle for locale-dependent messages for components
 * and services in this package.
 */

public class Strings extends uk.co.calvanex.system.jpos.Strings
{
  /**
   * Hands the key/value table to the base resource class; each row holds a key followed by its
   * text.
   */
  public Object[][] getContents()
  {
    return contents;
  }

  /**
   * The key prefixes match the deviceName() strings of the services, such as "IBM.Keylock",
   * "IBM.MSR", "IBM.POSKeyboard" and "USB.MSR", so a renamed device needs its keys renamed here
   * too.
   */
  static private final Object[][] contents =
  {
    {"IBM.Keylock.Service.Description", "IBM Retail ANPOS Keyboard Keylock driver (c) 2000 Example Systems"},
    {"IBM.Keylock.Physical.Description", "IBM Retail ANPOS Keyboard Keylock"},
    {"IBM.Keylock.Physical.Name", "IBM Retail ANPOS Keylock"},

    {"IBM.MSR.Service.Description", "IBM Retail ANPOS Keyboard MSR driver (c) 2000 Example Systems"},
    {"IBM.MSR.Physical.Description", "IBM Retail ANPOS Keyboard MSR"},
    {"IBM.MSR.Physical.Name", "IBM Retail ANPOS MSR"},

    {"IBM.POSKeyboard.Service.Description", "IBM Retail ANPOS Keyboard driver (c) 2000 Example Systems"},
    {"IBM.POSKeyboard.Physical.Description", "IBM Retail ANPOS Keyboard"},
    {"IBM.POSKeyboard.Physical.Name", "IBM Retail ANPOS Keyboard"},

    {"USB.MSR.Service.Description", "Generic USB MSR driver (c) 2000 Example Systems"},
    {"USB.MSR.Physical.Description", "Generic USB MSR"},
    {"USB.MSR.Physical.Name", "Generic USB MSR"},

    {"USB.POSKeyboard.Service.Description", "Generic USB POS Keyboard driver (c) 2000 Example Systems"},
    {"USB.POSKeyboard.Physical.Description", "Generic USB POS Keyboard"},
    {"USB.POSKeyboard.Physical.Name", "Generic USB POS Keyboard"},

    {"WelchAllyn.Scanner.Service.Description", "Welch Allyn Scanner driver (c) 2000 Example Systems"},
    {"WelchAllyn.Scanner.Physical.Description", "Welch Allyn Scanner"},
    {"WelchAllyn.Scanner.Physical.Name", "Welch Allyn Scanner"},

    {"Health.Interactive.OK", "Interactive Health Check: Successful"},
    {"Health.Interactive.Cancelled", "Interactive Health Check: Cancelled"},
    {"Health.Title", "Health Check"},
    {"Button.OK", "OK"},
    {"Button.Cancel", "Cancel"},
    {"Keylock.Turn", "Turn the keylock to each position"},
    {"MSR.Swipe", "Swipe a card"},
    {"Scanner.Scan", "Scan a barcode"}
  };
}

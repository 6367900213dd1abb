/*
 * Sends every parse request to one parser manager, which is looked up from the shared instance
 * once when the class loads; each static method hands its reader and flags to that manager's
 * parseAndClose.
 */
package uk.co.calvanex.system.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.XMLParserManagerFactory;
import uk.co.calvanex.system.iface2.IXMLParserManager;
import uk.co.calvanex.util.config.ParseHTMLException;

/**
 * Static access to the shared XML parser manager.
 */
public class XMLParser {
  /**
   * The lookup runs during class initialisation, so if it throws, the first call to any method
   * here fails.
   */
  private static final IXMLParserManager xmlParserManager= XMLParserManagerFactory.findXMLParserManager(SharedInstance.sharedInstance);

  public static Enumeration parseAndClose(Reader inp, boolean preserveLayout, boolean caseSensitive, String filename)
                               throws ParseHTMLException, IOException {
    return xmlParserManager.parseAndClose(inp, preserveLayout, caseSensitive, filename);
  }
  
  public static Enumeration parseAndClose(Reader inp, String filename)
                               throws ParseHTMLException, IOException {
    // Both layout preservation and case sensitivity are false here.
    return xmlParserManager.parseAndClose(inp, false, false, filename);
  }

  public static Enumeration parse(String filename)
                               throws ParseHTMLException, IOException {
    // The reader comes from a ConfigFile built on the name, and the same name is passed on as the
    // filename argument.
    return xmlParserManager.parseAndClose(new ConfigFile(filename).getBufferedReader(), false, false, filename);      
  }
}

package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.XMLParserManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IXMLParserManager;

/**
 * The factory class to create default instances of the xml
 * parser manager. One instance is returned per virtual machine.
 */
public class XMLParserManagerFactory extends BasicManagerFactory {
  /**
   * Single factory instance for the class; the static finder delegates to it.
   */
  private static XMLParserManagerFactory f = new XMLParserManagerFactory();

  /**
   * Returns the default instance of the xml parser manager.
   *
   * @param c  the requesting component.
   * @return the component.
   */
  public static IXMLParserManager findXMLParserManager(IInstanceComponent c) {
    // The cast holds only while createManager returns an IXMLParserManager.
    return (IXMLParserManager) f.findManager(c);
  }

  /**
   * Whatever is built here must implement IXMLParserManager, or the cast in findXMLParserManager
   * fails.
   */
  protected IInstanceComponent createManager() {
    return new XMLParserManager();
  }

  protected boolean shared() {
    return true;
  }
}

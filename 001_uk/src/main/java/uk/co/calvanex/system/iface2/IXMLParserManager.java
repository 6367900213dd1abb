package uk.co.calvanex.system.iface2;

import java.io.IOException;
import java.io.Reader;
import java.util.Enumeration;

/**
 * Interface to provide parsing services to parse
 * XML fragments and return recognised elements.
 */
public interface IXMLParserManager extends IInstanceComponent 
{
  /**
   * Parse failures surface as ParseHTMLException, and read failures as IOException.
   */
  public Enumeration parseAndClose(Reader r,boolean doTranslationMapping,boolean doTrace,String trimSets) 
     throws uk.co.calvanex.util.config.ParseHTMLException, IOException;
}

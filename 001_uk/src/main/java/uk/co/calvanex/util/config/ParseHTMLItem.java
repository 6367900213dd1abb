package uk.co.calvanex.util.config;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents a parsed HTML item found by a parser of type {@link ParseHTML}.
 * If the item is a tag, then it is a Map of tag attributes to values.
 *
 * @see ParseHTML
 */

public class ParseHTMLItem extends Hashtable {

  /**
   * For a tag this holds the tag name, and for text the text itself. Attributes are the Hashtable
   * entries.
   */
  private String name;
  private boolean isTag;

  /**
   * Line number.
   */

  public int linenr;

  /**
   * linenr is the count of '\n' characters read before this item was created.
   */
  public ParseHTMLItem(String name,boolean isTag,int linenr) {

    this.name=name;
    this.isTag=isTag;
    this.linenr=linenr;
  }

  /**
   * Test if this instance actually represents a tag, or is just a string.&nbsp;
   * @return Returns <code>true</code> if this instance represents a tag.
   */

  public boolean isTag() {return isTag;}

  /**
   * Get the name of a tag or string.&nbsp;  
   * @return The name of a tag, or the text of a string.
   */

  public String name() {return name;}

  /**
   * The attribute value of an attribute.&nbsp;  
   * @param name The name of the attribute.
   * @return The value of the attribute, or <code>null</code> if the attribute
   * does not exist, or this is not a tag.
   */

  public String attrib(String name) {return isTag ? (String)get(name.toLowerCase()) : null;}

  /**
   * Enumerate through the attribute names.&nbsp;
   * @return An enumeration of the attribute names, or <code>null</code>
   * if this instance is not a tag.
   */

  public Enumeration attribs() {return isTag ? keys() : null;}
}

/*
 * Holds a count and an optional array of keys, and renders them either as an indented XML-like
 * element with one line per key or as a single line of text.
 */
package uk.co.calvanex.system.common;

import java.io.PrintWriter;
import java.io.Serializable;
import java.math.BigDecimal;

public class OpaqueData implements Serializable {
  public BigDecimal lcount;
  public Object[] keys = null;


  public void toXml(PrintWriter w) {
    w.println("  <opaque lcount=\"" + lcount + "\">");
    // A null keys array gives the element with no key lines.
    if (keys != null) {
      for (int i=0; i<keys.length; i++) {
        w.println("    <key number=\"" + keys[i] + "\"/>");
      }
    }
    w.println("  </opaque>");
  }

  public String toString() {
    String s = "OpaqueData lcount=" + lcount;
    if (keys != null) {
      for (int i=0; i<keys.length; i++) {
        s = s + " key[" + i + "]=" + keys[i].toString();
      }
    }
    return s;
  }

}

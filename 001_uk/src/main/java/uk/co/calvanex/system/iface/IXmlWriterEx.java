/*
 * Writes an object as XML in several variants, one with an exception flag and one with optional
 * wrapping, or as a CSV header and row, and fills it back from a keys Hashtable for a processor
 * id.
 */
package uk.co.calvanex.system.iface;

import java.io.PrintWriter;
import java.util.Hashtable;

public interface IXmlWriterEx {
  public void toXml3(PrintWriter out,boolean exception);
  public void toXmlEx(PrintWriter out);
  public void toXmlEx(PrintWriter out,boolean wrapped);
    public void toXmlOld(PrintWriter out);
  public void fromXmlEx(Hashtable keys, int processorID);
  public void toCSVHeader(PrintWriter out);
  public void toCSV(PrintWriter out);
}

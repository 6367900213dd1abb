/*
 * Converts a mapped object passed as an argument to XML in several variants or to CSV, and fills a
 * mapped object from a Hashtable of values for a processor id. toCSVHeader needs no object.
 */
package uk.co.calvanex.system.iface.server;

import java.io.PrintWriter;
import java.util.Hashtable;

public interface IMappedConverter {
  public void convertToXmlEx(Object mapped, PrintWriter out);
  public void convertToXmlEx(Object mapped, PrintWriter out,boolean wrapped);
    public void convertToXml3(Object mapped, PrintWriter out,boolean wrapped);
    public void convertToXmlOld(Object mapped, PrintWriter out);
	public void convertFromXmlEx(Object mapped, Hashtable valueHash, int processorID);
	public void toCSVHeader(PrintWriter out);
	public void toCSV(Object mapped, PrintWriter out);
}

/*
 * Wraps an XML pull reader whose first group of calls mirrors XMLStreamReader: cursor movement,
 * element tests and attribute access. It adds loop recording, replay and deletion and a line
 * number. hasNext, next and close can throw any Exception.
 */
package uk.co.calvanex.system.iface;

public interface IXMLStreamReader {
	// standard methods that mirror XMLStreamReader
	public boolean hasNext() throws Exception;
	public int next() throws Exception;
	public String getLocalName();
	public boolean isStartElement();
	public boolean isEndElement();
	public int getAttributeCount();
	public String getAttributeLocalName(int nbr);
	public String getAttributeValue(int nbr);
	public String getAttributeValue(String namespace, String name);
	public void close() throws Exception;
	// additional methods
	public void recordLoop();
  public void replayLoop();
  public void deleteLoop();
  public int getLineNumber();
}

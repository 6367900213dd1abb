package uk.co.calvanex.system.management.error;

import org.w3c.dom.Element;

/**
 * This exception is thrown when there are problems accessing the data files used for
 * JMX management.
 */
public class DataAccessException extends BasicException {
	/**
	 * Set only by the constructor that takes an element, so getElement returns null for the other
	 * two.
	 */
	private Element element;
	public DataAccessException( String s) { super( s, null); }
	public DataAccessException( String s, Element element) { super( s, null); this.element = element; }
	public DataAccessException( String s, Exception e) { super( s, e); }
	public Element getElement() { return element; }
}

package uk.co.calvanex.system.management.error;

import org.w3c.dom.Element;

/**
 * This exception is thrown when there are syntax errors in the data file used for
 * JMX management.
 */
public class SyntaxException extends BasicException {
	private Element element;
	/**
	 * Every constructor funnels into the three-argument form, so the element and cause may each be
	 * null.
	 */
	public SyntaxException( String s) { this( s, null); }
	public SyntaxException( String s, Element element) { this( s, element, null); }
	public SyntaxException( String s, Element element, Exception e) { super( s, e); this.element = element; }
	public Element getElement() { return element; }
	/**
	 * Returns null when no element was supplied, rather than throwing.
	 */
	public String getTagName() { return element == null ? null : element.getTagName(); }
}

package uk.co.calvanex.system.management.error;

import org.w3c.dom.Element;

/**
 * This exception is thrown when there is a missing value in data and there is
 * no default defined
 */
public class NoSuchDataException extends SyntaxException {
	/**
	 * The element is the node whose value was missing and has no default; getTagName gives its
	 * tag.
	 */
	public NoSuchDataException( String s, Element element) { super( s, element); }
}

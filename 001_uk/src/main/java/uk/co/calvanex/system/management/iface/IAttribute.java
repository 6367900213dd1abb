/*
 * Attribute whose value is a DOM element, readable also as text, and which can be checked against
 * an attribute descriptor.
 */
package uk.co.calvanex.system.management.iface;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for attributes.
 */
public interface IAttribute extends IData {
	Element getValue();
	String getText();
	void check( IAttributeDescriptor adesc, Element element) throws SyntaxException, DataAccessException;
}

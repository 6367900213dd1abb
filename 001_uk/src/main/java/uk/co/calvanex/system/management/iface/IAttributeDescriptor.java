/*
 * Describes one named attribute; it is configured from a DOM element, its parent bean descriptor
 * and an xpath string, and then checks attributes for a boolean verdict.
 */
package uk.co.calvanex.system.management.iface;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for attribute descriptors.
 */
public interface IAttributeDescriptor extends IBasicDescriptor {
	String getName();
	void configure( IBeanDescriptor bdesc, String xpath, Element element) throws SyntaxException;
	boolean check( IAttribute attribute) throws SyntaxException, DataAccessException;
}

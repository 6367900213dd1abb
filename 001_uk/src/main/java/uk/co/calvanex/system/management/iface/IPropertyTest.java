/*
 * Check on an attribute that is configured from an attribute descriptor and a DOM element, then
 * applied to attributes for a boolean result.
 */
package uk.co.calvanex.system.management.iface;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Interface for checking properties.
 */
public interface IPropertyTest {
	/**
	 * Unlike check, this declares no checked exceptions.
	 */
	void configure( IAttributeDescriptor adesc, Element element);
	boolean check( IAttribute attribute) throws SyntaxException, DataAccessException;
}

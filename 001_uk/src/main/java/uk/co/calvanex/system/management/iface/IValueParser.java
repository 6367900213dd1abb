/*
 * Turns a DOM element into a string value, and reports failures as syntax or data-access
 * exceptions.
 */
package uk.co.calvanex.system.management.iface;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Interface for parsing values.
 */
public interface IValueParser {
	public String parse( Element element) throws SyntaxException, DataAccessException;
}

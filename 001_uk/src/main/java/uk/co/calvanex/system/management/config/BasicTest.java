package uk.co.calvanex.system.management.config;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IAttribute;
import uk.co.calvanex.system.management.iface.IAttributeDescriptor;
import uk.co.calvanex.system.management.iface.IManagement;
import uk.co.calvanex.system.management.iface.IPropertyTest;
import uk.co.calvanex.system.management.iface.IValueParser;

/**
 * This abstract class serves as a template for implementations of
 * classes that test property values.
 */

public abstract class BasicTest implements IPropertyTest
{
	// //////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// //////////////////////////////////////////////////////////////////////

	private IManagement system; // IManagement instance
	private Element element; // Element
	private IValueParser parser; // Parser

	// //////////////////////////////////////////////////////////////////////
	// IPropertyTest IMPLEMENTATION
	// //////////////////////////////////////////////////////////////////////

	/**
	 * This method checks <code>obj</code> against the test conditions.
	 * @param obj The attribute to test.
	 * @return <code>true</code> if the conditions pass.
	 * @exception SyntaxException For a syntax error.
	 * @exception DataAccessException If an error occurs.
	 */
	public boolean check(IAttribute obj)
		throws SyntaxException, DataAccessException
	{
		// The test value is parsed again on every check, so embedded <data> references reflect
		// current values.
		return checkImpl(parse(), obj.getText()); // Check contents
	}

	/**
	 * This method checks <code>test</code> against <code>obj</code>
	 * using subclass-defined conditions.
	 * @param test The test value.
	 * @param obj The attribute value to test.
	 * @return <code>true</code> if the conditions pass.
	 */
	protected abstract boolean checkImpl(String test, String obj);

	/**
	 * This method supplies configuration to the instance.
	 * @param owner The descriptor that owns this instance.
	 * @param elem The root element.
	 */
	public void configure(IAttributeDescriptor owner, Element elem)
	{
		// Only the element is kept here; it is parsed when check() runs, not during configuration.
		parser = new Parser(owner.getManagement());
		element = elem;
	}

	/**
	 * This method parses the value attribute of the DOM element.
	 * @return The parsed value
	 * @exception SyntaxException For a syntax error.
	 * @exception DataAccessException If an error occurs.
	 */
	protected String parse()
		throws SyntaxException, DataAccessException
	{
		return parser.parse(element);
	}

	// //////////////////////////////////////////////////////////////////////
	// Parser CLASS
	// //////////////////////////////////////////////////////////////////////

	class Parser extends BasicValueParser
	{
		/**
		 * This method constructs the instance.
		 */
		Parser(IManagement system)
		{
			super(system);
		}
	}
}

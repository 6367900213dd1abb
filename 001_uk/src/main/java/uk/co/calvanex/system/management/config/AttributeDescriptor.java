/*
 * Describes one named bean attribute and the property tests its value must pass. A child element
 * becomes an IPropertyTest when its tag maps to a class in this package named after the tag plus
 * "Test". Other elements go to the base descriptor. check runs the collected tests in turn against
 * an attribute. parse expands an element through an inner parser that puts the attribute name in
 * place of name elements.
 */
package uk.co.calvanex.system.management.config;

import java.util.Vector;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IAttribute;
import uk.co.calvanex.system.management.iface.IAttributeDescriptor;
import uk.co.calvanex.system.management.iface.IBeanDescriptor;
import uk.co.calvanex.system.management.iface.IManagement;
import uk.co.calvanex.system.management.iface.IPropertyTest;
import uk.co.calvanex.system.management.iface.IValueParser;

/**
 * Implements an IAttributeDescriptor object
 */
public class AttributeDescriptor extends BasicDescriptor implements IAttributeDescriptor, IValueParser
{
	/**
	 * Constructor
	 */
	public AttributeDescriptor() {}

	// Private members
	private String name;
	private IValueParser parser;
	private Vector vector = new Vector();


	// IAttributeDescriptor
	
	public String getName()
	{
		return name;
	}

	public void configure(IBeanDescriptor owner, String name, Element root) throws SyntaxException
	{
		this.name = name;
		// The name and parser are set before the base configuration runs, because configureImpl
		// passes this descriptor to each test's configure, which may read them.
		parser = this.new Parser(owner.getManagement());
		super.configure(owner, root);
	}

	protected void configureImpl(Element element) throws SyntaxException
	{
		// Look for a sanity check element
		try
		{
			String className = element.getTagName();
			// Builds the class name by capitalising the tag's first letter. For example, tag "max"
			// gives uk.co.calvanex.system.management.config.MaxTest and "differ" gives DifferTest.
			className = "uk.co.calvanex.system.management.config." + className.substring(0,1).toUpperCase() + className.substring(1) + "Test";
			IPropertyTest test = (IPropertyTest)Class.forName(className).newInstance(); 
			test.configure(this, element);
			vector.addElement(test);
		}
		catch(InstantiationException e)
		{
			throw new SyntaxException("Cannot instantiate class", element, e);
		}
		catch(IllegalAccessException e)
		{
			throw new SyntaxException("Cannot instantiate class", element, e);
		}
		catch(ClassNotFoundException e)
		{
			// Not one of the standard tests, leave it to the base descriptor
			super.configureImpl(element);
		}
	}
	
	public boolean check(IAttribute attrib) throws SyntaxException, DataAccessException
	{
		// Tests run in configuration order, and the first failure ends the check. With no tests
		// configured, every attribute passes.
		for (int i = 0; i < vector.size(); i++)
		{
			IPropertyTest test = (IPropertyTest)vector.elementAt(i);
			if (!test.check(attrib))
				return false;
		}
		return true;
	}
	
	public String parse(Element root) throws SyntaxException, DataAccessException
	{
		return parser.parse(root);
	}

	class Parser extends BasicValueParser
	{
		Parser(IManagement system)
		{
			super(system);
		}

		protected void parseElement(Element element, StringBuffer buffer) throws SyntaxException, DataAccessException
		{
			// A name element expands to the enclosing descriptor's attribute name. Every other
			// element is left to the base parser.
			if (element.getTagName().equals("name"))
				buffer.append(AttributeDescriptor.this.getName());
			else
			{
				super.parseElement(element, buffer);
			}
		}
	}
}

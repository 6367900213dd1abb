package uk.co.calvanex.system.management.iface;

import java.util.Enumeration;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for beans.
 * Beans are JMX MBeans with additional support through descriptors for
 * attributes with textual descriptions and application messages for 'bean
 * is OK' and 'bean is in error'.
 */
public interface IBean extends IData {
	String getDomain();
	String getContainer();
	String getInstance();
	/**
	 * The enumeration is untyped, so callers cast each element to IAttribute.
	 */
	Enumeration attributes();
	IAttribute attribute( String name);
	/**
	 * Looks the attribute up by descriptor instead of by name.
	 */
	IAttribute attribute( IAttributeDescriptor adesc);
	boolean attributeExists( IAttributeDescriptor adesc);
	/**
	 * Validates this bean against its descriptor, reporting problems as exceptions.
	 */
	void check( IBeanDescriptor bdesc) throws SyntaxException, DataAccessException;
}

package uk.co.calvanex.system.management.iface;

import java.util.Enumeration;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for components.
 * Components are groups of JMX MBeans with additional support through descriptors for
 * beans with textual descriptions and application messages for 'component is OK' and 'component
 * is in error'.
 */
public interface IComponent extends IData {
	String getType();
	boolean isOnline();
	/**
	 * Unlike beans, this may throw, so callers must handle data access and syntax errors.
	 */
	Enumeration subcomponents() throws SyntaxException, DataAccessException;
	Enumeration beans();
	IBean bean( String domain);
	/**
	 * The single-argument form matches by domain only; this one matches the full domain, container
	 * and instance.
	 */
	IBean bean( String domain, String container, String instance);
	IBean bean( IBeanDescriptor bdesc);
	boolean beanExists( IBeanDescriptor bdesc);
	/**
	 * Validates the whole component against its descriptor.
	 */
	void check( IComponentDescriptor cdesc) throws SyntaxException, DataAccessException;
}

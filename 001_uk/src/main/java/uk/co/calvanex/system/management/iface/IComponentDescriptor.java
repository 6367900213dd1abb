/*
 * Describes a component type and its bean descriptors, which are found by domain, container and
 * instance, or by bean.
 */
package uk.co.calvanex.system.management.iface;

import java.util.Enumeration;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for component descriptors.
 */
public interface IComponentDescriptor extends IBasicDescriptor {
	String getType();
	Enumeration beanDescriptors();
	IBeanDescriptor beanDescriptor( String domain, String container, String instance);
	IBeanDescriptor beanDescriptor( IBean bean);
	void sanityCheck( IComponent component) throws SyntaxException;
	/**
	 * Configured from its parent configuration descriptor together with an xpath string and a DOM
	 * element.
	 */
	void configure( IConfigurationDescriptor confdesc, String xpath, Element element) throws SyntaxException;
}

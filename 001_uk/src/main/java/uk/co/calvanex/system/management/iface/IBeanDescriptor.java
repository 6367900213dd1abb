/*
 * Describes a bean identified by domain, container and instance; it holds attribute descriptors
 * that can be looked up by name or by attribute.
 */
package uk.co.calvanex.system.management.iface;

import java.util.Enumeration;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for bean descriptors.
 */
public interface IBeanDescriptor extends IBasicDescriptor {
	String getDomain();
	String getContainer();
	String getInstance();
	Enumeration attributeDescriptors();
	IAttributeDescriptor attributeDescriptor( String name);
	IAttributeDescriptor attributeDescriptor( IAttribute attribute);
	void sanityCheck( IBean bean) throws SyntaxException;
	/**
	 * Takes its identity and DOM element from the parent component descriptor.
	 */
	void configure( IComponentDescriptor cdesc, String domain, String container, String instance, Element element) throws SyntaxException;
}

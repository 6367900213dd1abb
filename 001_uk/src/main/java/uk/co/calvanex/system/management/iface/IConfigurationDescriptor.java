/*
 * Top of the descriptor tree: it holds component descriptors found by type or by component, and is
 * configured from the management system and a DOM element.
 */
package uk.co.calvanex.system.management.iface;

import java.util.Enumeration;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for configuration descriptors.
 */
public interface IConfigurationDescriptor extends IBasicDescriptor {
	Enumeration componentsDescriptors();
	IComponentDescriptor componentDescriptor( String type);
	IComponentDescriptor componentDescriptor( IComponent component);
	void configure( IManagement management, Element element) throws SyntaxException;
}

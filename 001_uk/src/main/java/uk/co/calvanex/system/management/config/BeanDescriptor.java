/*
 * Describes one bean by domain, container and instance, and holds its attribute descriptors keyed
 * by attribute name. configure records the bean's identity before the base configuration runs.
 * configureImpl turns each attribute element into an AttributeDescriptor owned by this bean, and
 * passes other elements to the base descriptor. sanityCheck requires every described attribute to
 * exist on a given bean.
 */
package uk.co.calvanex.system.management.config;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.SanityCheckException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IAttribute;
import uk.co.calvanex.system.management.iface.IAttributeDescriptor;
import uk.co.calvanex.system.management.iface.IBean;
import uk.co.calvanex.system.management.iface.IBeanDescriptor;
import uk.co.calvanex.system.management.iface.IComponentDescriptor;

/**
 * Implements the IBeanDescriptor interface
 */
public class BeanDescriptor extends BasicDescriptor implements IBeanDescriptor
{
	/**
	 * Constructor
	 */
	public BeanDescriptor() {}
	
	// Private members
	private String domain;
	private String container;
	private String instance;
	private Hashtable hash = new Hashtable();


	// IBeanDescriptor
	
	public String getDomain()
	{
		return domain;
	}

	public String getContainer()
	{
		return container;
	}

	public String getInstance()
	{
		return instance;
	}

	public IAttributeDescriptor attributeDescriptor(String name)
	{
		// Returns null when no attribute of that name was configured.
		return (IAttributeDescriptor)hash.get(name);
	}
	
	public IAttributeDescriptor attributeDescriptor(IAttribute attribute)
	{
		return attributeDescriptor(attribute.getName());
	}
	
	public Enumeration attributeDescriptors()
	{
		return hash.elements();
	}
	
	public void sanityCheck(IBean bean) throws SyntaxException
	{
		// Hashtable enumeration order is unspecified, so when several attributes are missing,
		// which one is reported can vary.
		Enumeration descriptors = attributeDescriptors();
		while(descriptors.hasMoreElements())
		{
			IAttributeDescriptor desc = (IAttributeDescriptor)descriptors.nextElement();
			if (!bean.attributeExists(desc))
				throw new SanityCheckException(this, desc);
		}
	}
	
	public void configure(IComponentDescriptor owner, String domain, String container, String instance, Element root) throws SyntaxException
	{
		this.domain = domain;
		this.container = container;
		this.instance = instance;
		super.configure(owner, root);
	}
	
	protected void configureImpl(Element element) throws SyntaxException
	{
		if (element.getTagName().equals("attribute"))
		{
			String name = element.getAttribute("name");
			// DOM getAttribute returns an empty string for an absent attribute, so an attribute
			// element without a name is rejected here.
			if (name == null || name.equals(""))
				throw new SyntaxException("Bean attribute required", element);
			IAttributeDescriptor attr = new AttributeDescriptor();
			attr.configure(this, name, element);
			// Hashtable.put returns the entry it replaces, so a second attribute element with the
			// same name is reported as a duplicate.
			if (hash.put(name, attr) != null)
				throw new SyntaxException("Duplicate attribute", element);
		}
		else
		{
			super.configureImpl(element);
		}
	}
}

/*
 * Describes a component type and the bean descriptors it expects, keyed by a string built from
 * domain, container and instance. Bean elements become BeanDescriptor objects owned by this
 * component, and other elements go to the base descriptor. Lookup goes from the most specific key
 * to the least. As a result, a descriptor configured with only a domain serves every bean in that
 * domain that has no closer match. sanityCheck requires every described bean to exist in a given
 * component.
 */
package uk.co.calvanex.system.management.config;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.error.SanityCheckException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IBean;
import uk.co.calvanex.system.management.iface.IBeanDescriptor;
import uk.co.calvanex.system.management.iface.IComponent;
import uk.co.calvanex.system.management.iface.IComponentDescriptor;
import uk.co.calvanex.system.management.iface.IConfigurationDescriptor;

/**
 * Implements the IComponentDescriptor interface
 */
public class ComponentDescriptor extends BasicDescriptor implements IComponentDescriptor
{
	/**
	 * Constructor
	 */
	public ComponentDescriptor() {}
	
	// Private members
	private String type;
	private Hashtable hash = new Hashtable();

	// IComponentDescriptor

	public String getType()
	{
		return type;
	}
	
	public Enumeration beanDescriptors()
	{
		return hash.elements();
	}
	
	public IBeanDescriptor beanDescriptor(String domain, String container, String instance)
	{
		// Example: domain "d", container "c" and instance "i" first try
		// "domain=d,container=c,instance=i", then "domain=d,container=c", then "domain=d". The
		// result is null if none of these is configured.
		String key = key(domain, container, instance);
		IBeanDescriptor bean = (IBeanDescriptor)hash.get(key);
		if (bean == null)
		{
			key = key(domain, container, null);
			bean = (IBeanDescriptor)hash.get(key);
		}
		if (bean == null)
		{
			key = key(domain, null, null);
			bean = (IBeanDescriptor)hash.get(key);
		}
		return bean;
	}

	public IBeanDescriptor beanDescriptor(IBean bean)
	{
		return beanDescriptor(bean.getDomain(), bean.getContainer(), bean.getInstance());
	}
	
	public void sanityCheck(IComponent component) throws SyntaxException
	{
		Enumeration descriptors = beanDescriptors();
		while(descriptors.hasMoreElements())
		{
			IBeanDescriptor desc = (IBeanDescriptor)descriptors.nextElement();
			if (!component.beanExists(desc))
				throw new SanityCheckException(this, desc);
		}
	}
	
	public void configure(IConfigurationDescriptor owner, String type, Element root) throws SyntaxException
	{
		this.type = type;
		super.configure(owner, root);
	}

	protected void configureImpl(Element element) throws SyntaxException
	{
		if (element.getTagName().equals("bean"))
		{
			String domain = element.getAttribute("domain");
			String container = element.getAttribute("container");
			String instance = element.getAttribute("instance");
			// Domain is mandatory. An empty container or instance becomes null so that it is left
			// out of the key, which matches the keys the fallback lookup builds.
			if (domain == null || domain.equals(""))
				throw new SyntaxException("Domain required", element);
			if (container.equals(""))
				container = null;
			if (instance.equals(""))
				instance = null;
			IBeanDescriptor bean = new BeanDescriptor();
			bean.configure(this, domain, container, instance, element);
			String key = key(domain, container, instance);
			// A second bean element with the same domain, container and instance yields the same
			// key and is rejected as a duplicate.
			if (hash.put(key, bean) != null)
				throw new SyntaxException("Duplicate bean", element);
		}
		else
		{
			super.configureImpl(element);
		}
	}

	/**
	 * Null parts are omitted from the key, so key("d", null, "i") gives "domain=d,instance=i" and
	 * key("d", null, null) gives "domain=d".
	 */
	private String key(String domain, String container, String instance)
	{
		String key = "domain=" + domain;
		if (container != null)
			key += ",container=" + container;
		if (instance != null)
			key += ",instance=" + instance;
		return key;
	}	
}

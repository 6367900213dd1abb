package uk.co.calvanex.system.management.config;

import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IComponent;
import uk.co.calvanex.system.management.iface.IComponentDescriptor;
import uk.co.calvanex.system.management.iface.IConfigurationDescriptor;
import uk.co.calvanex.system.management.iface.IManagement;

/**
 * This class implements the IConfigurationDescriptor interface. This is the
 * top-level descriptor of the configuration.
 */

public class ConfigurationDescriptor
	implements IConfigurationDescriptor
{
	// //////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// //////////////////////////////////////////////////////////////////////

	private IManagement owner; // IManagement instance
	private Element description; // <description>
	private Element okMessage; // <ok>
	private Element errorMessage; // <error>
	private Element offlineMessage; // <offline>
	/**
	 * Component type name --> component descriptor.
	 */
	private Hashtable hash = new Hashtable();

	// //////////////////////////////////////////////////////////////////////
	// IConfigurationDescriptor IMPLEMENTATION
	// //////////////////////////////////////////////////////////////////////

	/**
 	 * This method returns the IManagement instance that owns the
 	 * descriptor.
 	 * @return The management instance.
 	 */
	public IManagement getManagement()
	{
		// Top of the owner chain: every descriptor's getManagement() ends here.
		return owner; // Return management instance
	}

	/**
 	 * This method returns the description of the resource.
 	 * @return The XML element or <code>null</code>.
 	 */
	public Element getDescription()
	{
		// These getters do not fall back to anything, so null here means null for every descriptor
		// that inherits from this one.
		return description;
	}

	/**
 	 * This method returns the action text for the resource when the value of
 	 * the resource is sane.
 	 * @return The DOM element or <code>null</code>.
 	 */
	public Element getOKMessage()
	{
		return okMessage;
	}

	/**
 	 * This method returns the action text for the resource when the value of
 	 * the resource is insane.
 	 * @return The DOM element or <code>null</code>.
 	 */
	public Element getErrorMessage()
	{
		return errorMessage;
	}

	/**
 	 * This method returns the action text for the resource when the
 	 * resource is not available.
 	 * @return The DOM element or <code>null</code>.
 	 */
	public Element getOfflineMessage()
	{
		return offlineMessage;
	}

	/**
	 * This method returns a list of the IComponentDescriptor instances of the
	 * descriptor.
	 * @return The enumerator.
	 */
	public Enumeration componentsDescriptors()
	{
		return hash.elements(); // Return descriptors
	}

	/**
	 * This method returns a IComponentDescriptor instance given a type
	 * name. This locates the IComponentDescriptor that describes a type.
	 * @param type The component type name.
	 * @return The descriptor or <code>null</code>.
	 */
	public IComponentDescriptor componentDescriptor(String type)
	{
		return (IComponentDescriptor) hash.get(type); // Return descriptor
	}

	/**
	 * This method returns a IComponentDescriptor instance given a component
	 * instance. This locates the IComponentDescriptor that describes a
	 * component.
	 * @param obj The actual component.
	 * @return The descriptor or <code>null</code>.
	 */
	public IComponentDescriptor componentDescriptor(IComponent obj)
	{
		return componentDescriptor(obj.getType());
	}

	// //////////////////////////////////////////////////////////////////////
	// CONFIGURATION
	// //////////////////////////////////////////////////////////////////////

	/**
	 * This method supplies configuration to the instance.
	 * @param manager The management instance that owns the descriptor.
	 * @param root The root DOM element.
	 * @exception SyntaxException For a syntax error.
	 */
	public void configure(IManagement manager, Element root)
		throws SyntaxException
	{
		// Stored first, because component descriptors ask for the management instance while they
		// are being configured.
		owner = manager; // Save manager instance
		String tag = root.getTagName();
		// The document element must be <xml>. Any other root is rejected before any children are
		// read.
		if (!tag.equals("xml"))
			throw new SyntaxException("Expected <xml>", root);
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (!(node instanceof Element)) continue;
			Element elem = (Element) node;
			tag = elem.getTagName();
			// <configuration> and <component> can appear in any order and any number of times. Any
			// other element is rejected.
			if (tag.equals("configuration"))
				configure(elem);
			else if (tag.equals("component"))
				component(elem);
			else
				throw new SyntaxException("Expected <component>", elem);
		}
	}

	/**
	 * This method processes the element <code>root</code>.
	 * @param root The root element.
	 * @exception SyntaxException For a syntax error.
	 */
	private void configure(Element root)  throws SyntaxException
	{
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			if (!(node instanceof Element)) continue;
			Element elem = (Element) node;
			String tag = elem.getTagName();
			// If a tag appears in more than one <configuration> block, the last one wins.
			if (tag.equals("description"))
				description = elem;
			else if (tag.equals("ok"))
				okMessage = elem;
			else if (tag.equals("error"))
				errorMessage = elem;
			else if (tag.equals("offline"))
				offlineMessage = elem;
			else
				throw new SyntaxException("Unknown tag", elem);
		}
	}

	/**
	 * This method processes the component definition.
	 * @param elem The root element.
	 * @exception SyntaxException For a syntax error.
	 */
	private void component(Element elem) throws SyntaxException
	{
		String attr = elem.getAttribute("type");
		// The type is the key for componentDescriptor(), so it is required.
		if ((attr == null) || (attr.equals("")))
			throw new SyntaxException("Component type required", elem);
		IComponentDescriptor comp = new ComponentDescriptor();
		comp.configure(this, attr, elem);
		// A second component with the same type is reported as a syntax error.
		if (hash.put(attr, comp) != null)
			throw new SyntaxException("Duplicate component type", elem);
	}
}

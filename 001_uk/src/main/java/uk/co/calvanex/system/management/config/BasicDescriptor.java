package uk.co.calvanex.system.management.config;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IBasicDescriptor;
import uk.co.calvanex.system.management.iface.IManagement;

/**
 * This abstract class is used as a template for implementions of
 * IBasicDescriptor.
 */

public abstract class BasicDescriptor implements IBasicDescriptor
{
	// //////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// //////////////////////////////////////////////////////////////////////

	private IBasicDescriptor owner;
	/**
	 * A null field means "not set here", and each getter then asks the owner.
	 */
	private Element description; // <description>
	private Element okMessage; // <ok>
	private Element errorMessage; // <error>
	private Element offlineMessage; // <offline>

	// //////////////////////////////////////////////////////////////////////
	// IBasicDescriptor IMPLEMENTATION
	// //////////////////////////////////////////////////////////////////////

	/**
 	 * This method returns the IManagement instance that owns the descriptor.
 	 * @return The management instance.
 	 */
	public IManagement getManagement()
	{
		// Walks up the owner chain to the top-level descriptor, so this only works after
		// configure().
		return owner.getManagement(); // Return management instance
	}

	/**
 	 * This method returns the description of the resource.
 	 * @return The XML element or <code>null</code>.
 	 */
	public Element getDescription()
	{
		// Attribute, bean and component descriptors inherit these elements from their owners, up
		// to the configuration-wide defaults.
		return (description == null) ?
			owner.getDescription() : description; // Return description
	}

	/**
 	 * This method returns the action text for the resource when the value of
 	 * the resource is sane.
 	 * @return The DOM element or <code>null</code>.
 	 */
	public Element getOKMessage()
	{
		return (okMessage == null) ?
			owner.getOKMessage() : okMessage; // Return ok message
	}

	/**
 	 * This method returns the action text for the resource when the value of
 	 * the resource is insane.
 	 * @return The DOM element or <code>null</code>.
 	 */
	public Element getErrorMessage()
	{
		return (errorMessage == null) ?
			owner.getErrorMessage() : errorMessage; // Return error message
	}

	/**
 	 * This method returns the action text for the resource when the
 	 * resource is not available.
 	 * @return The DOM element or <code>null</code>.
 	 */
	public Element getOfflineMessage()
	{
		return (offlineMessage == null) ?
			owner.getOfflineMessage() : offlineMessage; // Return offline message
	}

	/**
 	 * This method supplies configuration to the instance.
 	 * @param owner The owner of the instance.
 	 * @param root The root DOM element.
 	 * @exception SyntaxException For a syntax error.
 	 */
	protected void configure(IBasicDescriptor owner, Element root)
		throws SyntaxException
	{
		// The owner must be set before the children are processed, because subclasses call
		// getManagement() while configuring.
		this.owner = owner; // Save parent
		errorMessage = null; // No action
		okMessage = null; // No action
		description = null; // No description
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			// Text, comments and other non-element nodes between tags are skipped.
			if (!(node instanceof Element)) continue;
			configureImpl((Element) node);
		}
	}

	/**
 	 * This method processes the element <code>elem</code>.
 	 * @param elem The element.
 	 * @exception SyntaxException For a syntax error.
 	 */
	protected void configureImpl(Element elem) throws SyntaxException
	{
		// If a tag appears more than once, the last one wins. Subclasses handle their own tags
		// first and pass the rest here.
		String tag = elem.getTagName();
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

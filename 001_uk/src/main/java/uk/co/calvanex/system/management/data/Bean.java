package uk.co.calvanex.system.management.data;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.co.calvanex.system.engine.server.RemoteDeviceSupport;
import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IAttribute;
import uk.co.calvanex.system.management.iface.IAttributeDescriptor;
import uk.co.calvanex.system.management.iface.IBean;
import uk.co.calvanex.system.management.iface.IBeanDescriptor;
import uk.co.calvanex.system.management.iface.IComponent;

/**
 * The background class for the Managed Bean data in the management tool.
 *
 * @see     IBean
 * @see     Attribute
 * @see     Component
 */
public class Bean
    extends BasicData
    implements IBean
{
	private String domain;
	private String container;
	private String instance;
	private IComponent owner;
	private RemoteDeviceSupport remote;
	/**
	 * Maps attribute name to Attribute. The whole table is replaced, not updated, at the end of
	 * each completed check.
	 */
	private Hashtable hash = new Hashtable();
	private boolean ok = true;
	
	/**
	 * Creates a managed bean as a child of a component.
	 *
	 * @param   name    the JMX name of the managed bean
	 * @param   owner   the component owning this managed bean
	 * @param	remote  the object being used to pick up management data
	 */
	public Bean(String name, IComponent owner, RemoteDeviceSupport remote)
	{
		super(name, owner.getManagement());
		this.owner = owner;
		this.remote = remote;
		
		// Splits a JMX object name of the form domain:key=value,... For example
		// "D:container=C,instance=I" gives domain "D", container "C" and instance "I". Without a
		// colon the whole name is the domain, and container and instance stay null. Keys other
		// than these two are ignored.
		int i = name.indexOf(':');
		if (i < 0)
			domain = name;
		else
		{
			domain = name.substring(0, i);
			
			StringTokenizer tok = new StringTokenizer (name.substring(i+1), ",");
			while (tok.hasMoreTokens())
			{
				String s = tok.nextToken();
				// The offsets 10 and 9 are the lengths of "container=" and "instance=".
				if (s.startsWith("container="))
					container = s.substring(10);
				else if (s.startsWith("instance="))
					instance = s.substring(9);
			}
		}
	}
	
	
	/**
	 * Returns the JMX naming domain for the managed bean
	 *
	 * @return  the JMX naming domain for the managed bean
	 */
	public String getDomain()
	{
		return domain;
	}
	
	
	/**
	 * Returns the JMX naming container for the managed bean
	 *
	 * @return  the JMX naming container for the managed bean
	 */
	public String getContainer()
	{
		return container;
	}
	
	
	/**
	 * Returns the JMX naming instance for the managed bean
	 *
	 * @return  the JMX naming instance for the managed bean
	 */
	public String getInstance()
	{
		return instance;
	}
	
	
	/**
	 * This method returns the safety status for this managed bean as it was last
	 * checked using the check(IBeanDescriptor) method.
	 *
	 * @return  the safety status for this managed bean
	 */
	public boolean isOK()
	{
		return ok;
	}
	
	
	/**
	 * This method returns an enumeration of the attributes within the
	 * bean that were discovered during the last check.  Access to the
	 * elements during the enumeration's useful lifetime will result in
	 * IAttribute objects.  This may be followed by calls to the method
	 * check(IBeanDescriptor) to update the data.
	 * <p>
	 * Note: only attributes for which the descriptor supplies an
	 * attribute descriptor are kept after a check.
	 *
	 * @return  an enumeration of the attributes within the bean that
	 *          were discovered during the last check
	 * @see IAttribute
	 */
	public Enumeration attributes()
	{
		return hash.elements();
	}
	
	/**
	 * This method returns a reference to the named attribute.
	 *
	 * @return  a reference to the named attribute, or null if the
	 *          requested attribute does not exist.
	 */
	public IAttribute attribute(String name)
	{
		return (IAttribute)hash.get(name);
	}
	
	/**
	 * This method returns a reference to the named attribute.
	 *
	 * @return  a reference to the named attribute, or null if the
	 *          requested attribute does not exist.
	 */
	public IAttribute attribute(IAttributeDescriptor desc)
	{
		return attribute(desc.getName());
	}
	
	/**
	 * This method tests whether the specified attribute exists within
	 * the bean.
	 *
	 * @param desc  the descriptor to use to choose the attribute
	 * @return  whether the specified attribute exists.
	 */
	public boolean attributeExists(IAttributeDescriptor desc)
	{
		return (attribute(desc.getName()) != null);
	}
	
	
	/**
	 * This method examines the status of the managed bean as it and
	 * the attributes within it appear using the descriptor provided.  This
	 * method is passed a bean descriptor providing information from
	 * the configuration file.
	 * <p>
	 * The status of each attribute is set within the method IAttribute.check().
	 *
	 * @param desc  the descriptor to use to configure the data
	 * @throws SyntaxException  if the XML naming is not compliant with
	 *              the management DTD
	 * @throws DataAccessException  if the XML naming and data structure
	 *              are not correct.
	 */
	public void check(IBeanDescriptor desc)
	throws SyntaxException, DataAccessException
	{
		configure(desc);
		
		Element root;
		try
		{
			// The bean name is URL-encoded before it is handed over. Any failure while fetching
			// becomes a DataAccessException.
			root = remote.fetchJmxBeanData (owner.getName(),
				URLEncoder.encode (getName())).getDocumentElement();
		}
		catch (Exception ex)
		{
			throw new DataAccessException ("Error getting data", ex);
		}
		
		// The reply must nest as <xml><object><attributes><attribute name=...>, and any element
		// with another tag throws. Non-element children, such as whitespace text, are skipped at
		// every level.
		String tagName = root.getTagName();
		if (!tagName.equals("xml"))
			throw new DataAccessException("Expected <xml>", root);
		
		// Results are collected separately and assigned only after the whole reply has been
		// walked. As a result, ok is unchanged if the check throws, and attributes missing from
		// the reply drop out.
		Hashtable newHash = new Hashtable();
		boolean newOK = true;
		
		NodeList nl = root.getChildNodes();
		// Every child is checked even after one fails; newOK only records that at least one did.
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				if (!object ((Element)node, desc, newHash))
				newOK = false;
		}
		
		this.hash = newHash;
		this.ok = newOK;
	}
	
	private boolean object(Element element, IBeanDescriptor desc, Hashtable newHash)
		throws SyntaxException, DataAccessException
	{
		boolean ok = true;
		
		String tagName = element.getTagName();
		if (!tagName.equals("object"))
			throw new DataAccessException("Expected <object>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				if (!attributes ((Element)node, desc, newHash))
				ok = false;
		}
		
		return ok;
	}
	
	private boolean attributes(Element element, IBeanDescriptor desc, Hashtable newHash)
		throws SyntaxException, DataAccessException
	{
		boolean ok = true;
		
		String tagName = element.getTagName();
		if (!tagName.equals("attributes"))
			throw new DataAccessException("Expected <attributes>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				if (!attribute ((Element)node, desc, newHash))
				ok = false;
		}
		
		return ok;
	}
	
	private boolean attribute(Element element, IBeanDescriptor desc, Hashtable newHash)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("attribute"))
			throw new DataAccessException("Expected <attribute>", element);
		
		String name = element.getAttribute("name");
		if ((name == null) || name.equals(""))
			throw new DataAccessException("Missing attribute name", element);
		
		// An existing Attribute is reused so that its ok flag carries over, which is what lets
		// Attribute.check() alert only on a change. The old table is left intact until the walk
		// completes.
		IAttribute attrib = (Attribute)hash.get (name);
		if (attrib == null)
			attrib = new Attribute(name, this);
		
		// Attributes the descriptor does not cover are neither kept nor checked, and never make
		// the bean fail.
		IAttributeDescriptor adesc = desc.attributeDescriptor(attrib);
		if (adesc == null)
			return true;
		
		newHash.put(name, attrib);
		
		attrib.check (adesc, element);
		return attrib.isOK();
	}
	
	
	/**
	 * This method handles elements in the system producing XML
	 * during the configuration process.  It expands those elements
	 * specific to a managed bean, and passes all other elements to
	 * the superclass BasicData.parseElement()
	 *
	 * @param element  the XML element being processed
	 * @param buffer   the buffer to which XML elements are added
	 *                 by this method
	 * @throws SyntaxException  if the XML naming is not compliant with
	 *              the management DTD
	 * @throws DataAccessException  if the XML naming and data structure
	 *              are not correct.
	 * @see BasicValueParser#parse(String)
	 */
	protected void parseElement(Element element, StringBuffer buffer)
		throws SyntaxException, DataAccessException
	{
		// These JMX parts are null for a name without them, and StringBuffer.append() then writes
		// "null".
		String tagName = element.getTagName();
		if (tagName.equals("domain"))
			buffer.append(getDomain());
		else if (tagName.equals("container"))
			buffer.append(getContainer());
		else if (tagName.equals("instance"))
			buffer.append(getInstance());
		else
			super.parseElement(element, buffer);
	}
}

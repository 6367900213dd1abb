package uk.co.calvanex.system.management.data;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IAttribute;
import uk.co.calvanex.system.management.iface.IAttributeDescriptor;
import uk.co.calvanex.system.management.iface.IBean;

/**
 * The background class for Attribute data in the management tool.
 *
 * @see     IAttribute
 * @see     Bean
 */
public class Attribute
    extends BasicData
    implements IAttribute
{
	private Element value;
	private String text;
	/**
	 * Starts true so that the first check which finds the attribute failing reports an alert.
	 */
	private boolean ok = true;
	
	/**
	 * Creates an attribute as a child of a managed bean.
	 *
	 * @param   name    the JMX name of the attribute
	 * @param   owner   the managed bean owning this attribute
	 */
	public Attribute(String name, IBean owner)
	{
		super(name, owner.getManagement());
	}
	
	
	/**
	 * Checks the attribute.  This method determines whether the safety
	 * alert should change as the results of the check.  Where the attribute
	 * is not OK, and was previously regarded as OK, this method reports
	 * an alert on the standard error stream.
	 *
	 * @param desc  the configuration descriptor which describes how the
	 *              attribute should be configured
	 * @param root  the XML element provided by the server describing
	 *              the current status and value of this attribute
	 * @throws SyntaxException  if the <attribute> XML element is not compliant
	 *              with the management DTD
	 * @throws DataAccessException  if the <attribute> XML element expresses
	 *              incorrectly the JMX naming and data structure
	 */
	public void check(IAttributeDescriptor desc, Element root)
	throws SyntaxException, DataAccessException
	{
		// Configure first, so the description and messages are parsed again for this check.
		configure(desc);
		
		value = root;
		
		// Only a value made of exactly one text node counts as simple text. Any other content,
		// including an empty element, leaves text null.
		text = null;
		NodeList nl = root.getChildNodes();
		if (nl.getLength() == 1)
		{
			Node node = nl.item(0);
			if (node instanceof Text)
				text = ((Text)node).getData();
		}
		
		// An alert is printed only on the change from OK to not OK. A check that keeps failing
		// stays silent, and a recovery resets ok so that the next failure alerts again.
		boolean newOK = desc.check(this);
		boolean alert = (ok && !newOK);
		this.ok = newOK;
		if (alert)
			System.err.println(
				"alert on " + getName());
	}
	
	
	/**
	 * Determines whether this attribute is regarded as free from safety
	 * considerations.
	 *
	 * @return  whether this attribute is regarded as free from safety
	 *          considerations
	 */
	public boolean isOK()
	{
		return ok;
	}
	
	/**
	 * Returns the XML element which contains the current value of the
	 * attribute.
	 *
	 * @return  the XML element which contains the current value of the
	 *          attribute.
	 */
	public Element getValue()
	{
		return value;
	}
	
	/**
	 * Returns the text of the attribute if the value of the attribute
	 * is a simple type: e.g. number or string.
	 *
	 * @return  the text of the attribute if the value of the attribute
	 *          is a simple type; otherwise returns null.
	 */
	public String getText()
	{
		return text;
	}
}

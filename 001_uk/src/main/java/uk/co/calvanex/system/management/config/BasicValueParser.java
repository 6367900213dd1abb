package uk.co.calvanex.system.management.config;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.NoSuchDataException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IAttribute;
import uk.co.calvanex.system.management.iface.IBean;
import uk.co.calvanex.system.management.iface.IComponent;
import uk.co.calvanex.system.management.iface.IManagement;
import uk.co.calvanex.system.management.iface.IValueParser;

/**
 * This class serves as a base class for implementations of
 * IValueParser. It parses a string and resolves all embedded
 * <data>...</data> elements.
 */

public abstract class BasicValueParser implements IValueParser
{
	// //////////////////////////////////////////////////////////////////////
	// ATTRIBUTES
	// //////////////////////////////////////////////////////////////////////

	private IManagement system; // IManagement instance

	// //////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	// //////////////////////////////////////////////////////////////////////

	/**
	 * This method constructs the instance.
	 * @param manager The IManagement instance.
	 */
	public BasicValueParser(IManagement manager)
	{
		system = manager; // Save manager
	}

	// //////////////////////////////////////////////////////////////////////
	// IValueParser IMPLEMENTATION
	// //////////////////////////////////////////////////////////////////////

	/**
	 * This method parses the value attribute of the DOM element.
	 * @return The parsed value
	 * @exception SyntaxException For a syntax error.
	 * @exception DataAccessException If an error occurs.
	 */
	public String parse(Element root)
		throws SyntaxException, DataAccessException
	{
		// The "value" attribute comes first, followed by the element's content. For example,
		// value="a" with text "b" gives "ab".
		StringBuffer buffer = new StringBuffer(root.getAttribute("value"));
		emitNodes(root.getChildNodes(), buffer);
		return buffer.toString();
	}

	// //////////////////////////////////////////////////////////////////////
	// IMPLEMENTATION
	// //////////////////////////////////////////////////////////////////////

	/**
	 * This method parses and emits the contents of an element.
	 * @param elem The XML element.
	 * @param buffer The output buffer.
	 * @exception SyntaxException For a syntax error.
	 * @exception DataAccessException If an error occurs.
	 */
	protected void parseElement(Element elem, StringBuffer buffer)
		throws SyntaxException, DataAccessException
	{
		String tag = elem.getTagName();
		if (tag.equals("data"))
			buffer.append(locateData(elem));
		else
		{
			NodeList nl = elem.getChildNodes();
			// An element with no children at all is written as a self-closing tag, so <br/> stays
			// "<br/>".
			boolean selfClosing = nl.getLength() == 0;
			// Elements other than <data> are copied back out as markup, and <data> is resolved at
			// any depth.
			emitElement(elem, selfClosing, buffer);
			emitNodes(nl, buffer);
			if (!selfClosing) emitEndElement(elem, buffer);
		}
	}

	/**
	 * This method emits the characters for an element.
	 * @param e   The element.
	 * @param sc  If <code>true</code>, create a self-closing tag
	 * @param out The output buffer.
	 */
	protected void emitElement(Element e, boolean sc, StringBuffer out)
	{
		out.append("<");
		out.append(e.getTagName());
		NamedNodeMap attr = e.getAttributes();
		for (int i = 0; i < attr.getLength(); i++)
		{
			Node node = attr.item(i);
			out.append(" ").append(node.getNodeName()).
				append("=\"").append(node.getNodeValue()).append("\"");
		}
		// Attribute values are written as the DOM returns them.
		out.append(sc ? "/>" : ">");
	}

	/**
	 * This method emits the end element for an element.
	 * @param e   The element.
	 * @param out The output buffer.
	 */
	protected void emitEndElement(Element e, StringBuffer out)
	{
		out.append("</").append(e.getTagName()).append(">");
	}

	/**
	 * This method emits the characters of a text node.
	 * @param t   The text node.
	 * @param out The output buffer.
	 */
	protected void emitText(Text t, StringBuffer out)
	{
		out.append(t.getData());
	}

	/**
	 * This method emits the contents of a list.
	 * @param nl List of DOM nodes.
	 * @param out The character data.
	 * @exception SyntaxException For a syntax error.
	 * @exception DataAccessException If an error occurs.
	 */
	protected void emitNodes(NodeList nl, StringBuffer out)
		throws SyntaxException, DataAccessException
	{
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node node = nl.item(i);
			// Comments and processing instructions add nothing. CDATA sections are Text nodes, so
			// their data is included.
			if (node instanceof Element)
				parseElement((Element) node, out);
			else if (node instanceof Text)
				emitText((Text) node, out);
		}
	}

	/**
	 * This method returns the text represented by an XML element, which must
	 * be in the following format:
	 *
	 * <pre>
	 * &lt;data component="component-name"
	 *       domain="domain-name"
	 *       container="container-name"
 	 *       instance="instance-name"
	 *       attribute="attribute-name"/></pre>
	 *
	 * @param elem The XML element.
 	 * @return The value for the attribute.
	 * @exception SyntaxException For a syntax error.
	 * @exception DataAccessException If an error occurs.
	 */
	protected String locateData(Element elem)
		throws SyntaxException, DataAccessException
	{
		// Component, domain and attribute are required. Container and instance are optional.
		String attr = elem.getAttribute("component");
		if ((attr == null) || (attr.equals("")))
			throw new SyntaxException("Component required", elem);
		IComponent cp = system.findComponent(attr);
		if (cp == null)
			throw new NoSuchDataException("No such component", elem);
		attr = elem.getAttribute("domain");
		if ((attr == null) || (attr.equals("")))
			throw new SyntaxException("Domain required", elem);
		String cont = elem.getAttribute("container");
		// An empty string is turned into null so the bean lookup treats the part as absent, the
		// same as in the descriptors.
		if (cont.equals("")) cont = null;
		String inst = elem.getAttribute("instance");
		if (inst.equals("")) inst = null;
		// A missing component, bean or attribute throws NoSuchDataException, and a missing
		// required name throws SyntaxException.
		IBean bean = cp.bean(attr, cont, inst);
		if (bean == null)
			throw new NoSuchDataException("No such bean", elem);
		attr = elem.getAttribute("attribute");
		if ((attr == null) || (attr.equals("")))
			throw new SyntaxException("Attribute required", elem);
		IAttribute at = bean.attribute(attr);
		if (at == null)
			throw new NoSuchDataException("No such attribute", elem);
		return at.getText();
	}
}

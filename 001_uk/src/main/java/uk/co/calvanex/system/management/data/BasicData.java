package uk.co.calvanex.system.management.data;

import org.w3c.dom.Element;

import uk.co.calvanex.system.management.config.BasicValueParser;
import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IBasicDescriptor;
import uk.co.calvanex.system.management.iface.IData;
import uk.co.calvanex.system.management.iface.IManagement;

/**
 * The base class for data in the management tool.  The management
 * tool uses a tree of data, with logical links to the actual nodes
 * in the tree. 
 *
 * @see     IData
 * @see     Management
 */
public abstract class BasicData
    extends BasicValueParser
    implements IData
{
	/**
	 * Also handed to the BasicValueParser constructor.
	 */
	private IManagement system;
	private String name;
	/**
	 * The description and the three messages are set only by configure(). They are null until the
	 * first check and then hold the text parsed at the latest check.
	 */
	private String description;
	private String okMessage;
	private String errorMessage;
	private String offlineMessage;
	
	/**
	 * Creates a data node given its name and a reference
	 * to the management data tree.
	 *
	 * @param   name    the name within the tree
	 * @param   system  a reference to the management data tree as its
	 *                  root
	 */
	protected BasicData(String name, IManagement system)
	{
		super(system);
		this.name = name;
		this.system = system;
	}
	
	/**
	 * Returns a reference to the management tool for this node.
	 *
	 * @return  a reference to the management tool for this node.
	 */
	public IManagement getManagement()
	{
		return system;
	}
	
	/**
	 * This method returns the name of the data.   This is an identifier
	 * which may not have any meaning outside of the context of the
	 * management tool.  Its purpose is to provide a unique identifier of
	 * the data for the data structure.
	 *
	 * @return  the name of the data
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * This method returns the description of the data as it was determined
	 * during the last check.  This description is suitable for human
	 * access.
	 *
	 * @return  the description of the data as it was determined
	 *          during the last check.
	 */
	public String getDescription()
	{
		return description;
	}
	
	/**
	 * This method returns the OK message of the data as it was determined
	 * during the last check. The OK message describes the data in the
	 * event of an OK safety alert.  This message is suitable for human
	 * access.  The OK message may or may not be different from the
	 * data description method getDescription().
	 *
	 * @return  the OK message of the data as it was determined during
	 *          the last check.
	 */
	public String getOKMessage()
	{
		return okMessage;
	}
	
	/**
	 * This method returns the error message of the data as it was determined
	 * during the last check. The error message describes the data in the
	 * event of a safety alert other than OK or offline.  This message
	 * is suitable for human access.  The error message may or may not be
	 * different from the data description method getDescription().
	 *
	 * @return  the error message of the data as it was determined during
	 *          the last check.
	 */
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	/**
	 * This method returns the offline message of the data as it was determined
	 * during the last check. The offline message describes the data in the
	 * event of an offline safety alert.  This message is suitable for human
	 * access.  The offline message may or may not be different from the
	 * data description method getDescription().
	 *
	 * @return  the offline message of the data as it was determined during
	 *          the last check.
	 */
	public String getOfflineMessage()
	{
		return offlineMessage;
	}
	
	/**
	 * This method configures the data within the data structure, based
	 * on the configuration descriptor.  Classes may wish to override this
	 * method, but it is recommended that their overridden method calls
	 * this method.
	 *
	 * Configuration involves parsing the description, OK message, error
	 * message and offline message configured within the descriptor.
	 *
	 * @param desc  the descriptor for the data
	 * @throws SyntaxException  if the XML naming is not compliant with
	 *              the management DTD
	 * @throws DataAccessException  if the XML naming and data structure
	 *              are not correct.
	 */
	protected void configure(IBasicDescriptor desc)
		throws SyntaxException, DataAccessException
	{
		// Each string is expanded through parse(), which calls parseElement() for embedded
		// elements, so subclasses that override parseElement() add their own tags here. The fields
		// are assigned one at a time. If a parse throws, the fields before it already hold new
		// values and the rest keep the previous ones.
		description = parse(desc.getDescription());
		okMessage = parse(desc.getOKMessage());
		errorMessage = parse(desc.getErrorMessage());
		offlineMessage = parse(desc.getOfflineMessage());
	}
	
	/**
	 * This method handles elements in the system producing XML
	 * during the configuration process.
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
		// <name> expands to this node's name. Subclasses test their own tags first and fall back
		// to this method, so <name> works for every kind of data. Unknown tags go on to
		// BasicValueParser.
		String tagName = element.getTagName();
		if (tagName.equals("name"))
			buffer.append(getName());
		else
			super.parseElement(element, buffer);
	}
}

/*
 * Accepts XML posted over HTTP, turns it into a list of objects and passes that list to the
 * inherited process step as a postData request. init loads an optional table-name translation from
 * a classpath properties resource, and doPost hands it to the parser along with the request body.
 * The inner Parser appends each emitted object to the list doPost created, so the list is complete
 * before doPost inspects it.
 */
package uk.co.calvanex.system.servlet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.ClientHTTPServerData;
import uk.co.calvanex.system.engine.MappingData;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.util.database.BasicXMLParser;

public class XMLTransactionQueue extends GeneralServletQueue
{
    private static final String TRANSLATION_NAME = "/uk/co/calvanex/beanstore/TableNameMapping.properties";

    /**
     * Passed to every parse; it stays null when the resource is absent or fails to load, and the
     * parser then receives null.
     */
    private Properties translation;

    /**
     * init
     * 
     * Initializes the servlet.
     * 
     * @param config
     *            ServletConfig
     * @throws ServletException
     */
    public void init(ServletConfig config) throws ServletException
    {
	super.init(config);

	String name = config.getInitParameter("translation");
	if (name == null)
	{
	    name = TRANSLATION_NAME;
	}

	try
	{
	    // A leading '/' resolves from the classpath root; a null stream leaves translation null
	    // instead of failing init.
	    InputStream input = getClass().getResourceAsStream(name);
	    if (input != null)
	    {
		translation = new Properties();
		translation.load(input);
		input.close();
	    }
	} catch (IOException e)
	{
	    // A partial load is discarded, so doPost never sees a half-filled table.
	    translation = null;
	}

	log.logInfo("Done initting queue xmtTran", null);

    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
	try
	{
	    log.logInfo("do post QUEUE: xmlTran", null);
	    Vector items = new Vector();
	    Parser parser = new Parser(items);
	    parser.parse(request.getInputStream(), translation);

	    ClientHTTPServerData data = new ClientHTTPServerData();
	    data.method = "postData";
	    data.vector = items;
	    // Each MappingData element is moved out of the item list into data.mappingData, so it is
	    // not sent as an item; if several appear, the last one wins.
	    if (data.mappingData == null && items != null)
	    {
		Iterator iter = items.iterator();
		while (iter.hasNext())
		{
		    Object element = iter.next();
		    if (element instanceof MappingData)
		    {
			data.mappingData = (IMappingData) element;
			iter.remove();
		    }
		}
	    }

	    process(data);

	} catch (Throwable throwable)
	{
	    // Any failure, parse errors included, becomes a 500 response whose message is the
	    // throwable's text.
	    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, throwable.toString());
	    throwable.printStackTrace();
	}

    }

    public class Parser extends BasicXMLParser
    {
	private Vector vector;

	public Parser(Vector vector)
	{
	    this.vector = vector;
	}

	protected void emit(Object data) throws Exception
	{
	    this.vector.addElement(data);
	}
    }
}

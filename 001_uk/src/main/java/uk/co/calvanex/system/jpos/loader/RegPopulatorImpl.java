/*
 * Builds a registry of JavaPOS entries from a markup configuration file, where each jposentry
 * element becomes a SimpleEntry keyed by its logicalName attribute. load walks the parser's items
 * and passes the enumeration to doJposEntries at each jposentries tag, which passes it to
 * doJposEntry at each jposentry tag. Both consume items from that shared enumeration up to their
 * closing tag, so the caller resumes after it. Saving does nothing, and the name, class name,
 * unique id and URL queries return null.
 */
package uk.co.calvanex.system.jpos.loader;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.SimpleEntry;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class RegPopulatorImpl implements JposRegPopulator
{
	/**
	 * Entries keyed by logical name; a later entry with the same name replaces the earlier one,
	 * and the table is not cleared between loads.
	 */
	private Hashtable hash = new Hashtable();

	private Exception lastLoadException = null;

	public String getName()
	{
		return null;
	}

	public String getClassName()
	{
		return null;
	}

	public Enumeration getEntries()
	{
		return hash.elements();
	}

	public Exception getLastLoadException()
	{
		return lastLoadException;
	}

	public void save(
		Enumeration entries)
	{
		// cannot save to a file.
	}

	public void save(
		Enumeration entries,
		String filename)
	{
		// cannot save to a file.
	}

	public String getUniqueId()
	{
		return null;
	}

	public void load()
	{
		// With no name given, the file read is "jpos.xml" as located by ConfigFile.
		load("jpos.xml");
	}

	public void load(
		String filename)
	{
		// Any exception ends the load. Entries stored before the failure remain, and
		// getLastLoadException returns the exception.
		lastLoadException = null;
		ParseHTML parser = null;
		try
		{
			parser = new ParseHTML(new ConfigFile(filename).getBufferedReader());
			Enumeration parserEnum = parser.elements();
			while (parserEnum.hasMoreElements())
			{
				ParseHTMLItem item = (ParseHTMLItem) parserEnum.nextElement();
				if (item.isTag())
				{
					// Tags outside a jposentries element are skipped; only this tag starts reading
					// entries.
					if (item.name().equals("jposentries"))
						doJposEntries(parserEnum);
				}
			}
		}
		catch (Exception e)
		{
			lastLoadException = e;
		}
		finally
		{
			if (parser != null)
			{
				try
				{
					parser.close();
				}
				catch (Exception e)
				{
					// ignore close failure
				}
			}
		}
	}

	public URL getEntriesURL()
	{
		return null;
	}

	public boolean isComposite()
	{
		return false;
	}

	private void doJposEntries(
		Enumeration parserEnum)
	{
		while (parserEnum.hasMoreElements())
		{
			ParseHTMLItem item = (ParseHTMLItem) parserEnum.nextElement();
			if (!item.isTag())
				continue;
			if (item.name().equals("jposentry"))
			{
				doJposEntry(item, parserEnum);
			}
			else if (item.name().equals("/jposentries"))
			{
				break;
			}
		}
	}

	private void doJposEntry(
		ParseHTMLItem hdrItem,
		Enumeration parserEnum)
	{
		ParseHTMLItem item;
		JposEntry entry = new SimpleEntry();
		// The logical name is stored as a property and is also the key the entry is saved under at
		// the end.
		String logicalName = hdrItem.attrib("logicalName");
		entry.addProperty("logicalName", logicalName);
		while (parserEnum.hasMoreElements())
		{
			item = (ParseHTMLItem) parserEnum.nextElement();
			if (!item.isTag())
				continue;
			if (item.name().equals("creation"))
			{
				// Each recognised child tag maps its attributes onto fixed JavaPOS property names;
				// unrecognised tags and text between tags are skipped.
				entry.addProperty("serviceInstanceFactoryClass", item.attrib("factoryClass"));
				entry.addProperty("serviceClass", item.attrib("serviceClass"));
			}
			else if (item.name().equals("vendor"))
			{
				entry.addProperty("vendorName", item.attrib("name"));
				entry.addProperty("vendorURL", item.attrib("url"));
			}
			else if (item.name().equals("product"))
			{
				entry.addProperty("productName", item.attrib("name"));
				entry.addProperty("productURL", item.attrib("url"));
				entry.addProperty("productDescription", item.attrib("description"));
			}
			else if (item.name().equals("jpos"))
			{
				entry.addProperty("deviceCategory", item.attrib("category"));
				entry.addProperty("jposVersion", item.attrib("version"));
			}
			else if (item.name().equals("prop"))
			{
				String value = item.attrib("value");
				String type = item.attrib("type");
				Object obj;
				// The type attribute picks the wrapper built from the value string: type "Integer"
				// with value "42" gives Integer 42, and an unrecognised type keeps the String. A
				// value that does not parse for its type throws NumberFormatException, which ends
				// the load.
				if (type.equals("Boolean"))
					obj = new Boolean(value);
				else if (type.equals("Byte"))
					obj = new Byte(value);
				else if (type.equals("Short"))
					obj = new Short(value);
				else if (type.equals("Integer"))
					obj = new Integer(value);
				else if (type.equals("Long"))
					obj = new Long(value);
				else if (type.equals("Float"))
					obj = new Float(value);
				else if (type.equals("Double"))
					obj = new Double(value);
				else
					obj = value;
				entry.addProperty(item.attrib("name"), obj);
			}
			else if (item.name().equals("/jposentry"))
			{
				break;
			}
		}
		// The entry is stored even if the items run out before its closing tag.
		hash.put(logicalName, entry);
	}
}

/*
 * Turns a reader's text into an Enumeration of ParseHTMLItem tokens. It uses a Xerces SAX parser
 * when the configured flag allows, and ParseHTML otherwise or as a fallback. The nested Handler
 * collects SAX callbacks into a flat list. parseAndClose buffers the whole input, so the same text
 * can go to ParseHTML if Xerces fails or layout must be kept. initialize must run before
 * parseAndClose, which reads the flag on every call.
 */
package uk.co.calvanex.system.engine2;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserFactory;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IXMLParserManager;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class XMLParserManager extends BasicManager implements IXMLParserManager {
    IDebugManager debugManager;
    IConfigManager.BooleanConfig useXerces;
    
	/**
	 * Flattens SAX events in document order. A start tag adds an item that holds its attributes,
	 * and an end tag adds an item named with a leading slash. Text adds an item flagged false,
	 * where tags are flagged true.
	 */
	public static class Handler extends HandlerBase {
		private Vector v = new Vector();
		private boolean caseSensitive;

		public Handler(boolean caseSensitive) {
			this.caseSensitive = caseSensitive;
		}
		public void startElement (String name, AttributeList atts) throws SAXException {
			ParseHTMLItem item;

			// With caseSensitive false, both element names and attribute names are lowercased, so
			// "<A HREF>" yields "a" with key "href".
			if (!caseSensitive)
				name = name.toLowerCase();
			item = new ParseHTMLItem(name, true, -1);
			v.addElement(item);
			for (int i = 0; i < atts.getLength(); i++) {
				name = atts.getName(i);
				if (!caseSensitive)
					name = name.toLowerCase();
				item.put(name, atts.getValue(i));
			}
		}

		public void endElement (String name) {
			ParseHTMLItem item;

			if (!caseSensitive)
				name = name.toLowerCase();
			item = new ParseHTMLItem('/'+name, true, -1);
			v.addElement(item);
		}

		/**
		 * SAX parsers may split one run of text across several calls, so adjacent text items can
		 * belong to the same passage.
		 */
		public void characters (char ch[], int start, int length)	{
			v.addElement(new ParseHTMLItem(new String(ch, start, length), false, -1));
		}
		public Enumeration elements() {
			return v.elements();
		}
	}
    public void initialize() {
        debugManager = DebugManagerFactory.findDebugManager(this);
        useXerces = ConfigManagerFactory.findConfigManager(this).getDynamicBoolean("beanstore.client.useXMLParser");
    }
	public Enumeration parseAndClose(Reader inp, boolean preserveLayout, boolean caseSensitive, String filename)
		throws ParseHTMLException, IOException {

        /*
         *  If XMLParser is allowed, then
         *  parse the file using XMLParser.  This code should only be included if
		 *  XMLParser is in the class path.
		 */
		if (useXerces.value) {
			StringWriter sw = new StringWriter();
			try {
				// Reads the input to its end one char at a time, and the reader is closed even if
				// reading fails.
				for (;;) {
					int i = inp.read();
					if (i < 0)
						break;
					sw.write((char)i);
				}
			} finally {
				inp.close();
			}
			String s = sw.toString();
			inp = new StringReader(s);
			LineNumberReader ln = new LineNumberReader(inp);
			try {
				Parser parser = ParserFactory.makeParser("org.apache.xerces.parsers.SAXParser");
				Handler handler = new Handler(caseSensitive);
				parser.setDocumentHandler(handler);
				// Do not resolve external entities
				parser.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				parser.parse(new InputSource(ln));								
				debugManager.debug(IDebugManager.DEBUG_VERBOSE, getDebugName(), "successfully parsed XML file \""+filename+"\"");
				// With preserveLayout true, the Xerces result is dropped after a successful parse
				// and ParseHTML produces the tokens instead.
				if (preserveLayout == false)
					return handler.elements();
			}
			catch (Exception ex) {
                // The line number comes from the LineNumberReader, so it shows how far the parser
                // had read when it failed.
                debugManager.debug(IDebugManager.DEBUG_EXCEPTION, getDebugName(), "error parsing \""+filename+"\" at line "+ln.getLineNumber()+": "+ex.getMessage());
			}
			// A fresh reader over the buffered text is needed, because the parse consumed the
			// first one.
			inp = new StringReader(s);
		}

		return (new ParseHTML(inp, preserveLayout, caseSensitive, false)).elements();
	}
}

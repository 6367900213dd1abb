/*
 * Builds a UnifiedPOS statistics XML document for a device and merges it into devices.xml, which
 * holds one entry per device name. The XML comes from the control's retrieveStatistics method when
 * reflection finds one, or else from a small document built from the control's version and
 * description. On the first call, the shared instance loads the existing file with a handler in
 * devices mode, which splits it into per-device fragments in statsMap. Each call then parses the
 * new XML with a single-document handler, stores the resulting fragment under the device name, and
 * rewrites the whole file; the method is synchronized so these steps never overlap.
 */
package uk.co.calvanex.system.device;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class Statistics {

	private static final String FILENAME = "devices.xml";
	private static Statistics statistics;

	public static synchronized void process(String deviceName,
			String category, BaseControl control) throws JposException {

		String xml = null;
		try {
			// Try to invoke the retrieveStatistics() method
			xml = (String)control.getClass().getMethod("retrieveStatistics").invoke(control);
		}
		catch (Exception e) {
			// ignore any reflection errors
		}
		
		// xml is still null here when the method is absent, the call throws, or it returns null.
		if (xml == null) {
			// If we could not obtain the statistics we make an "empty" XML 
			// document containing just version and some basic information
			int ver = control.getDeviceServiceVersion();
			// The version packs major, minor and build into one int, for example 1013005 gives 1,
			// 13, 5 and "1.13.5", while 1011000 gives "1.11" because a zero build is left off.
			int major = (ver / 1000000);
			int minor = (ver % 1000000) / 1000;
			int build = (ver % 1000);

			String unifiedVersion = "" + major + "." + minor;
			if (build != 0)
				unifiedVersion += ("." + build);

			// Both strings go into element text, so they are escaped first.
			String manufacturer = formatXML(control.getPhysicalDeviceDescription());
			String model = formatXML(control.getPhysicalDeviceName());

			//@formatter:off
			xml = "<?xml version='1.0'?>\n" + 
					"<UPOSStat version=\"1.11.0\"\n" + 
					"    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" + 
					"    xmlns=\"http://www.nrf-arts.org/IXRetail/namespace/\" \n" + 
					"    xsi:schemaLocation=\"http://www.nrf-arts.org/IXRetail/namespace/ UPOSStat.xsd\">\n" + 
					"  <Event>\n" + 
					"  </Event>\n" + 
					"  <Equipment>\n" + 
					"    <UnifiedPOSVersion>" + unifiedVersion + "</UnifiedPOSVersion>\n" + 
					"    <DeviceCategory UPOS=\"" + category + "\"/>\n" + 
					"    <ManufacturerName>" + manufacturer + "</ManufacturerName>\n" + 
					"    <ModelName>" + model + "</ModelName>\n" + 
					"  </Equipment>\n" + 
					"</UPOSStat>\n";
			//@formatter:on
		}

		try {
			// The file is only loaded the first time; after that the map in memory is the source
			// of truth, and a missing file just starts it empty.
			if (statistics == null) {
				// Create the statistics object
				statistics = new Statistics();

				// Load existing data if we can, ignoring a missing file
				try {
					statistics.load(FILENAME);
				}
				catch (FileNotFoundException e) {
					// Ignore init error
				}
			}

			// Merge/update and write back to file
			statistics.merge(deviceName, xml);
			// The complete file is rewritten on every call, not appended to.
			statistics.dump(FILENAME);
		}
		catch (IOException e) {
			// Read, write and parse failures all reach the caller as JPOS_E_FAILURE with the
			// exception text.
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString());
		}
		catch (SAXException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString());
		}
	}

	/**
	 * Maps device name to its serialized statistics fragment; being a TreeMap, dump writes devices
	 * sorted by name.
	 */
	Map statsMap = new TreeMap();

	private void load(String filename) throws IOException, SAXException {
		// Use the default parser and our own handler
		System.setProperty("org.apache.xerces.xni.parser.XMLParserConfiguration",
				"org.apache.xerces.parsers.XMLGrammarCachingConfiguration");
		XMLReader parser = XMLReaderFactory.createXMLReader();
		setErrorHandler(parser);
		disableExternalEntities(parser);
		// In devices mode the handler puts each finished device into this instance's statsMap
		// itself, so load needs no result from it.
		parser.setContentHandler(new MyHandler(true));
		FileReader reader = new FileReader(filename);
		try {
			parser.parse(new InputSource(reader));
		}
		finally {
			reader.close();
		}
	}

	private void merge(String deviceName, String xml) throws IOException, SAXException {
		// Use the default parser and our own handler
		System.setProperty("org.apache.xerces.xni.parser.XMLParserConfiguration",
				"org.apache.xerces.parsers.XMLGrammarCachingConfiguration");
		XMLReader parser = XMLReaderFactory.createXMLReader();
		setErrorHandler(parser);
		disableExternalEntities(parser);
		MyHandler handler = new MyHandler(false);
		parser.setContentHandler(handler);
		parser.parse(new InputSource(new StringReader(xml)));
		// A repeated device name replaces that device's earlier fragment.
		statsMap.put(deviceName, handler.toString());
	}

	private void dump(String filename) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		try {
			out.write("<?xml version='1.0' ?>\n");
			out.write("<pcms:devices\n");
			out.write("    xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
			out.write("    xmlns:pcms=\"http://www.cytelin.com/XML/\"\n");
			out.write("    xmlns:nrf=\"http://www.nrf-arts.org/IXRetail/namespace/\"\n");
			out.write("    xsi:schemaLocation=\"http://www.cytelin.com/XML/ devices.xsd\">\n");
			Iterator i = statsMap.keySet().iterator();
			while (i.hasNext()) {
				String name = (String)i.next();
				String value = (String)statsMap.get(name);
				out.write("<pcms:device name=\"" + formatXML(name) + "\">\n");
				// The fragment is already escaped, prefixed markup from MyHandler, so it is
				// written unchanged.
				out.write(value);
				out.write("\n");
				out.write("</pcms:device>\n");
			}
			out.write("</pcms:devices>\n");
		}
		finally {
			out.close();
		}
	}
	
	private void setErrorHandler(XMLReader parser) throws SAXException {
	}

	// Keep the parser from resolving external entities, where supported
	private static void disableExternalEntities(XMLReader parser) {
		try {
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e) {
			// feature not supported by this parser
		}
	}

	/**
	 * Escapes the five XML special characters and returns "" for null, e.g. a<b & "c" becomes
	 * a&lt;b &amp; &quot;c&quot;.
	 */
	private static String formatXML(String text) {
		StringBuilder result = new StringBuilder();
		final int len = text != null ? text.length() : 0;
		for (int i = 0; i < len; i++) {
			char ch = text.charAt(i);
			switch (ch) {
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;

			case '\'':
				result.append("&apos;");
				break;

			default:
				result.append(ch);
				break;
			}
		}
		return result.toString();
	}

	// Content handler
	class MyHandler extends DefaultHandler {
		private StringBuilder builder = new StringBuilder();
		/**
		 * True when reading the devices file, false when reading one statistics document.
		 */
		private boolean devices;
		/**
		 * Marks being inside a UPOSStat subtree; single-document mode starts true so every element
		 * is copied.
		 */
		private boolean parsing;
		private String name;

		MyHandler(boolean devices) {
			this.devices = devices;
			this.parsing = !devices;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			if (devices) {
				if ("device".equalsIgnoreCase(localName)) {
					if (!parsing) {
						// The name is only taken from device elements outside a UPOSStat subtree.
						name = attributes.getValue("name");
					}
				}
				else if ("UPOSStat".equalsIgnoreCase(localName)) {
					// Set before the copy below, so the UPOSStat start tag itself is included.
					parsing = true;
				}
			}

			// Only add text to inner statistics
			if (parsing) {
				// The root gets the pcms: prefix and every other element gets nrf:, matching the
				// prefixes dump declares, so <Event> becomes <nrf:Event>.
				String namespace = "UPOSStat".equalsIgnoreCase(localName) ? "pcms:" : "nrf:";
				builder.append("<").append(namespace).append(localName);

				// We need the version on the top of the chain, otherwise just the attributes
				if (!devices && "UPOSStat".equalsIgnoreCase(localName)) {
					// A new document's root keeps only its version attribute, which drops its own
					// namespace declarations; other elements, and every element in devices mode,
					// copy all attributes by qualified name.
					builder.append(" version=\"").append(attributes.getValue("version")).append("\"");
				}
				else {
					for (int i = 0; i < attributes.getLength(); i++)
						builder.append(" ").append(attributes.getQName(i)).append("=\"")
								.append(formatXML(attributes.getValue(i))).append("\"");
				}
				builder.append(">");
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (parsing) {
				// The parser hands over unescaped text, so it is escaped again before being stored
				// as markup.
				builder.append(formatXML(new String(ch, start, length)));
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Only add text to inner statistics
			if (parsing) {
				// This runs before parsing is cleared below, so the closing UPOSStat tag is still
				// written.
				String namespace = "UPOSStat".equalsIgnoreCase(localName) ? "pcms:" : "nrf:";
				builder.append("</").append(namespace).append(localName).append(">");
			}

			// Store a finished device entry
			if (devices) {
				if ("device".equalsIgnoreCase(localName)) {
					if (!parsing) {
						// Only the UPOSStat subtree was added to builder, so this stores that
						// device's fragment and resets the builder for the next device.
						statsMap.put(name, builder.toString());
						builder = new StringBuilder();
					}
				}
				else if ("UPOSStat".equalsIgnoreCase(localName)) {
					parsing = false;
				}
			}
		}

		@Override
		public String toString() {
			// merge reads the finished fragment through this method.
			return builder.toString();
		}
	}

}

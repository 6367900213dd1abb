/*
 * Validates a single XML file from the command line against an XSD schema looked up on the
 * classpath, using the Xerces SAX parser. The constructor does all the work in order: read
 * options, switch on validation and schema validation, switch off external entities, find the
 * schema resource, install an error handler, then parse. One line reports success on standard
 * output, or failure on standard error with the exception and stack trace.
 */
package uk.co.calvanex.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class XMLValidate {

	private static String COPYRIGHT = "This source code is copyright of Example Software Company. The information contained herein is proprietary and confidential to Example Software Company. "
			+ "This proprietary and confidential information, either in whole or in part, shall not be used for any purpose unless permitted by the terms of a valid license agreement.";

	public static void main(String[] args) {
		new XMLValidate(args);
	}

	XMLValidate(String[] args) {
		String initialXSD = "xml3.xsd";
		String inputFile = null;
		boolean debug = false;

		// With no arguments, usage text is printed and nothing is validated.
		if (args.length == 0) {
			System.err.println("Syntax: java " + XMLValidate.class.getName() + " [options]");
			System.err.println("Program to validate a single file against an XSD in the classpath");
			System.err.println();
			System.err.println("The XSD can be supplied as a parameter. If not, XML3.XSD will be used as default.");
			System.err.println("The XSD must be in the classpath, either in a directory or inside a jar file.");
			System.err.println();
			System.err.println("Sample command:");
			System.err.println("    java " + XMLValidate.class.getName() + " -input filename.xml -schema xml3.xsd");
			System.err.println("  options are:");
			System.err.println("    input: an XML file");
			System.err.println("    schema: a XSL schema filename - optional, defaults to xml3.xsd");

			return;
		}

		// A flag's value is read from the next element; that value does not start with "-", so the
		// loop ignores it on its own turn, and a repeated flag overrides the earlier one.
		for (int i = 0; i < args.length; i++) {

			if (args[i].startsWith("-")) {

				if (args[i].equals("-input")) {
					// A trailing -input with no value leaves inputFile null, which is then
					// reported as missing.
					inputFile = i + 1 < args.length ? args[i + 1] : null;
				} else if (args[i].equals("-schema")) {
					// A trailing -schema with no value keeps the default schema name.
					initialXSD = i + 1 < args.length ? args[i + 1] : initialXSD;
				} else if (args[i].equals("-debug")) {
					debug = true;
				} else if (args[i].equals("-copyright")) {
					System.out.println(COPYRIGHT);
					return;
				} else {
					System.out.println("Unknown option " + args[i]);
					return;
				}

			}

		}

		if (inputFile == null) {
			System.err.println("Input is a required parameter.");
			return;
		}

		try {
			String parser = "org.apache.xerces.parsers.SAXParser";

			XMLReader xmlReader = null;

			// Fails with an exception when the named parser class cannot be loaded; the outer
			// catch reports it.
			xmlReader = XMLReaderFactory.createXMLReader(parser);
			try {
				xmlReader.setFeature("http://xml.org/sax/features/validation", true);
			} catch (Exception e) {
				System.err.println("Cannot turn validation on");
				return;
			}

			try {
				xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);
			} catch (Exception e) {
				System.err.println("Cannot turn schema validation on");
				return;
			}

			// Don't resolve external entities declared in the input document
			try {
				// Stops the parser from resolving entities defined outside the input; a parser
				// without these features keeps its own default.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// parser doesn't support these features; carry on
			}

			// The leading slash makes the lookup start at the classpath root instead of this
			// class's package.
			URL url = this.getClass().getResource("/" + initialXSD);
			if (url == null) {
				System.err.println("Can't find initialXSD!!!: ");
				return;
			}

			String xsdLocation = url.toString();
			// Applies the schema to documents whose elements have no namespace.
			xmlReader.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", xsdLocation);
			// Without a handler the parser only prints validity errors and the file would be reported valid.
			xmlReader.setErrorHandler(new DefaultHandler() {
				// Turns validity errors into exceptions so they stop parsing; warnings keep the
				// default handling, and fatal errors already throw by default.
				public void error(SAXParseException e) throws SAXException { throw e; }
			});

			// Any exception from opening or parsing the file falls to the outer catch, which
			// prints the failure line.
			xmlReader.parse(new InputSource(new BufferedInputStream(new FileInputStream(new File(inputFile)))));

			System.out.println(inputFile + " validates against " + initialXSD);
		} catch (Exception e) {
			System.err.println(inputFile + " cannot be validated against " + initialXSD);
			System.err.println(e.toString());
			e.printStackTrace();
		}
	}

}

package uk.co.calvanex.system.util.database;

import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Properties;

import org.xml.sax.AttributeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserFactory;

import uk.co.calvanex.system.engine.MappingData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IXmlWriterEx;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Basic SAX handler that reads records from an XML file into data objects.
 * 
 * Records are child elements of a <transaction> element.  Each record names its data class in
 * the "class" (or "name") attribute and carries an "action" attribute; its child elements are
 * the field values.  <version> and <opaque> elements within a record are skipped, and <commit>
 * elements trigger commit().  A properties file can be used to translate class and field names.
 * 
 */
public abstract class BasicXMLParser extends HandlerBase {
	
	// ----------------------------------------------------------
	// 							Statics
	// ----------------------------------------------------------
	
	private static final int WAITING = 0;
	private static final int COMMIT_WAITING = 1;
	private static final int COMMIT_TRANSACTION = 2;
	private static final int TRANSACTION = 3;
	private static final int RECORD = 4;
	private static final int VERSION = 5;
	private static final int OPAQUE = 6;
	private static final int FIELD = 7;
	private static final int VALUE = 8;
	
	// ----------------------------------------------------------
	// 							Vars
	// ----------------------------------------------------------

	private int state = WAITING;
	private String recordName;
	private String className;
	private String translatedClassName;
	protected int action;
	private String fieldName;
	private String value;
	private Hashtable fieldValues;
	private Properties translation;
	private ILogHandler log = IDebug.debug.getLogHandler(BasicXMLParser.class.getName());

	// ----------------------------------------------------------
	// 							Public Methods
	// ----------------------------------------------------------

	/**
	 * Parse an XML file into the class' rows
	 * 
	 * @param filename
	 * @throws Exception
	 */
	protected void parse(String filename) throws Exception {
		parse(filename, null);
	}

	/**
	 * Parse an XML file into the class' rows
	 * 
	 * @param filename
	 * @param translation
	 * @throws Exception
	 */
	protected void parse(String filename, Properties translation) throws Exception {
		Parser parser;
		
		this.translation = translation;
		parser = ParserFactory.makeParser("org.apache.xerces.parsers.SAXParser");
		parser.setDocumentHandler(this);
		
		state = WAITING;
		parser.parse(filename);
	}
	
	/**
	 * Parse XML read from a stream, so nothing has to be written to disk before calling parse
	 * 
	 * @param inp
	 * @param translation
	 * @throws Exception
	 */
	public void parse(InputStream inp, Properties translation) throws Exception {
		Parser parser;
		
		this.translation = translation;
		parser = ParserFactory.makeParser("org.apache.xerces.parsers.SAXParser");
		parser.setDocumentHandler(this);
		
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		
		state = WAITING;
		parser.parse(new InputSource(inp));
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.HandlerBase#startElement(java.lang.String, org.xml.sax.AttributeList)
	 */
	public void startElement(String name, AttributeList attributeList) throws SAXException {
		String actionString;
		
		switch (state) {
		case WAITING:
			if (name.equals("transaction") == true) {
				processAttributes(attributeList);
				state = TRANSACTION;
			} else {
				if (name.equals("commit") == true) {
					state = COMMIT_WAITING;
				} else {
					throw new SAXException("?");
				}
			}
			break;
		case TRANSACTION:
			if (name.equals("commit") == true) {
				state = COMMIT_TRANSACTION;
			} else {
				state = RECORD;
				recordName = name;

				className = attributeList.getValue("class");
				if (className == null) {
					className = attributeList.getValue("name");
				}
				
				if (translation != null) {
					translatedClassName = translation.getProperty(className, className);
				} else {
					translatedClassName = className;
				}

				actionString = attributeList.getValue("action");

	        	try {
					action = new Integer(actionString).intValue();
				} catch (NumberFormatException nfe) {
					throw new SAXException("Error occurred while determining action: "+actionString, nfe);
				}

				fieldValues = new Hashtable<String, String>();
			}
			break;
		case RECORD:
			if (name.equals("version") == true) {
				state = VERSION;
			} else if (name.equals("opaque") == true) {
				state = OPAQUE;
			} else {
				state = FIELD;
				fieldName = name;
			}
			break;
		case VERSION:
		case OPAQUE:
			// nothing interesting
			break;
		default:
			throw new SAXException("?");
		}
	}
	
	public void characters(char ch[], int start, int length) {
		switch (state) {
		case FIELD:
			value = new String(ch, start, length);
			state = VALUE;
			break;
		case VALUE:
			value = value + new String(ch, start, length);
			break;
		}
	}
	
	public void endElement(String name) throws SAXException {
		
		switch (state) {
		case COMMIT_WAITING:
			if (name.equals("commit") == false) {
				throw new SAXException("?");
			}
			state = WAITING;
			commit();
			break;
		case COMMIT_TRANSACTION:
			if (name.equals("commit") == false) {
				throw new SAXException("?");
			}
			state = TRANSACTION;
			commit();
			break;
		case TRANSACTION:
			if (name.equals("transaction") == false) {
				throw new SAXException("?");
			}
			state = WAITING;
			endOfTransaction();
			break;
		case RECORD:
			if (name.equals(recordName) == false) {
				throw new SAXException("?");
			}
			state = TRANSACTION;
			endOfRecord();
			break;
		case VERSION:
			if (name.equals("version") == true) {
				state = RECORD;
			}
			break;
		case OPAQUE:
			if (name.equals("opaque") == true) {
				state = RECORD;
			}
			break;
		case FIELD:
			value = "";
			// fall through ...
		case VALUE:
			if (name.equals(fieldName) == false) {
				throw new SAXException("?");
			}
			
			if (translation != null) {
				fieldName = translation.getProperty(className+"."+fieldName, fieldName);
			}
			
			fieldValues.put(fieldName, value);
			state = RECORD;
			break;
		default:
			throw new SAXException("?");
		}
	}

	// ----------------------------------------------------------
	//						Abstract methods
	// ----------------------------------------------------------

	protected abstract void emit(Object data) throws Exception;
	
	// ----------------------------------------------------------
	//						Overrideable methods
	// ----------------------------------------------------------
	
	protected void endOfRecord() throws SAXException {
		Object data;
		MappingData mapData;
		try {
			data = Class.forName(translatedClassName).newInstance();
			((IXmlWriterEx) data).fromXmlEx(fieldValues, action);
			
			emit(data);
			
			// a TxnHeader record carrying mapping fields also emits its MappingData
			if (translatedClassName.equals(("uk.co.calvanex.beanstore.server.TxnHeaderData")) == true){
				if (null != fieldValues.get("MAP_COMPANY_ID")) {
					mapData = getMapData();
				    emit(mapData);
				}
			}
			
		} catch (SAXException e) {
			throw e;
		} catch (Exception e) {
			log.logError("Failed to create data Object (or exception from UpdateListener)", e);
			throw new SAXException(e.toString());
		}
	}
	
	// gets MappingData from fieldValues
	protected MappingData getMapData() {
		MappingData mapData;
		mapData = new MappingData();
		mapData.setCompanyCode((String) fieldValues.get("MAP_COMPANY_CODE"));
		mapData.setStoreCode((String) fieldValues.get("MAP_STORE_CODE"));
		mapData.setCompanyOrgUnitId(new BigDecimal((String) fieldValues.get("MAP_COMPANY_ID")));
		mapData.setStoreOrgUnitId(new BigDecimal((String) fieldValues.get("MAP_STORE_ID")));
		mapData.setSystemClientId(new BigDecimal((String) fieldValues.get("MAP_SYSTEM_CLIENT")));
		return mapData;
	}
	
	protected void commit() throws SAXException {
		// nothing special
	}

	protected void endOfTransaction() throws SAXException {
		// nothing special
	}

	protected void processAttributes(AttributeList attributes) {
		// nothing special
	}
}

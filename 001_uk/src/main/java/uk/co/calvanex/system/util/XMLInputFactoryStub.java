/*
 * Provides StAX reading of ISO-8859-1 XML files through the IXMLStreamReader interface, plus an
 * XPath match test on an XML string. The returned wrapper can record a stretch of events with
 * recordLoop and replay it any number of times with replayLoop. During replay, each answer comes
 * from the recorded entry that the last next() returned, so a property is available on replay only
 * if it was queried while that event was being recorded. deleteLoop discards the recording and
 * sends calls back to the live reader, which continues from where recording left it.
 */
package uk.co.calvanex.system.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.jaxen.XPath;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.iface.IXMLInputFactory;
import uk.co.calvanex.system.iface.IXMLStreamReader;

public class XMLInputFactoryStub extends BasicSupport implements IXMLInputFactory {

	/**
	 * Stub for XMLInputFactory
	 *
	 */

	XMLInputFactory xmlInputFactory = null;

	/**
	 * XML input file stub
	 */
    public IXMLStreamReader createXMLStreamReader(FileInputStream fileInputStream) throws Exception {

    	/*
		 * Create an xmlReader
		 */
		if(xmlInputFactory == null) {
			
	    	// The factory is built on the first call and reused by later calls on this instance,
	    	// so the properties are set only once.
	    	xmlInputFactory = XMLInputFactory.newInstance(); 
	
			/*
			 * Replace all the various EntityReference attributes with their entities
			 */
			xmlInputFactory.setProperty (XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, 
					Boolean.TRUE);
			// With external entities off, entity replacement on and coalescing on, external
			// entities are not loaded and adjacent text arrives as a single characters event.
			xmlInputFactory.setProperty (XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, 
					Boolean.FALSE);
			xmlInputFactory.setProperty (XMLInputFactory.IS_NAMESPACE_AWARE, 
					Boolean.TRUE);
			xmlInputFactory.setProperty (XMLInputFactory.IS_COALESCING, 
					Boolean.TRUE);
			
		}
	
		// The stream is decoded with the fixed ISO-8859-1 encoding given here.
		XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader (fileInputStream, "iso-8859-1");
	
        
    	/*
    	 * Return the XMLStreamReader wrapper
    	 */
		return new XMLStreamReaderImpl(xmlStreamReader);

    }

    /**
     * test XPATH expression
     */
    
    public boolean assertXmlSearch(String string, String value) throws Exception {
    	
    	/*
    	 * Get the string and search it
    	 */
		ByteArrayInputStream inputStream = new ByteArrayInputStream(string.getBytes("utf-8"));

		// A new factory and builder are made for each call. The string is passed to the parser as
		// UTF-8 bytes.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// do not resolve external entities or DTDs
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder(); 

		Document document = documentBuilder.parse(inputStream); 
		Node contextNode =  document.getDocumentElement();
		// The expression is evaluated with the root element as context, so a relative path starts
		// at the document element.
		XPath path = new DOMXPath(value);
		
		List nodeList = path.selectNodes(contextNode);
		
		// The result is true when at least one node matches; for example "//item" over a document
		// with two item elements selects 2 nodes, giving true.
		return nodeList != null && nodeList.size() > 0 ? true : false;
    	
    }

	/**
	 * Proxies the live reader or a recorded list of events, depending on the recording and
	 * replaying flags.
	 */
	private class XMLStreamReaderImpl implements IXMLStreamReader {
		
		XMLStreamReader xmlStreamReader;
		boolean recording = false;
		boolean replaying = false;
		/**
		 * Position of the next recorded event to return while replaying.
		 */
		int index = 0;
		
		Vector loop = null;
		Event event = null;

		public XMLStreamReaderImpl(XMLStreamReader xmlStreamReader) {
			this.xmlStreamReader = xmlStreamReader;
		}
		public boolean hasNext() throws Exception {
			
			// While replaying, hasNext reports recorded events first, then defers to the live
			// reader.
			if(replaying && index < loop.size())
				return true;
			
			return xmlStreamReader.hasNext(); 
		}
		public int next() throws Exception {
			if(replaying) {
				
				event = (Event) loop.elementAt(index++);
				return event.code;
				
			} else {
				
				// While recording, each event is stored with only its code. Other fields are
				// filled in only if their getters are called before the next call to next().
				int code = xmlStreamReader.next();
				
				if(recording) {
					
					event = new Event();
					
					event.code = code;
					
					loop.add(event); 
					
				}
					
				return code;
				
			}
		}
		public String getLocalName() {
			if(replaying) {
								
				return event.localName;
				
			} else {
				
				String localName = xmlStreamReader.getLocalName(); 
				
				if(recording) {
					
					// While recording, next must have been called since recordLoop so that event
					// is the entry being filled.
					event.localName = localName;
					
				}
				
				return localName;
				
			}
		}
		public boolean isStartElement() {
			if(replaying) {
				
				return event.isStartElement;
				
			} else {
				
				boolean isStartElement = xmlStreamReader.isStartElement(); 
				
				if(recording) {
					
					event.isStartElement = isStartElement;
					
				}
								
				return isStartElement;
				
			}
		}

		public boolean isEndElement() {
			if(replaying) {
				
				return event.isEndElement;
				
			} else {
				
				boolean isEndElement = xmlStreamReader.isEndElement();
				
				if(recording) {
					
					event.isEndElement = isEndElement;
					
				}
				
				return isEndElement;
				
			}
		}
		public int getAttributeCount() {
			if(replaying) {
				
				return event.attributeCount;
				
			} else {
				
				int attributeCount = xmlStreamReader.getAttributeCount(); 
				
				if(recording) {
					
					event.attributeCount = attributeCount;
					
					// The arrays are sized here, so during recording the indexed attribute getters
					// must follow getAttributeCount for the same event.
					event.attributeLocalName = new String[attributeCount];
					event.attributeValue = new String[attributeCount];
					
				}
				
				return attributeCount;
				
			}
		}
		public String getAttributeLocalName(int i) {
			if(replaying) {
				
				return event.attributeLocalName[i];
				
			} else {
				
				String attributeLocalName = xmlStreamReader.getAttributeLocalName(i);
				
				if(recording) {
					
					event.attributeLocalName[i] = attributeLocalName;
					
				}
				
				return attributeLocalName;
				
			}
		}
		public String getAttributeValue(int i) {
			if(replaying) {
				return event.attributeValue[i];
			} else {
				
				String attributeValue = xmlStreamReader.getAttributeValue(i);
				
				if(recording) {
					event.attributeValue[i] = attributeValue;
				}
				
				return attributeValue;
				
			}
		}
		public String getAttributeValue(String namespaceURI, String localName) {
			if(replaying) {
				// The replay lookup is by local name only, ignoring the namespace. Attributes not
				// queried during recording, or null then, return null.
				return (String) event.attributeHashtable.get(localName);
			} else {
				String attributeValue = xmlStreamReader.getAttributeValue(namespaceURI, localName);
				if(recording && attributeValue != null)
					event.attributeHashtable.put(localName, attributeValue);
				return attributeValue;
			}
		}
		public void close() throws Exception {
			xmlStreamReader.close(); 
		}
		public void recordLoop() {
			recording = true;
			// A fresh list drops any earlier recording.
			loop = new Vector();
		}
		public void replayLoop() {
			recording = false;
			replaying = true;
			// Resetting index lets replayLoop be called again to replay the same sequence from its
			// start.
			index = 0;
		}
		public void deleteLoop() {
			replaying = false;
			this.event = null;
			// Each recorded event is cleared before the list is dropped. This requires a loop to
			// have been recorded, since loop is dereferenced here.
			Iterator iterator = loop.iterator();
			while(iterator.hasNext()) {
				Event event = (Event) iterator.next();
				event.clean();
			}
			loop = null;
		}

		/* (non-Javadoc)
		 * @see uk.co.calvanex.system.iface.IXMLStreamReader#getLineNumber()
		 */
		public int getLineNumber() {
			// The line number always comes from the live reader, even during replay.
			return xmlStreamReader.getLocation().getLineNumber();
		}
		
		private class Event {
			int code;
			String	localName;
			boolean isStartElement;
			boolean isEndElement;

			int attributeCount;
			String attributeLocalName[];
			String attributeValue[];
			
			/**
			 * Filled only by getAttributeValue(namespaceURI, localName) while recording.
			 */
			Hashtable attributeHashtable = new Hashtable();
			public void clean() {
				attributeLocalName = null;
				attributeValue = null;
				Enumeration enumeration = attributeHashtable.keys();
				while(enumeration.hasMoreElements()) {
					attributeHashtable.remove(enumeration.nextElement());
				}
			}
		}
	}

}

/*
 * Wraps a JDOM document and reads a two-level table layout from it. Each child of the root is a
 * named table, and that table's ROW children are records. A record comes back as a Vector holding
 * its child elements' text in document order. The constructor caches the root and, when the trace
 * flag is on, prints the whole document to standard output. The same flag makes getElementsByType
 * print each unpacked row. fetchEqual picks the first record whose named fields equal the given
 * values.
 */
package uk.co.calvanex.system.util.xml;

import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IConfigManager;

/**
 * Synopsis:
 * Wraps an XML document and returns either the root element for further parsing
 * (getRootObject) or unpacked document elements as vectors
 * <p>
 * use getElementByType(tag name) to extract the contents of the first ROW under that tag
 * use getElementsByType(tag name) to extract contents of all elements in same set (ROW)
 * use fetchEqual(tag name, key names and values) to return the first ROW matching all keys
 * unpacked elements are returned as vectors of their children's text
 */
public class XMLDocument extends BasicSupport
{

    private Document m_xmlDoc;
    private Element m_root;
    /**
     * Name of the record elements under each table, shared by every lookup method.
     */
    private static String m_rowIdentifier = "ROW";
    /**
     * Looked up once when the class is initialized. Its value field is checked at each trace
     * point.
     */
    private static IConfigManager.BooleanConfig traceEnabled;
    static {
        IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
        traceEnabled = config.getDynamicBoolean("beanstore.xmlReader.trace");
    }

    public XMLDocument( Document doc)
    {
        m_xmlDoc = doc;
        m_root = m_xmlDoc.getRootElement();
        // Runs before any reads, so with tracing on every document is printed as soon as it is
        // wrapped.
        outputDocument( doc);
    }

    public Element getRootObject(){ return m_root; }

    public void outputDocument()
    {
        outputDocument( m_xmlDoc);
    }

    private void outputDocument( Document doc){
        try
        {
          if (traceEnabled.value)
          {
              XMLOutputter ser = new XMLOutputter();
              ser.output( doc, System.out);
          }
        }
        catch( Exception e){
            e.printStackTrace();
        }

    }



    // read document element as an object containing all ROWs under that object
    public Vector getElementsByType( String type) throws Exception
    {
        int i;
        Element typeElement;        // typically ROW's branch
        List txnLineList = null;
        Vector result = new Vector(10,3);

        if( m_root == null) throw new PosException("document not valid for reading, null root");

        try {
            Element element = m_root.getChild( type);
            // A missing table, or a table with no ROW children, gives an empty Vector rather than
            // an exception. Only errors raised inside these lookups become the generic Exception.
            if( element == null){
                System.out.println("tag "+type+" Was expected but not found in the XML document");
                return result;
            }
            if( !(element.getChild( m_rowIdentifier) == null)){
                txnLineList = element.getChildren( m_rowIdentifier);
            }
            else {
                return result;
            }
        }
        catch( Exception e){
            throw new Exception("Error reading element list by type");
        }
        int size = txnLineList.size();
        for( i=0; i< size; i++){
            typeElement = (Element)txnLineList.get(i);
            // With tracing on, each row is unpacked twice: once for the message and once for the
            // result.
            if (traceEnabled.value) System.out.println("Unpacked "+type+" = "+unpackElement( typeElement));
            result.addElement( unpackElement( typeElement));
        }
        return result;
    }

    // read document element as a single object
    public Vector getElementByType( String type) throws PosException
    {
        Element element = null;

        if( m_root == null) throw new PosException("document not valid for reading, null root");

        try {
            element = m_root.getChild( type);
            // If the table is missing, element is null and this getChild throws; the catch turns
            // that into a PosException. A table without ROW gives null, which unpackElement turns
            // into an empty Vector.
            element = element.getChild( m_rowIdentifier);
        }
        catch( Exception e){
            throw new PosException("Error reading element type", e);
        }
        return unpackElement( element);
    }


    /**
     * Each child of element contributes its own text, in order, so deeper nesting under a child is
     * not collected. A null element gives an empty Vector.
     */
    public Vector unpackElement( Element element)
    {
        Vector v = new Vector();
        Element e;
        List list;
        Object o;
        String text;
        int size;

        if( element != null){
            list = element.getChildren();
            size = list.size();
            for( int i=0; i < size; i++){
                o = list.get( i);
                e = (Element)o;
                text = e.getText();
                v.addElement( text);
            }
        }
        return v;
    }

    /**
     * Returns the names of the root's children, which are the table names, in document order.
     */
    public Vector getTopLevelElements() throws PosException
    {
        Vector v = new Vector();
        Element element=null;
        List childList;
        String tagName=null;
        int i;

        if( m_root == null) throw new PosException("document not valid for reading, null root");

        try {
            childList = m_root.getChildren();
            for( i=0; i < childList.size(); i++){
                element = (Element)childList.get(i);
                tagName = element.getName();
                if( tagName != null) v.addElement( tagName);
            }
        }
        catch( Exception e){
            throw new PosException("Error reading element type", e);
        }
        return v;
    }

    // keyParams is an array of keyname and corresponding value
    public Vector fetchEqual( String tableName, String[] keyParams) throws PosException
    {
        // keyParams holds name, value pairs. For example, {"ID","7","TYPE","A"} gives keys = 2,
        // and a ROW matches only when its ID text is "7" and its TYPE text is "A". An empty array
        // gives keys = 0, so the first ROW matches. The result is null when the table is absent or
        // no row matches.
        int n, keys=keyParams.length/2, keyMatch, m;
        Element element = m_root.getChild( tableName);
        if( element == null) return null;
        List list = element.getChildren( m_rowIdentifier);

        for( n=0; n < list.size(); n++)
        {
            keyMatch=0;
            element = (Element)list.get( n);
            for( m=0; m < keyParams.length; m+=2)
                if( compareKeyValue( element, keyParams[m], keyParams[m+1])) keyMatch++;
            if( keyMatch == keys){
                return unpackElement( element);
            }
        }
        return null;
    }


    private boolean compareKeyValue( Element nodeElement, String keyName, String keyValue){

        // getChildText gives null when the child is absent, so a missing field never matches any
        // value.
        String child = nodeElement.getChildText( keyName);
        if( child != null && child.equals( keyValue)) return true;
        return false;
    }

}

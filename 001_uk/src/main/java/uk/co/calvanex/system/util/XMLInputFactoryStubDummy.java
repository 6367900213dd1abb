package uk.co.calvanex.system.util;

import java.io.FileInputStream;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.iface.IXMLInputFactory;
import uk.co.calvanex.system.iface.IXMLStreamReader;

public class XMLInputFactoryStubDummy extends BasicSupport implements IXMLInputFactory {

	/**
	 * Stub for XMLInputFactory
	 *
	 */

	/**
	 * XML input file stub, always returns null
	 */
     public IXMLStreamReader createXMLStreamReader(FileInputStream fileInputStream) throws Exception {
   
		return null;

    }

    /**
     * test XPATH expression, always returns false
     */
    
    public boolean assertXmlSearch(String filename, String value) throws Exception {
    	
		return false;
    	
    }
}

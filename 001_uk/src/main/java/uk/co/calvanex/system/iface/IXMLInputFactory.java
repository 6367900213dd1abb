package uk.co.calvanex.system.iface;

import java.io.FileInputStream;

/**
 * This factory provides methods to inquiry XML document
 */
public interface IXMLInputFactory{
	
	
	/**
	 * This method create a 'Reader' object which will decode and present
	 * the XML input stream 
	 * @param is inputStream The xml inputstream to be decoded
	 * @return IXMLStreamReader This will be able to decode the XML input stream
	 * @throws Exception If failed then exception will be thrown 
	 */
	public IXMLStreamReader createXMLStreamReader(FileInputStream is) throws Exception;
	
	
	/**
	 * This method is used to assert is FileImport only
	 * one instance of XML element having the indicated
	 * ElementValue
	 * @param elementName Simple tag qualified name
	 * @param elementValue The expected value of the element
	 * @return boolean<br>true = The element value is same as expected
	 *                    and no more same element found<br>
	 *         false= either is element does not exists or
	 *                    element value not same as expected 
	 *                    or find more than one element with 
	 *                    same value
	 * @throws Exception If reading the input stream encounter error
	 */
	public boolean assertXmlSearch(String elementName
			                      ,String elementValue) throws Exception;
	
}

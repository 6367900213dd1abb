package uk.co.calvanex.system.formdata2;

import uk.co.calvanex.system.iface.ILangInfo;

/**
 * Specifies type conversion requirements when binding display components to data objects.
 */
public interface ITypeConversion
{
 /**
 * Gets the language information object
 * @return Language information object
 */
 public ILangInfo getLangInfo();

 /**
 * Sets the language information object
 * @param langInfo Language information object
 */
 public void setLangInfo(ILangInfo langInfo);

 /**
 * Converts data objects to display form
 * @param fromObject Data object to be converted
 * @param toClass Data type to convert to
 * @return Converted object as display form
 */
 public Object convertToDisplay(Object fromObject, Class toClass);

 /**
 * Converts display objects to data
 * @param fromObject Display object such as a <code>String</code> converted to data
 * @param toClass Data type to convert to
 * @return Converted object in the data type specified
 */
 public Object convertToData(Object fromObject, Class toClass);
}

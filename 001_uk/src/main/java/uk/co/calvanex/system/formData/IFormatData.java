package uk.co.calvanex.system.formData;

import uk.co.calvanex.system.iface.ILangInfo;

/**
 * This is the class which data an acts as an interface between a data model
 * and it's representation in a visual model.
 */
public interface IFormatData {
	public void setLangInfo(ILangInfo langInfo);
	public ILangInfo getLangInfo();
    /**
     * Converts a data source value into displayType for display. Null may be passed.
     */
    public Object formatData(String displayName, Class displayType, Object value) throws Exception;
	/**
	 * Converts a display value back into sourceType for the data source.
	 */
	public Object unformatData(String sourceName, Class sourceType, Object displayValue) throws Exception;
}

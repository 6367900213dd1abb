package uk.co.calvanex.system.base.info;

import uk.co.calvanex.system.iface.info.IStringPropertyInfo;

/**
 * Provides information for the definition of a string property.
 */

public class StringPropertyInfo extends PropertyInfo implements IStringPropertyInfo
{
	
	/**
	 * Limit applied to a non-null value. No range check is made on it here.
	 */
	private int maxLength;
	
	/**
	 * Constructor.
	 * @param name property name
	 * @param nonNull true if property may not be null
	 * @param maxLength the maximum length allowed if not null
	 */
	
	public StringPropertyInfo(String name, boolean nonNull, int maxLength)
	{
		// The property type is always String, whatever the caller intends.
		super(name, String.class, nonNull);
		this.maxLength = maxLength;
	}
	
	/**
	 * Get maximum length of stored string.
	 * @return max length
	 */
	
	public int getMaxLength()
	{
		return this.maxLength;
	}   

}

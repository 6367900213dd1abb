package uk.co.calvanex.system.base.server;

import java.math.BigDecimal;
import java.util.Date;

import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Lookup key implementation.
 */

public abstract class BasicLookupKey implements ILookupKey
{
	/**
	 * Fixed so that serialized keys stay compatible.
	 */
	private static final long serialVersionUID = -1638560030482761286L;
	
	/**
	 * Compare Boolean objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return -1 if value1 &lt; value2, 0 if equal, 1 if value1 &gt; value2 
	 */
	
	public static final int compareTo(Boolean value1, Boolean value2)
	{
		// Nulls sort after every value. When both are null the result is +1, not 0.
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		boolean v1 = value1.booleanValue();
		boolean v2 = value2.booleanValue();
		// false sorts before true.
		if(v1 == false && v2 == true) return -1;
		if(v1 == true && v2 == false) return +1;
		return 0;
	}
	
	/**
	 * Compare Byte objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return negative if value1 &lt; value2, 0 if equal, positive if value1 &gt; value2 
	 */
	
	public static final int compareTo(Byte value1, Byte value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		byte v1 = value1.byteValue();
		byte v2 = value2.byteValue();
		// A byte difference ranges from -255 to 255, so it always fits an int.
		return v1 - v2;
	}
	
	/**
	 * Compare Short objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return negative if value1 &lt; value2, 0 if equal, positive if value1 &gt; value2 
	 */
	
	public static final int compareTo(Short value1, Short value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		short v1 = value1.shortValue();
		short v2 = value2.shortValue();
		// A short difference ranges from -65535 to 65535, so it always fits an int.
		return v1 - v2;
	}
	
	/**
	 * Compare Integer objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return -1 if value1 &lt; value2, 0 if equal, 1 if value1 &gt; value2 
	 */
	
	public static final int compareTo(Integer value1, Integer value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		int v1 = value1.intValue();
		int v2 = value2.intValue();
		if(v1 < v2) return -1;
		if(v1 > v2) return +1;
		return 0;
	}
	
	/**
	 * Compare Long objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return -1 if value1 &lt; value2, 0 if equal, 1 if value1 &gt; value2 
	 */
	
	public static final int compareTo(Long value1, Long value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		long v1 = value1.longValue();
		long v2 = value2.longValue();
		// Longs are compared, not subtracted, because their difference need not fit an int.
		if(v1 < v2) return -1;
		if(v1 > v2) return +1;
		return 0;
	}
	
	/**
	 * Compare Float objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return -1 if value1 &lt; value2, 0 if equal, 1 if value1 &gt; value2 
	 */
	
	public static final int compareTo(Float value1, Float value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		float v1 = value1.floatValue();
		float v2 = value2.floatValue();
		if(v1 < v2) return -1;
		if(v1 > v2) return +1;
		return 0;
	}
	
	/**
	 * Compare Double objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return -1 if value1 &lt; value2, 0 if equal, 1 if value1 &gt; value2 
	 */
	
	public static final int compareTo(Double value1, Double value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		double v1 = value1.doubleValue();
		double v2 = value2.doubleValue();
		if(v1 < v2) return -1;
		if(v1 > v2) return +1;
		return 0;
	}
	
	/**
	 * Compare BigDecimal objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return -1 if value1 &lt; value2, 0 if equal, 1 if value1 &gt; value2 
	 */
	
	public static final int compareTo(BigDecimal value1, BigDecimal value2)
	{
		// Nulls are not ordered here, unlike the other overloads. Both values must be non-null.
		return value1.compareTo(value2);
	}
	
	/**
	 * Compare ScaledNumber objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return result of ScaledNumber comparison
	 */
	
	public static final int compareTo(ScaledNumber value1, ScaledNumber value2)
	{
		// value1 must be non-null.
		return value1.compareTo(value2);
	}
	
	/**
	 * Compare String objects.
	 * @param value1 first value
	 * @param value2 second value
	 * @return negative if value1 &lt; value2, 0 if equal, positive if value1 &gt; value2 
	 */
	
	public static final int compareTo(String value1, String value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		// Case-sensitive order by UTF-16 code unit, as String.compareTo defines.
		return value1.compareTo(value2);
	}
	
	public static final int compareTo(Date value1, Date value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		// Dates are ordered by their millisecond instant.
		if(value1.before(value2)) return -1;
		if(value1.after(value2)) return +1;
		return 0;
	}
	
	public static final int compareTo(LocalDateTime value1, LocalDateTime value2)
	{
		if(value1 == null) return +1;
		if(value2 == null) return -1;
		return value1.compareTo(value2);
	}
}

/*
 * Declares calendar operations for callers: minute and field arithmetic, cascading field get and
 * set, comparing and measuring the difference between two wrappers, and formatting with a pattern
 * string.
 */
package uk.co.calvanex.util;

import java.util.Date;

/**
 * Interface that encapsulates extensions to the Java calendar object.
 *
 */
public interface ICalendarWrapper {
	public void addMinutes(int i);

	public long getMilliseconds();

	public Object clone();

	public Date getTime();
	
	public int compareTo(ICalendarWrapper date);

	public void add(int field, int amount);

	public long differenceTo(ICalendarWrapper date);

	public String toString(String format);

	public int getFieldCascade(int field);

	public void setFieldCascade(int field, int value);
}

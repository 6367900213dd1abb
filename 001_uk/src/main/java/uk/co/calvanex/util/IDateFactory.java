/*
 * Declares how calendar wrappers are built from a Calendar, a Date, or date and time strings. The
 * string form may throw DateTimeException, and the effective date-time takes a default time
 * string. The constants are the date and time patterns shared by implementations.
 */
package uk.co.calvanex.util;

import java.util.Calendar;
import java.util.Date;

/**
 * General date information factory.
 * 
 * @see uk.co.calvanex.util.ICalendarWrapper
 */
public interface IDateFactory {
	public final static String TCE_TIME_FORMAT = "HHmmssSS";
	public final static String DB_DATE_FORMAT = "yyyyMMdd";
	public final static String DB_TIME_FORMAT = "HHmm";
	public final static String LOCAL_DATE_FORMAT = "yyyy-MM-dd";

	public ICalendarWrapper newCalendarWrapper(Calendar calendar);

	public ICalendarWrapper newCalendarWrapper(Date date);

	public ICalendarWrapper newCalendarWrapper(String date, String time) throws DateTimeException;

	public ICalendarWrapper getEffectiveDateTime(String tradingString, String timeString, String defaultTimeString);
}

package uk.co.calvanex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateFactory implements IDateFactory {
    /**
     * {@inheritDoc}
     */
    public ICalendarWrapper newCalendarWrapper(Calendar calendar) {
        // The wrapper shares the given Calendar rather than copying it.
        return new CalendarWrapper(calendar);
    }

    /**
     * Create a calendar wrapper based on the parameter {@link Date} object.
     * @param date  A {@link Date} object to use to create the
     * calendar wrapper.
     * @return A calendar wrapper equivalent (to the second) to the source
     * date.
     */
    public static ICalendarWrapper newCalendarWrapperStatic(Date date) {
         // Built from the Date's fields in the default time zone. Milliseconds are dropped. Date
         // years count from 1900. Months are 0-based in both Date and GregorianCalendar, so they
         // pass through unchanged.
         ICalendarWrapper calendar = new CalendarWrapper(new GregorianCalendar(date.getYear()+1900,
         date.getMonth(),
         date.getDate(),
         date.getHours(),
         date.getMinutes(),
         date.getSeconds())) ;
        return calendar;
    }

    /**
     * {@inheritDoc}
     */
    public ICalendarWrapper newCalendarWrapper(Date date) {
        return newCalendarWrapperStatic(date);
    } 

    /**
     * Create a ICalendarWrapper based on the parameters passed.
     *
     * @param dateString  A date-time string, based on the parameter
     * format, to use to create the Calendar (ICalendarWrapper)object.
     * @param format  The format that the date-time to parse is
     * contained in.
     * @return The calendar wrapper derived from the source dateString
     * and format.
     * @throws DateTimeException  If the dateString cannot be
     * successfully parsed using the parameter format mask.
     */
    public ICalendarWrapper newCalendarWrapper(String dateString, String format)
            throws DateTimeException {
        return newCalendarWrapperStatic(dateString, format);
    }

    /**
     *  ICalendarWrapper creation method for use outside CalvaNex but is also used internally.
     **/
    public static ICalendarWrapper newCalendarWrapperStatic(String dateString, String format)
            throws DateTimeException {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        ICalendarWrapper toReturn = null;
        try
        {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
            // fail. parse also ignores any text after the matched pattern.
            toReturn  = newCalendarWrapperStatic(formatter.parse(dateString));
        }
        catch(ParseException pex)
        {
            // The ParseException is not chained. The message carries both inputs instead.
            throw new DateTimeException("Parse failed: dateString:"+dateString+" format:"+format);
        }
        return toReturn;
    }

    /**
     *  ICalendarWrapper creation method for use outside CalvaNex but is also used internally.
     *  Returns null if the string cannot be parsed.
     **/
    public static ICalendarWrapper newCalendarWrapperStaticIE(String dateString, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        ICalendarWrapper toReturn = null;
        try
        {
            // Same parsing as above, but failure returns null instead of throwing.
            toReturn  = newCalendarWrapperStatic(formatter.parse(dateString));
        }
        catch(ParseException pex)
        {
            // Unparseable input yields null.
        }
        return toReturn;
    }

    public ICalendarWrapper getEffectiveDateTime(String date, String time,
            String cutoffTime) {
        return getEffectiveDateTimeStatic(date, time, cutoffTime);
    }

    /**
     * Gives the trading day a date and time belong to. time and cutoffTime are HHmm, appended to a
     * yyyyMMdd date. If the cutoff is at or before noon, times before the cutoff count as the
     * previous day: with cutoff 0400, 0330 on day D gives 0330 on day D-1. If the cutoff is after
     * noon, times later than the cutoff move back one day. Only the date changes; the time is
     * kept.
     */
    public static ICalendarWrapper getEffectiveDateTimeStatic(String date, String time, String cutoffTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
        ICalendarWrapper toCheck = null;
        ICalendarWrapper noon = null;
        ICalendarWrapper cutTime = null;
        try {
            toCheck = newCalendarWrapperStatic(date + time, "yyyyMMddHHmm");
            noon = newCalendarWrapperStatic(date + "1200", "yyyyMMddHHmm");
            cutTime = newCalendarWrapperStatic(date + cutoffTime, "yyyyMMddHHmm");
        } catch (DateTimeException pex) {
            // Malformed input is reported as an unchecked exception carrying the parse error.
            throw new IllegalArgumentException(pex.getMessage(), pex);
        }
        // A failed parse has already thrown above, so all three values are set from here on.
        ICalendarWrapper toReturn = (ICalendarWrapper) toCheck.clone();
        if (cutTime.compareTo(noon) <= 0) {
            if (toCheck.compareTo(cutTime) < 0) {
                toReturn.add(Calendar.DATE, -1);
            }
        } else {
            if (!(toCheck.compareTo(cutTime) <= 0)) {
                toReturn.add(Calendar.DATE, -1);
            }
        }
        return toReturn;
    }

    /**
     * Gets the dateformat used for JournalHeads etc.
     * This should be moved out of this class ASAP.
     * @return String containing the format.
     *
     */
    public static String getTCEDateTime() {
        // "SS" is milliseconds with at least two digits, so the result is 16 or 17 characters
        // long.
        return "yyyyMMddHHmmssSS";
    }

    /**
     * Gets the standard database date format.
     * This should be moved out of this class ASAP.
     * @return String containing the format.
     */
    public static String getDBDateFormat() {
        return "yyyyMMdd";
    }

    /**
     * Gets the standard database date/time format.
     * This should be moved out of this class ASAP.
     * @return String containing the format.
     */
    public static String getDBDateTimeFormat() {
        return "yyyyMMddHHmm";
    }

    public static ICalendarWrapper getToday() {
        // Holds the current date and time to the second, not midnight.
        return newCalendarWrapperStatic(new Date());
    }

    /**
     * Gets the standard database time format.
     * This should be moved out of this class ASAP.
     * @return String containing the format.
     */
    public static String getDBTimeFormat() {
        return "HHmm";
    }

    /**
     * Gets the standard local date format.
     * This should be moved out of this class ASAP.
     * @return String containing the format.
     */
    public static String getLocalDateFormat() {
        return "yyyy-MM-dd";
    }

    /**
     * Gets the standard TCE time format.
     * This should be moved out of this class ASAP.
     * @return String containing the format.
     */
    public static String getTCETimeFormat() {
        return "HHmmssSS";
    }

    /**
     * Gets the time stamp format.
     *  This should be moved out of this class ASAP.
     * @return String containing the format.
     */
    public static String getTimeStampFormat() {
        // '+' and digits are not pattern letters, so every timestamp ends in the literal "+0000"
        // whatever the time zone.
        return "yyyyMMddHHmmssSS+0000";
    }

    /* Format used for DW_OPER_LABOR amendments.
    * This should be moved out of this class ASAP.
    */
    public static String getDwOperLaborAmendFormat(){
        return "yyyyMMddHHmm";
    }
}

package uk.co.calvanex.system.util;

import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;
import java.util.Vector;

import uk.co.calvanex.system.error.InvalidDateException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.Sprint;

/**
This class is responsible for converting of common object types to and from
their unformatted string equivalents.  It will convert objects to strings
(in accordance to the passed language information object) for LocalDate,
LocalTime's, Timestamps and all Currency objects (anything implementing
ICurrency) inputted to it.  This ensures that all operations performed with
these types of Calvanex objects are completed consistently.
*/
public class Formatter {
    /**
     * Field indexes are 0 four-digit year, 1 two-digit year, 2 month 1-12, 3 day, 4 hour 0-23, 5
     * hour 1-12, 6 minute, 7 second, 8 "am"/"pm" and 9 "AM"/"PM". They match the format letters Y
     * y M D H h m s a A.
     */
    private static final int NR_FIELDS = 10;    // number of date/time fields
    /**
     * Half is added to the magnitude before truncation, so halves round away from zero. For
     * example, -1.235 to two places gives "-1.24".
     */
    private static final ScaledNumber POINT_5 = new ScaledNumber(5L, 1);

    // used to store the compiled format details from a user date
    // format string
    public static class FormatDetails {
        String printFormat;     // the format required by printf
        String inputFormat;     // like printf format but without the am/pm text fields
        int[] printFieldOrder;  // the order of the fields for printing
        int[] inputFieldOrder;  // the order of the fields for inputting

        public FormatDetails(StringBuffer pb, StringBuffer ib, Vector pv, Vector iv) {
            printFormat = pb.toString();
            inputFormat = ib.toString();
            printFieldOrder = new int[pv.size()];
            for (int i = 0; i < pv.size(); i++)
                printFieldOrder[i] = ((Integer)pv.elementAt(i)).intValue();
            inputFieldOrder = new int[iv.size()];
            for (int i = 0; i < iv.size(); i++)
                inputFieldOrder[i] = ((Integer)iv.elementAt(i)).intValue();
        }
    }

    // holds the format details that may be reused on similar
    // formatting operations (this is much faster than recompiling
    // the format details from the format string every time)
    private static Lru formatHash = new Lru();

    // format a currency, text or date
    public static String format(Object object, ILangInfo langInfo) {
            // java.sql.Date and Time extend java.util.Date, so they must be tested before the
            // java.util.Date branch or they would take the date-time format.
            if (object instanceof ICurrency) {
                ICurrency currency = (ICurrency)object;
                return currency.getCurrencyInfo().stringValue(currency.longValue(), langInfo, false);
            }else if (object instanceof IText)
                return ((IText)object).stringValue(langInfo);
            else if (object instanceof LocalDate)
                return formatLocalDate((LocalDateTime)object, langInfo.getDateFormat());
            else if (object instanceof LocalTime)
                return formatLocalDate((LocalDateTime)object, langInfo.getTimeFormat());
            else if (object instanceof LocalTimestamp)
                return formatLocalDate((LocalDateTime)object, langInfo.getDateTimeFormat());
            else if (object instanceof Date)
                return formatDate((java.util.Date)object, langInfo.getDateFormat());
            else if (object instanceof Time)
                return formatDate((java.util.Date)object, langInfo.getTimeFormat());
            else if (object instanceof java.util.Date)
                return formatDate((java.util.Date)object, langInfo.getDateTimeFormat());
            else if (object instanceof String)
                return (String)object;
        // Any other type falls back to toString, and a null object throws NullPointerException
        // here.
        return object.toString();
    }

    // format the number into at-least one digit before the point and
    // 'decimals' decimal places.  If 'decimals' = 0 then the decimal point
    // will be omitted from the result
    public static String formatScaledNumber(ScaledNumber number, int decimals, String decimalPoint) {
        int scale = number.scale();     // retrieve the scale of the input number

        // if the number of decimal places has been defaulted then default
        // the the scale of the input number
        if (decimals < 0)
            decimals = scale;

        // move the decimal point decimals places and round it to the nearest
        // whole number removing the decimal places.  then extract the integer
        // portion of the input number as a string (note that Java contrary to
        // convention will truncate rather than round)
        String s = Long.toString(number.movePointRight(decimals).abs().add(POINT_5).longValue());

        // insert leading zeros before the string to compensate for negative
        // powers for the input, also keep track of the character count for
        // the result
        int i = s.length() - decimals;
        // For example, 0.05 to 2 decimals becomes 5.0 + 0.5 = 5.5, truncated to "5". Then i is -1,
        // so two zeros are added, giving "005" with i = 1, which is returned as "0.05".
        while (i < 1) {
            s = "0" + s;
            i++;
        }

        // insert a minus sign if the input number was less than zero
        if (number.signum() < 0) {
            s = "-" + s;
            i++;
        }

        // just return the first part of the string if the user has requested
        // that no decimal places be displayed
        if (decimals == 0)
            return s.substring(0, i);

        // return the resulting field correctly formatted for the specified number
        // of decimal places
        return s.substring(0, i) + decimalPoint + s.substring(i, i + decimals);
    }

    // format the LocalDate and LocalTime
    public static String formatLocalDate(LocalDateTime date, String dateFormat) {
        Object[] fields = new Object[NR_FIELDS];

        try {
            // getYear counts from 1900 and getMonth from zero, so getYear 124 prints as 2024 and
            // 24.
            fields[0] = new Integer(date.getYear() + 1900);
            fields[1] = new Integer(date.getYear() % 100);
            fields[2] = new Integer(date.getMonth() + 1);
            fields[3] = new Integer(date.getDay());
        } catch (IllegalArgumentException e) {
            // A value without a readable date part prints its date fields as 0. The time fields
            // below likewise print as 0 with empty am/pm.
            fields[3] = fields[2] = fields[1] = fields[0] = new Integer(0);
        }
        try {
            fields[4] = new Integer(date.getHour());
            // This maps hour 0 to 12 and 13 to 1, and leaves 12 as 12.
            fields[5] = new Integer((date.getHour() + 11) % 12 + 1);
            fields[6] = new Integer(date.getMinute());
            fields[7] = new Integer(date.getSecond());
            if (date.getHour() >= 12) {
                fields[8] = "pm";
                fields[9] = "PM";
            } else {
                fields[8] = "am";
                fields[9] = "AM";
            }
        } catch (IllegalArgumentException e) {
            fields[4] = fields[5] = fields[6] = fields[7] = new Integer(0);
            fields[8] = fields[9] = "";
        }

        return formatCommon(fields, dateFormat);
    }

    // format the Date, Time, and Timestamp to the supplied format
    public static String formatDate(java.util.Date date, String dateFormat) {
        // Fields are read in the TimeZoneInfo.getDefault() zone, not necessarily the JVM default.
        Calendar calendar = Calendar.getInstance(TimeZoneInfo.getDefault());
        calendar.setTime(date);
        Object[] fields = new Object[NR_FIELDS];

        fields[0] = new Integer(calendar.get(Calendar.YEAR));
        fields[1] = new Integer(calendar.get(Calendar.YEAR) % 100);
        fields[2] = new Integer(calendar.get(Calendar.MONTH) + 1);
        fields[3] = new Integer(calendar.get(Calendar.DAY_OF_MONTH));
        fields[4] = new Integer(calendar.get(Calendar.HOUR_OF_DAY));
        // Calendar.HOUR runs 0-11, so this maps 0 to 12 and leaves 1-11 unchanged.
        fields[5] = new Integer((calendar.get(Calendar.HOUR) + 11) % 12 + 1);
        fields[6] = new Integer(calendar.get(Calendar.MINUTE));
        fields[7] = new Integer(calendar.get(Calendar.SECOND));
        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
            fields[8] = "pm";
            fields[9] = "PM";
        } else {
            fields[8] = "am";
            fields[9] = "AM";
        }

        return formatCommon(fields, dateFormat);
    }

    // return the input format for the specified date format
    public static String getInputFormat(String dateFormat) {
        return getFormatDetails(dateFormat).inputFormat;
    }

    // parse the input string using the supplied format and return the result
    // as a long value that may be used to construct java date objects
    public static long parseInput(String data, String dateFormat) throws NumberFormatException, InvalidDateException {
        // Fields absent from the format keep the current time from getInstance, so a date-only
        // format leaves the hour, minute, second and millisecond of now in the result.
        Calendar calendar = Calendar.getInstance(TimeZoneInfo.getDefault());
        // Non-lenient, so a month of 13 or the 31st of February makes getTime throw, which is
        // reported as InvalidDateException below.
        calendar.setLenient(false);

        // get the compiled format details
        FormatDetails details = getFormatDetails(dateFormat);

        int field, len, offset = 0;
        // The input is read as fixed-width digits in field order: four characters for either year
        // letter and two for every other field. Literal separators in the format are not skipped,
        // so "DD/MM/YYYY" expects "25122023". Surplus trailing characters are ignored, and
        // non-digits raise NumberFormatException.
        for (int i = 0; i < details.inputFieldOrder.length && i < NR_FIELDS; i++) {
            // determine how many characters to extract for this field (years
            // take four digits, all other fields two)
            field = details.inputFieldOrder[i];
            len = (field == 0 || field == 1) ? 4 : 2;
            int value;
            try {
                value = Integer.parseInt(data.substring(offset, offset + len));
                offset += len;
            } catch (StringIndexOutOfBoundsException e) {
                throw new InvalidDateException(data);
            }
            switch(field) {
            case 0: case 1:
                calendar.set(Calendar.YEAR, value);
                break;
            case 2:
                calendar.set(Calendar.MONTH, value - 1);
                break;
            case 3:
                calendar.set(Calendar.DAY_OF_MONTH, value);
                break;
            // A 12-hour value is stored unchanged as the hour of day, and am/pm is never parsed.
            case 4:
            case 5:
                calendar.set(Calendar.HOUR_OF_DAY, value);
                break;
            case 6:
                calendar.set(Calendar.MINUTE, value);
                break;
            case 7:
                calendar.set(Calendar.SECOND, value);
            }
        }

        try {
            return calendar.getTime().getTime();
        } catch (IllegalArgumentException e) {
            throw new InvalidDateException(data);
        }
    }

    // parse a local year, month, day, hour, minute and second
    public static int[] parseInputLocal(String data, String dateFormat) throws NumberFormatException, InvalidDateException {
        // The result is {year - 1900, month - 1, day, hour, minute, second}, with absent fields
        // left at 0 and no range checks.
        int[] answer = new int[6];

        // get the compiled format details
        FormatDetails details = getFormatDetails(dateFormat);

        int field, len, offset = 0;
        for (int i = 0; i < answer.length; i++)
            answer[i] = 0;
        for (int i = 0; i < details.inputFieldOrder.length && i < NR_FIELDS; i++) {
            // determine how many characters to extract for this field (years
            // take four digits, all other fields two)
            field = details.inputFieldOrder[i];
            len = (field == 0 || field == 1) ? 4 : 2;
            int value;
            try {
                value = Integer.parseInt(data.substring(offset, offset + len));
                offset += len;
            } catch (StringIndexOutOfBoundsException e) {
                throw new InvalidDateException(data);
            }
            switch(field) {
            case 0: case 1:
                answer[0] = value - 1900;
                break;
            case 2:
                answer[1] = value - 1;
                break;
            case 3:
                answer[2] = value;
                break;
            case 4:
            case 5:
                answer[3] = value;
                break;
            case 6:
                answer[4] = value;
                break;
            case 7:
                answer[5] = value;
            }
        }

        return answer;
    }

    // this function perform the formatting operation that is common 
    // to both user and system dates
    private static String formatCommon(Object[] fields, String dateFormat) {
        // get hold of the hashed format info
        FormatDetails details = getFormatDetails(dateFormat);
        Object[] printFields = new Object[NR_FIELDS];

        // re-order the date fields into correct print format order
        for (int i = 0; i < details.printFieldOrder.length && i < NR_FIELDS; i++) {
            int j = details.printFieldOrder[i];
            if (j >= 0)
                printFields[i] = fields[j];
        }

        // perform the format to printf format specification
        return Sprint.v(details.printFormat, printFields);
    }

    // this function uses the date format to determine the order
    // of the system date fields and uses this info to enable
    // the system to correctly order the user date fields for
    // display purposes
    private static FormatDetails getFormatDetails(String dateFormat) {

        // check to see if format has already been compiled
        FormatDetails details = (FormatDetails)formatHash.get(dateFormat);
        // Compiled details are shared by every caller using the same format string.
        if (details != null)
            return details;

        // if it has not then we must decode the date format from scratch
        StringBuffer pb = new StringBuffer();
        StringBuffer ib = new StringBuffer();
        Vector pv = new Vector();
        Vector iv = new Vector();
        int lastc = -1, index = 0, flen = 0, field = 0;

        // Consecutive identical letters form one field whose width is the run length, and any
        // other character is copied literally and ends the run. For example, "DD/MM/YYYY" gives
        // print format "%02d/%02d/%04d", input format "%02x/%02x/%04x" and both orders [3, 2, 0].
        for (;index < dateFormat.length(); ) {
            char c = dateFormat.charAt(index++);
            if (c == lastc) {
                flen++;
                continue;
            }
            // The previous run is flushed before the switch because field still holds that run's
            // field here, which chooses d for numbers or s for am/pm.
            if (flen > 0)
                pb.append("%0").append(flen).append(field >= 8 ? "s" : "d");
            switch (c) {
            case 'Y': field = 0;
                break;
            case 'y': field = 1;
                break;
            case 'M': field = 2;
                break;
            case 'D': field = 3;
                break;
            case 'H': field = 4;
                break;
            case 'h': field = 5;
                break;
            case 'm': field = 6;
                break;
            case 's': field = 7;
                break;
            case 'a': field = 8;
                break;
            case 'A': field = 9;
                break;
            default:
                flen = 0;
                pb.append(c);
                ib.append(c);
                lastc = -1;
                continue;
            }
            pv.addElement(new Integer(field));
            // The am/pm fields are printed but never included in the input order.
            if (field < 8) {
                // Input widths are fixed at 4 or 2 whatever the run length, matching what the
                // parse methods consume.
                ib.append((field == 0 || field == 1) ? "%04x" : "%02x");
                iv.addElement(new Integer(field));
            }
            lastc = c;
            flen = 1;
        }
        if (flen > 0)
            pb.append("%0").append(flen).append(field >= 8 ? "s" : "d");

        // create a new FormatDetails object for the generated format
        // and add cache for reuse on next request for the same format
        details = new FormatDetails(pb, ib, pv, iv);
        formatHash.put(dateFormat, details);
        return details;
    }
}

/*
 * Converts string key values into typed values, with one static method per target type. Each
 * method treats null and the empty string alike. Primitive parsers return a fixed fallback for
 * that type, such as false, 0, the type's minimum value, negative infinity or 0.0, while object
 * parsers return null. Non-empty text goes to the matching wrapper constructor or valueOf call, so
 * malformed input raises that call's exception. Date and timestamp parsers first pass the text
 * through checkDate, which moves a leading two-digit field format into year-first order.
 */
package uk.co.calvanex.system.base.server;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.system.engine.CurrencyInfo;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public class ParseStringKey {

    /**
     * "1" is treated as true as a special case. Any other text is true only when it equals "true"
     * ignoring case, so "0", "yes" and "TRUE " with a trailing space all give false.
     */
    public static boolean parseBoolean(String string) {
        boolean  bd;

        if ((string == null) || (string.equals(""))) {
            bd = false;
        } else if (string.equals("1")) {
            bd = true;
        } else {
            bd = (new Boolean(string)).booleanValue();
        }

        return (bd);
    }

    public static byte parseByte(String string) {
        byte  bd;

        // Empty input gives 0 here, unlike parseShort, parseInteger and parseLong, which return
        // their type's minimum value.
        if ((string == null) || (string.equals(""))) {
            bd = (byte ) 0;
        } else {
            bd = Byte.parseByte(string);
        }

        return (bd);
    }

    public static short parseShort(String string) {
        short  bd;

        if ((string == null) || (string.equals(""))) {
            // Empty input maps to Short.MIN_VALUE, that is -32768.
            bd = Short.MIN_VALUE;
        } else {
            bd = Short.parseShort(string);
        }

        return (bd);
    }

    public static int parseInteger(String string) {
        int    bd;
        Double dbl;

        if ((string == null) || (string.equals(""))) {
            bd = Integer.MIN_VALUE;
        } else {
            // The text is parsed as a double first, so "12.0" or "1e3" is accepted, but the result
            // must be a whole number inside int range. "12.0" gives 12, while "12.5" has intValue
            // 12, which differs from 12.5, so it throws. "3000000000" narrows to 2147483647, which
            // is also unequal, so it throws too.
            dbl = Double.parseDouble(string);
            if (dbl.doubleValue() == dbl.intValue()) {
                bd = dbl.intValue();
            } else {
                throw new NumberFormatException("For input string: \"" + string + "\"");
            }
        }

        return (bd);
    }

    public static long parseLong(String string) {
        long    bd;

        if ((string == null) || (string.equals(""))) {
            bd = Long.MIN_VALUE;
        } else {
            // Unlike parseInteger, decimal text such as "12.0" is rejected here with
            // NumberFormatException.
            bd = Long.parseLong(string);
        }

        return (bd);
    }

    public static float parseFloat(String string) {
        float    bd;

        if ((string == null) || (string.equals(""))) {
            // Empty input maps to negative infinity, not zero.
            bd = Float.NEGATIVE_INFINITY;
        } else {
            bd = (new Float(string)).floatValue();
        }

        return (bd);
    }

    public static double parseDouble(String string) {
        double  bd;

        if ((string == null) || (string.equals(""))) {
            // Empty input gives 0.0, which cannot be told apart from the result for "0".
            bd = 0.0;
        } else {
            bd = (new Double(string)).doubleValue();
        }

        return (bd);
    }

    public static Boolean parseBooleanObject(String string) {
        Boolean  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            // Unlike parseBoolean, "1" gets no special case here and gives FALSE. Any non-empty
            // text yields a Boolean, never null.
            bd = new Boolean(string);
        }

        return (bd);
    }

    public static Byte parseByteObject(String string) {
        Byte  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            bd = new Byte(string);
        }

        return (bd);
    }

    public static Short parseShortObject(String string) {
        Short  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            bd = new Short(string);
        }

        return (bd);
    }

    public static Integer parseIntegerObject(String string) {
        Integer  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            // Unlike parseInteger, decimal text such as "12.0" throws NumberFormatException here.
            bd = new Integer(string);
        }

        return (bd);
    }

    public static Long parseLongObject(String string) {
        Long  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            bd = new Long(string);
        }

        return (bd);
    }

    public static Float parseFloatObject(String string) {
        Float  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            bd = new Float(string);
        }

        return (bd);
    }

    public static Double parseDoubleObject(String string) {
        Double  bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            bd = new Double(string);
        }

        return (bd);
    }

    public static BigDecimal parseBigDecimal(String string) {
        BigDecimal           bd;

        if ((string == null) || (string.equals(""))) {
            bd = null;
        } else {
            bd = new BigDecimal(string);
        }

        return (bd);
    }

    public static String parseString(String string) {
        String  str;

        // Only the empty string is mapped to null. Any other string, including whitespace, is
        // returned unchanged.
        if ((string == null) || (string.equals(""))) {
            str = null;
        } else {
            str = string;
        }

        return (str);
    }

    public static Date parseDate(String string) {
        Date  date;

        if ((string == null) || (string.equals(""))) {
            date = null;
        } else {
            string = checkDate(string);
            // Date.valueOf needs year-month-day separated by dashes, hence the checkDate step
            // first.
            date = Date.valueOf(string);
        }

        return (date);
    }

    public static Time parseTime(String string) {
        Time  time;

        if ((string == null) || (string.equals(""))) {
            time = null;
        } else {
            // Time text is not reordered, and Time.valueOf needs hh:mm:ss.
            time = Time.valueOf(string);
        }

        return (time);
    }

    public static Timestamp parseTimestamp(String string) {
        Timestamp  timestamp;

        if ((string == null) || (string.equals(""))) {
            timestamp = null;
        } else {
            string = checkDate(string);
            // Timestamp.valueOf needs a date part followed by a time part, so the reordered string
            // must still carry the time after the date.
            timestamp = Timestamp.valueOf(string);
        }

        return (timestamp);
    }

    public static LocalDate parseLocalDate(String string) {
        LocalDate  date;

        if ((string == null) || (string.equals(""))) {
            date = null;
        } else {
            string = checkDate(string);
            // Reordered the same way as in parseDate before being parsed.
            date = LocalDate.valueOf(string);
        }

        return (date);
    }

    public static LocalTime parseLocalTime(String string) {
        LocalTime  time;

        if ((string == null) || (string.equals(""))) {
            time = null;
        } else {
            time = LocalTime.valueOf(string);
        }

        return (time);
    }

    public static LocalTimestamp parseLocalTimestamp(String string) {
        LocalTimestamp  timestamp;

        if ((string == null) || (string.equals(""))) {
            timestamp = null;
        } else {
            string = checkDate(string);
            timestamp = LocalTimestamp.valueOf(string);
        }

        return (timestamp);
    }

    public static ICurrency parseCurrency(String string) {
        ICurrency  currency;

        if ((string == null) || (string.equals(""))) {
            currency = null;
        } else {
            // The text passes through a double before the currency is built, with null as the
            // first argument. A decimal fraction that is not exact in binary is carried as the
            // nearest double.
            currency = CurrencyInfo.newCurrency(null, (new Double(string)).doubleValue());
        }

        return (currency);
    }

    public static ScaledNumber parseScaledNumber(String string) {
        ScaledNumber  number;

        if ((string == null) || (string.equals(""))) {
            number = null;
        } else {
            // Uses the same double conversion as parseCurrency.
            number = new ScaledNumber((new Double(string)).doubleValue());
        }

        return (number);
    }

    public static Object parseBinary(String string) {
        Object  bin;

        if ((string == null) || (string.equals(""))) {
            bin = null;
        } else {
            // No decoding happens: the non-empty text itself is returned as the binary value.
            bin = string;
        }

        return (bin);
    }

    /**
     * Reorders a date starting with a two digit field (xx-yy-yyyy...) into yyyy-xx-yy...
     */
    private static String checkDate(String string) {
      int firstDash = string.indexOf('-');

      // Only a dash at index 2 triggers the reorder, so year-first text, whose first dash is at
      // index 4, passes through unchanged. The new string is characters 6 to 9, a dash, characters
      // 0 and 1, then characters 2 to 4 (the dash and second field) and everything from index 10
      // on, which keeps any time part. Input shorter than 10 characters with a dash at index 2
      // throws StringIndexOutOfBoundsException.
      if (firstDash == 2) {
        string = string.substring(6, 10) + "-" + string.substring(0, 2) + string.substring(2, 5) + string.substring(10);
      }

      return string;
    }
}

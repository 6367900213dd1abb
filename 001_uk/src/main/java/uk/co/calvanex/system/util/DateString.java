/*
 * Converts SQL dates, times and timestamps, and the LocalDate, LocalTime and LocalTimestamp
 * wrappers, to and from fixed-width digit strings. Each shared SimpleDateFormat is locked while in
 * use, because one instance serves every caller. Timestamps are written as 16 clock digits in UTC
 * followed by "+0000". parseTimestamp first passes its input through normalizeTimestamp, which
 * pads shorter forms and reports them on standard error, and then applies any offset found after
 * the clock digits. Null or empty input gives null throughout, and a parse failure surfaces as
 * NumberFormatException.
 */
package uk.co.calvanex.system.util;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;

/**
 * Formats a date, time or timestamp to and from a string.
 */
public class DateString {
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmssSS");
	static {
		// The timestamp clock value is UTC, as the +0000 that toString adds and the offset that
		// parseTimestamp applies both say; dates and times keep the default time zone.
		timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	/**
	 * Dates and times use the JVM default time zone, unlike timestampFormat.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMdd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HHmmssSS");

	public static String toString(Date date) {
		synchronized (dateFormat) {
			return (date == null ? null : dateFormat.format(date));
		}
	}

	public static String toString(Time time) {
		synchronized (timeFormat) {
			return (time == null ? null : timeFormat.format(time));
		}
	}

	public static String toString(Timestamp timestamp) {
		synchronized (timestampFormat) {
			// The appended "+0000" makes a 21-character string, which parseTimestamp splits back
			// at index 16.
			return (timestamp == null ? null : timestampFormat
					.format(timestamp) + "+0000");
		}
	}

	/**
	 * Each Local overload unwraps to the SQL type, reuses the matching overload above and passes
	 * null through.
	 */
	public static String toString(LocalDate date) {
		return (date == null ? null : toString(date.getSqlDate()));
	}

	public static String toString(LocalTime time) {
		return (time == null ? null : toString(time.getSqlTime()));
	}

	public static String toString(LocalTimestamp timestamp) {
		return (timestamp == null ? null : toString(timestamp
				.getSqlTimestamp()));
	}

	public static Date parseDate(String string) {
		if ((string == null) || (string.length() == 0))
			return null;

		try {
			// Only 8-character strings are accepted silently. Six characters are reported and
			// still parsed with the 8-digit pattern, and any other length is reported and gives
			// null.
			switch (string.length()) {
			case 6:
				System.err
						.println("Invalid date on DB; please inform Data Management: "
								+ string);
				new Exception().printStackTrace(System.err);
				synchronized (dateFormat) {
					return new Date(dateFormat.parse(string.substring(0, 6))
							.getTime());
				}

			case 8:
				synchronized (dateFormat) {
					return new Date(dateFormat.parse(string.substring(0, 8))
							.getTime());
				}
			}

			System.err
					.println("Invalid date on DB; please inform Data Management: "
							+ string);
			new Exception().printStackTrace(System.err);

			return null;
		} catch (ParseException e) {
			e.printStackTrace();

			throw new NumberFormatException(e.getMessage());
		}
	}

	public static Time parseTime(String string) {
		if ((string == null) || (string.length() == 0))
			return null;
		try {
			synchronized (timeFormat) {
				return new Time(timeFormat.parse(string).getTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();

			throw new NumberFormatException(e.getMessage());
		}
	}

	public static Timestamp parseTimestamp(String string) {
		if ((string == null) || (string.length() == 0))
			return null;
		String oldString = string;
		string = normalizeTimestamp(string);
		try {
			long l;
			// The 16-character pattern puts any offset sign at index 16 or later. If neither '+'
			// nor '-' is found, both searches give -1, end falls back to 16 and the clock is
			// parsed with no offset.
			int end = Math.max(string.indexOf('+', 16), string.indexOf('-', 16));
			if (end < 0)
				end = 16;
			synchronized (timestampFormat) {
				// The characters before the offset sign are the clock value. Anything from the
				// sign on is an offset such as +0130.
				l = timestampFormat.parse(string.substring(0, end)).getTime();
			}
			if (string.length() > end) {

				String unformattedOffset = string.substring(end);
				long offset = 0;
				// After the sign come hours at positions 1-2 and minutes from position 3, so
				// "+0130" gives 30 minutes plus 1 hour, or 5,400,000 ms. A '+' offset means the
				// clock is ahead of UTC, so it is subtracted; a '-' offset is added.
				offset += Long.parseLong(unformattedOffset.substring(3)) * 60 * 1000;
				offset += Long.parseLong(unformattedOffset.substring(1, 3)) * 60 * 1000 * 60;
				if (unformattedOffset.charAt(0) == '-') {
					l += offset;
				} else {
					l -= offset;
				}

			}
			return new Timestamp(l);
		} catch (ParseException e) {
			e.printStackTrace();

			throw new NumberFormatException(e.getMessage() + ":" + string + ":"
					+ oldString + ":");
		}
	}

	/**
	 * Each parseLocal method delegates to the matching SQL parser and wraps only a non-null
	 * result.
	 */
	public static LocalDate parseLocalDate(String string) {
		Date date = parseDate(string);

		return (date == null ? null : new LocalDate(date));
	}

	public static LocalTime parseLocalTime(String string) {
		Time time = parseTime(string);

		return (time == null ? null : new LocalTime(time));
	}

	public static LocalTimestamp parseLocalTimestamp(String string) {
		Timestamp timestamp = parseTimestamp(string);

		return (timestamp == null ? null : new LocalTimestamp(timestamp));
	}

	/*
	 * Pads timestamps without time or hundredths of a second, and inserts the
	 * missing hundredths before a time zone offset, reporting each such
	 * timestamp as invalid.
	 */
	private static String normalizeTimestamp(String s) {
		s = s.trim();

		int len = s.length();

		// Length 8 is a bare date and length 14 a clock to the second; both are padded to the full
		// 21-character form with a "+0000" offset. Length 19 is 14 clock digits plus a
		// five-character offset, so "00" goes in at index 14, ahead of the offset.
		if (len == 8) {
			System.err
					.println("Invalid timestamp on DB; please inform Data Management: "
							+ s);
			new Exception().printStackTrace(System.err);
			s += "00000000+0000";
		} else if (len == 14) {
			System.err
					.println("Invalid timestamp on DB; please inform Data Management: "
							+ s);
			new Exception().printStackTrace(System.err);
			s += "00+0000";
		} else if (len == 19) {
			System.err
					.println("Invalid timestamp on DB; please inform Data Management: "
							+ s);
			new Exception().printStackTrace(System.err);
			s = s.substring(0, 14) + "00" + s.substring(14);
		}

		return (s);
	}
}

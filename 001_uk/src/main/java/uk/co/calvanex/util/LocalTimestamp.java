/*
 * Holds a full date and time, with years counted from 1900 and months from 0, as toString shows.
 * It converts to java.sql.Timestamp and to and from "yyyy-mm-dd hh:mm:ss[.fraction]" text. Parsing
 * reuses LocalDate.valueOf and LocalTime.valueOf for the two halves.
 */
package uk.co.calvanex.util;

import java.sql.Timestamp;

public class LocalTimestamp extends LocalDateTime {
	static final long serialVersionUID = -7061477294460477587L;

	public LocalTimestamp(int year, int month, int day, int hour, int minute, int second) {
		super(year, month, day, hour, minute, second);
	}

	public LocalTimestamp(int[] timestampArray) {
		this(timestampArray[0], timestampArray[1], timestampArray[2], timestampArray[3], timestampArray[4], timestampArray[5]);
	}

	public LocalTimestamp(Timestamp sqlTimestamp) {
		super(sqlTimestamp);
	}

	public LocalTimestamp() {
		// default constructor; does nothing
	}

	public Timestamp getSqlTimestamp() {
		// Fractional seconds are not stored, so nanoseconds are passed as 0 here and printed as
		// ".00" by toString.
		return new Timestamp(year, month, day, hour, minute, second, 0);
	}

	public String toString() {
		return Sprint.f("%d-%02d-%02d %02d:%02d:%02d.00", new Integer(year+1900), new Integer(month+1), new Integer(day), new Integer(hour), new Integer(minute), new Integer(second));
	}

	/**
	 * Trims the text and then splits it at the first space. For example, "2004-03-07 10:15:00.5"
	 * gives date "2004-03-07" and time "10:15:00". The fraction is only passed through
	 * Integer.parseInt and then dropped.
	 */
	public static LocalTimestamp valueOf(String timestampString) {
		if (timestampString == null)
			throw new IllegalArgumentException();
		timestampString = timestampString.trim();
		int space = timestampString.indexOf(' ');
		if (space < 0)
			throw new IllegalArgumentException();
		LocalDate localDate = LocalDate.valueOf(timestampString.substring(0, space));
		timestampString = timestampString.substring(space+1);
		int stop = timestampString.indexOf('.');	// disregard fractional seconds
		if (stop >= 0) {
			Integer.parseInt(timestampString.substring(stop+1));	// to check the fraction is numeric
			timestampString = timestampString.substring(0, stop);
		}
		LocalTime localTime = LocalTime.valueOf(timestampString);
		return new LocalTimestamp(localDate.year, localDate.month, localDate.day
			, localTime.hour, localTime.minute, localTime.second);
	}
}

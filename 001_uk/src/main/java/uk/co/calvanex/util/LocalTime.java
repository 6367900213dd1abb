/*
 * Holds a time of day as a LocalDateTime whose date part is fixed at year 70, month 0, day 1, so
 * the date getters throw instead of returning it. It converts to java.sql.Time and to and from
 * "hh:mm:ss" text.
 */
package uk.co.calvanex.util;

import java.sql.Time;

public class LocalTime extends LocalDateTime {
	static final long serialVersionUID = -7496284532396635994L;

	public LocalTime(int hour, int minute, int second) {
		super(70, 0, 1, hour, minute, second);
	}

	public LocalTime(int[] timeArray) {
		this(timeArray[3], timeArray[4], timeArray[5]);
	}

	public LocalTime(Time sqlTime) {
		super(sqlTime);
		year = 70;
		month = 0;
		day = 1;
	}

	public LocalTime() {
		// default constructor; does nothing
	}

	public Time getSqlTime() {
		return new Time(hour, minute, second);
	}

	public int getYear() {
		throw new IllegalArgumentException();
	}

	public int getMonth() {
		throw new IllegalArgumentException();
	}

	public int getDay() {
		throw new IllegalArgumentException();
	}

	public String toString() {
		return Sprint.f("%02d:%02d:%02d", new Integer(hour), new Integer(minute), new Integer(second));
	}

	/**
	 * Needs two colons with at least one character after the second. For example, "9:05:30" gives
	 * hour 9, minute 5 and second 30. A part that is not a number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static LocalTime valueOf(String timeString) {
		if (timeString == null)
			throw new IllegalArgumentException();
		int colon1 = timeString.indexOf(':');
		int colon2 = timeString.indexOf(':',colon1+1);
		if (colon1 <= 0 || colon2 <= 0 || colon2 >= timeString.length()-1)
			throw new IllegalArgumentException();
		int hour = Integer.parseInt(timeString.substring(0, colon1));
		int minute = Integer.parseInt(timeString.substring(colon1+1, colon2));
		int second = Integer.parseInt(timeString.substring(colon2+1));
		return new LocalTime(hour, minute, second);
	}
}

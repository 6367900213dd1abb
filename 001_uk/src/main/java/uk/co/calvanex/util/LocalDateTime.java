package uk.co.calvanex.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Calendar;
import java.util.Date;

/**
 * Base of LocalDate, LocalTime and LocalTimestamp: a date and time held as separate fields, in the
 * form java.util.Date uses. year counts from 1900 and month from 0, so 7 March 2004 is year 104,
 * month 2, day 7. The fields are kept as given, valid or not; isValid tells.
 */
public abstract class LocalDateTime implements Externalizable {
	/** Length of each month, January first, in a year that is not a leap year. */
	private static final int[] monthLength = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

	protected int year, month, day, hour, minute, second;

	public LocalDateTime() {
		// default constructor; does nothing
	}

	public LocalDateTime(int year, int month, int day, int hour, int minute, int second) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	/**
	 * Reads all six fields of the date in the default time zone. A Calendar is used because
	 * java.sql.Date has no time getters and java.sql.Time no date getters.
	 */
	public LocalDateTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		year = calendar.get(Calendar.YEAR) - 1900;
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getSecond() {
		return second;
	}

	/**
	 * True when the fields name a real date and time of the Gregorian calendar: month 0-11, a day
	 * that the month has (29 February only in a leap year), hour 0-23, minute and second 0-59.
	 */
	public boolean isValid() {
		if (month < 0 || month > 11 || day < 1
		 || hour < 0 || hour > 23 || minute < 0 || minute > 59 || second < 0 || second > 59)
			return false;
		int y = year + 1900;
		boolean leap = y % 4 == 0 && (y % 100 != 0 || y % 400 == 0);
		return day <= monthLength[month] + (month == 1 && leap ? 1 : 0);
	}

	/** Chronological order: negative if this is earlier than another, 0 if the same, else positive. */
	public int compareTo(LocalDateTime another) {
		int[] a = {year, month, day, hour, minute, second};
		int[] b = {another.year, another.month, another.day, another.hour, another.minute, another.second};
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i])
				return a[i] < b[i] ? -1 : 1;
		}
		return 0;
	}

	/** Equal when of the same class and all six fields match. */
	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && compareTo((LocalDateTime) obj) == 0;
	}

	public int hashCode() {
		return ((((year*13 + month)*32 + day)*24 + hour)*60 + minute)*60 + second;
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(year);
		out.writeInt(month);
		out.writeInt(day);
		out.writeInt(hour);
		out.writeInt(minute);
		out.writeInt(second);
	}

	public void readExternal(ObjectInput in) throws IOException {
		year = in.readInt();
		month = in.readInt();
		day = in.readInt();
		hour = in.readInt();
		minute = in.readInt();
		second = in.readInt();
	}
}

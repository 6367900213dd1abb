package uk.co.calvanex.util;

import java.sql.Date;

import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ILangInfo;

/**
 * A date with the time fields held at zero. year counts from 1900 and month is 0-based, as in
 * java.sql.Date.
 */
public class LocalDate extends LocalDateTime {
	static final long serialVersionUID = -1909764418130385232L;

	private static final int BASE_YEAR = -300;	// day numbers count from 1 March 1600
	/**
	 * Month lengths from March through February. With the leap day last, a year's remainder of at
	 * most 364 days never runs past February.
	 */
	private static final int[] monthsize = {31, 30, 31, 30, 31, 31, 30, 31, 30, 31, 31, 29};

	public LocalDate(int year, int month, int day) {
		super(year, month, day, 0, 0, 0);
	}

	public LocalDate(int[] dateArray) {
		this(dateArray[0], dateArray[1], dateArray[2]);
	}

	public LocalDate(Date sqlDate) {
		super(sqlDate);
		second = 0;
		minute = 0;
		hour = 0;
	}

	public LocalDate() {
		// default constructor; does nothing
	}

	/**
	 * Turns a day number from intValue back into a date. For example, 365 gives 1 March 1601.
	 */
	private LocalDate(int n) {
		this(BASE_YEAR, 0, 0);

		year += (n/146097)*400;
		n %= 146097;	// cycle of 400 years, containing 3 non-leap centuries and 1 leap
		// The last day of a 400-year cycle is its leap 29 February. Without this case the century
		// step would count a fifth century.
		if (n == 146096) {	// correct for 29 February in leap century
			year += 400;
			month = 1;
			day = 29;
			return;
		}

		year += (n/36524)*100;
		n %= 36524;		// century of 100 years starting 1 March, containing 24 non-leap quadrennia and 1 leap
		year += (n/1461)*4;
		n %= 1461;		// quadrennium of 4 years, containing 3 non-leap and 1 leap
		// Same case for the leap day that ends a four-year group.
		if (n == 1460) {	// correct for 29 February in leap year
			year += 4;
			month = 1;
			day = 29;
			return;
		}

		year += n/365;
		n %= 365;		// n is now days since March start of year
		while (n >= monthsize[month]) {
			n -= monthsize[month++];
		}
		// month now ranges from 0 to 11 inclusive, starting from March
		day = n+1;
		// Indices 10 and 11 are January and February of the following calendar year.
		if (month > 9) {	// correct for Jan and Feb
			month -= 10;
			year++;
		} else {
			month += 2;
		}
	}

	public Date getSqlDate() {
		return new Date(year, month, day);
	}

	public int getHour() {
		throw new IllegalArgumentException();
	}

	public int getMinute() {
		throw new IllegalArgumentException();
	}

	public int getSecond() {
		throw new IllegalArgumentException();
	}

	public String toString() {
		return Sprint.f("%d-%02d-%02d", new Integer(year+1900), new Integer(month+1), new Integer(day));
	}

	public LocalDate add(int n) {
		// Quick path when the result stays within days 1..28, which exist in every month.
		if ((n < 0 && day + n > 0 ||  n >= 0 && day + n <= 28)
		 && isValid()) {
			return new LocalDate(year, month, day+n);
		}
		return new LocalDate(intValue() + n);
	}

	public int subtract(LocalDate localDate) {
		if (year == localDate.year && month == localDate.month)
			return day - localDate.day;
		return intValue() - localDate.intValue();
	}

	/**
	 * expMonth and expYear must be in the same form as the fields: 0-based month and years since
	 * 1900.
	 */
	public boolean expired(int expMonth, int expYear) {
		return (expYear != year ? expYear < year : expMonth < month);
	}

	/**
	 * Parses "yyyy-mm-dd". The day is the one or two characters after the second hyphen, and anything
	 * after them is ignored. For example, "2004-03-07" gives year 104, month 2, day 7.
	 */
	public static LocalDate valueOf(String dateString) {
		if (dateString == null)
			throw new IllegalArgumentException();
		int hyphen1 = dateString.indexOf('-');
		int hyphen2 = dateString.indexOf('-',hyphen1+1);
		if (hyphen1 <= 0 || hyphen2 <= 0 || hyphen2 >= dateString.length()-1)
			throw new IllegalArgumentException();
		int year = Integer.parseInt(dateString.substring(0, hyphen1));
		int month = Integer.parseInt(dateString.substring(hyphen1+1, hyphen2));
		int day = Integer.parseInt(dateString.substring(hyphen2+1, Math.min(hyphen2+3, dateString.length())));
		return new LocalDate(year-1900, month-1, day);
	}

	/**
	 * Day number counted from 1 March 1600 as day 0. A month above 11 carries into the year.
	 * Because years start in March, y/4 - y/100 + y/400 counts the leap days already passed.
	 */
	private int intValue() {
		int y = year-BASE_YEAR;
		int m = month;
		y += m/12;
		m %= 12;
		// y is now number of years since the March base date
		// m ranges from 0 to 11 inclusive, starting from January
		m -= 2;	// correct for Jan and Feb
		while (m < 0) {
			m += 12;
			y--;
		}
		int n = y*365 + y/4 - y/100 + y/400;	// days since base date (includes days due to leap years)
		while (m > 0) {
			n += monthsize[--m];
		}
		return n + day-1;
	}

	/**
	 * Returns null if the date format cannot be built into a picture.
	 */
	public String stringValue(ILangInfo langInfo) {
		try {
			String currentDateFormat = langInfo.getDateFormat();
			String pictureString = "%{" + currentDateFormat + "}LD";
			Picture stringPicture = new Picture(pictureString, langInfo, null);
			String rv = stringPicture.format(this);
			return rv;
		} catch (PosException pe) {
			System.out.println("ERROR: Could not create picture in stringValue(): " + pe);
			return null;
		}
	}
}

/*
 * Checks the UK summer-time rules two ways. The default zone left by Startup.getDate must switch
 * at 01:00 GMT on the 2024 change dates, and BSumTime must give the same offset as Europe/London
 * every half hour from 1996 until 2038. The saved default is restored after each test.
 */
package uk.co.calvanex.system.common;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class BSumTimeTest {
	private static final int HOUR = 60 * 60 * 1000;
	private final TimeZone saved = TimeZone.getDefault();

	@After
	public void restoreDefaultZone() {
		TimeZone.setDefault(saved);
	}

	@Test
	public void startupTimeChangesAtOneGmtOnTheLastSundaysOfMarchAndOctober() {
		Startup.getDate();
		TimeZone uk = TimeZone.getDefault();
		// One minute before 01:00 GMT the offset is 0, and at 01:00 it is one hour; in October the
		// change goes the other way.
		assertEquals(0, uk.getOffset(gmt(2024, Calendar.MARCH, 31, 0, 59)));
		assertEquals(HOUR, uk.getOffset(gmt(2024, Calendar.MARCH, 31, 1, 0)));
		assertEquals(HOUR, uk.getOffset(gmt(2024, Calendar.OCTOBER, 27, 0, 59)));
		assertEquals(0, uk.getOffset(gmt(2024, Calendar.OCTOBER, 27, 1, 0)));
	}

	@Test
	public void agreesWithTheUkRulesOfTheTimeZoneDatabaseSince1996() {
		TimeZone bst = new BSumTime();
		TimeZone london = TimeZone.getTimeZone("Europe/London");
		// Stepping by half an hour gives about 736,000 checks over the 42 years.
		for (long t = gmt(1996, Calendar.JANUARY, 1, 0, 0); t < gmt(2038, Calendar.JANUARY, 1, 0, 0); t += HOUR / 2)
			assertEquals(london.getOffset(t), bst.getOffset(t));
	}

	private static long gmt(int year, int month, int day, int hour, int minute) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		// clear() zeroes seconds and milliseconds, so each instant falls exactly on the minute.
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTimeInMillis();
	}
}

/*
 * Checks that DateString's timestamp text survives a round trip with milliseconds, and that it
 * writes and reads UTC offsets whatever the JVM's default zone.
 */
package uk.co.calvanex.system.util;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;
import java.util.TimeZone;

import org.junit.Test;

public class DateStringTest {
	@Test
	public void timestampWithThreeDigitMillisecondsParsesBackUnchanged() {
		// Adding 123 ms to a whole-second value makes the round trip carry three-digit
		// milliseconds.
		Timestamp t = new Timestamp(DateString.parseTimestamp("2024031512304500+0000").getTime() + 123);
		assertEquals(t, DateString.parseTimestamp(DateString.toString(t)));
	}

	@Test
	public void timestampOffsetsAreFromUtcWhateverTheDefaultTimeZone() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
			// 08:00 in New York summer time is 12:00 UTC, and 14:00 at +0200 is the same instant.
			Timestamp noonUtc = Timestamp.valueOf("2024-07-01 08:00:00"); // 12:00 UTC

			assertEquals("2024070112000000+0000", DateString.toString(noonUtc));
			assertEquals(noonUtc, DateString.parseTimestamp("2024070114000000+0200"));
		} finally {
			// Restoring in finally keeps later tests on the usual zone even when an assertion
			// fails.
			TimeZone.setDefault(saved);
		}
	}
}

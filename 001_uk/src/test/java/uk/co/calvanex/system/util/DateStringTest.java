package uk.co.calvanex.system.util;

import static org.junit.Assert.assertEquals;

import java.sql.Timestamp;

import org.junit.Test;

public class DateStringTest {
	@Test
	public void timestampWithThreeDigitMillisecondsParsesBackUnchanged() {
		Timestamp t = new Timestamp(DateString.parseTimestamp("2024031512304500+0000").getTime() + 123);
		assertEquals(t, DateString.parseTimestamp(DateString.toString(t)));
	}
}

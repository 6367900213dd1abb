/*
 * Exercises LocalDate, LocalTime and LocalTimestamp: validity, normalisation by add, ordering and
 * equality, parsing, conversion from java.sql values, and a round trip through DataOutputStreamEx
 * and DataInputStreamEx. As the assertions show, the constructors count years from 1900 and months
 * from 0, so LocalDate(104, 2, 7) equals 2004-03-07.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;

import uk.co.calvanex.system.util.database.DataInputStreamEx;
import uk.co.calvanex.system.util.database.DataOutputStreamEx;

public class LocalDateTimeTest {
	@Test
	public void validityFollowsTheGregorianCalendar() {
		assertTrue(new LocalDate(100, 1, 29).isValid());	// 2000 is a leap year
		assertFalse(new LocalDate(0, 1, 29).isValid());		// 1900 is not
		assertTrue(new LocalDate(104, 1, 29).isValid());
		assertFalse(new LocalDate(103, 1, 29).isValid());
		assertFalse(new LocalDate(104, 3, 31).isValid());	// 31 April
		assertTrue(new LocalDate(104, 11, 31).isValid());
		// Month 12 lies outside 0..11.
		assertFalse(new LocalDate(104, 12, 1).isValid());
		assertFalse(new LocalDate(0, 0, 0).isValid());		// Picture's unparsable date
		assertTrue(new LocalTime(23, 59, 59).isValid());
		assertFalse(new LocalTime(24, 0, 0).isValid());
		// Minute 60 is out of range even though the date part is valid.
		assertFalse(new LocalTimestamp(104, 0, 1, 12, 60, 0).isValid());
	}

	@Test
	public void addNormalisesAnInvalidDate() {
		// The quick path of add is taken only for a valid date.
		assertEquals("2005-02-06", new LocalDate(104, 13, 5).add(1).toString());
		// 2004 is a leap year, so the day after 28 February is the 29th, not 1 March.
		assertEquals("2004-02-29", new LocalDate(104, 1, 28).add(1).toString());
	}

	@Test
	public void orderIsChronologicalAndEqualityByValue() {
		LocalTimestamp t = LocalTimestamp.valueOf("2004-03-07 10:05:30");
		assertEquals(0, t.compareTo(new LocalTimestamp(104, 2, 7, 10, 5, 30)));
		assertTrue(t.compareTo(LocalTimestamp.valueOf("2004-03-07 10:05:31")) < 0);
		assertEquals(LocalDate.valueOf("2004-03-07"), new LocalDate(104, 2, 7));
		assertEquals(LocalDate.valueOf("2004-03-07").hashCode(), new LocalDate(104, 2, 7).hashCode());
		assertFalse(LocalDate.valueOf("2004-03-07").equals(LocalDate.valueOf("2004-03-08")));
	}

	@Test
	public void aDayOfOneDigitParses() {
		// The parser accepts a day written with a single digit.
		assertEquals(new LocalDate(104, 2, 7), LocalDate.valueOf("2004-03-7"));
	}

	@Test
	public void sqlValuesAreReadInTheDefaultTimeZone() {
		assertEquals("2004-03-07", new LocalDate(java.sql.Date.valueOf("2004-03-07")).toString());
		assertEquals("10:05:30", new LocalTime(Time.valueOf("10:05:30")).toString());
		// Timestamp text shows two fraction digits.
		assertEquals("2004-03-07 10:05:30.00",
			new LocalTimestamp(Timestamp.valueOf("2004-03-07 10:05:30")).toString());
	}

	@Test
	public void dataStreamRoundTrip() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamEx out = new DataOutputStreamEx(bytes);
		out.writeObject(LocalTimestamp.valueOf("2004-03-07 10:05:30"));
		out.writeObject(new LocalTime(23, 59, 58));
		out.flush();
		DataInputStreamEx in = new DataInputStreamEx(new ByteArrayInputStream(bytes.toByteArray()));
		// readObject gives back the timestamp and time types themselves, since equals is by value
		// and the class.
		assertEquals(new LocalTimestamp(104, 2, 7, 10, 5, 30), in.readObject());
		assertEquals(new LocalTime(23, 59, 58), in.readObject());
	}
}

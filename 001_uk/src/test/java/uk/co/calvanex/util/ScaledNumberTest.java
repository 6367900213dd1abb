/*
 * Tests ScaledNumber arithmetic, text form and data stream round trip, its conversion into a
 * Currency with GBP at scale factor 100, and Formatter's rounding. pounds builds fresh currency
 * info on each call.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Properties;

import org.junit.Test;

import uk.co.calvanex.system.base.SimpleCurrencyInfo;
import uk.co.calvanex.system.engine.Currency;
import uk.co.calvanex.system.util.Formatter;
import uk.co.calvanex.system.util.database.DataInputStreamEx;
import uk.co.calvanex.system.util.database.DataOutputStreamEx;

public class ScaledNumberTest {
	/**
	 * A Double goes to the double constructor; anything else is cast to ScaledNumber, so any other
	 * type throws ClassCastException.
	 */
	private static Currency pounds(Object amount) {
		Properties properties = new Properties();
		properties.setProperty("GBP.scaleFactor", "100");
		SimpleCurrencyInfo.Info info = new SimpleCurrencyInfo.Info("GBP", properties);
		return amount instanceof Double ? new Currency(info, ((Double) amount).doubleValue())
			: new Currency(info, (ScaledNumber) amount);
	}

	@Test
	public void currencyScalesExactlyAndTruncatesTowardZero() {
		// 0.29 * 100 is 28.999... in double arithmetic
		assertEquals(29, pounds(Double.valueOf(0.29)).longValue());
		// 12.349 times 100 is 1234.9, truncated to 1234. For -12.349 the result is -1234, not the
		// floor -1235.
		assertEquals(1234, pounds(new ScaledNumber("12.349")).longValue());
		assertEquals(-1234, pounds(new ScaledNumber("-12.349")).longValue());
		// 1234 pence come back as 12.34 with two decimals.
		assertEquals("12.34", pounds(Double.valueOf(12.34)).scaledNumberValue().toString());
	}

	@Test
	public void formatterRoundsHalfAwayFromZero() {
		// The third digit 5 rounds away from zero on both signs: 1.235 gives 1.24 and -1.235 gives
		// -1.24.
		assertEquals("1.24", Formatter.formatScaledNumber(new ScaledNumber("1.235"), 2, "."));
		assertEquals("-1.24", Formatter.formatScaledNumber(new ScaledNumber("-1.235"), 2, "."));
		// ScaledNumber(5, 2) is 0.05. With digits -1 the output keeps the number's own two
		// decimals and uses the comma given.
		assertEquals("0,05", Formatter.formatScaledNumber(new ScaledNumber(5, 2), -1, ","));
		assertEquals("8", Formatter.formatScaledNumber(new ScaledNumber(7.5), 0, "."));
		// Fewer decimals than asked are padded with zeros.
		assertEquals("12.300", Formatter.formatScaledNumber(new ScaledNumber("12.3"), 3, "."));
	}

	@Test
	public void textRoundTripKeepsTheDecimals() {
		String[] texts = {"-12.30", "123456789012345678.99"};
		for (int i = 0; i < texts.length; i++) {
			ScaledNumber n = new ScaledNumber(texts[i]);
			assertEquals(texts[i], n.toString());
			assertEquals(new BigDecimal(texts[i]), new BigDecimal(n.toString()));
			assertEquals(n, new ScaledNumber(n.toString()));
		}
		// Exponent input is held at scale 0, so the text is 1000 where BigDecimal would print
		// 1E+3.
		assertEquals("1000", new ScaledNumber("1E+3").toString());
		assertEquals(0, new ScaledNumber("1E+3").scale());
		try {
			// Only a dot is accepted as the decimal point.
			new ScaledNumber("12,34");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void dataStreamRoundTripKeepsValueAndScale() throws Exception {
		ScaledNumber n = new ScaledNumber("-98765.4320");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamEx out = new DataOutputStreamEx(bytes);
		out.writeObject(n);
		out.flush();
		Object back = new DataInputStreamEx(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertTrue(back instanceof ScaledNumber);
		assertEquals("-98765.4320", back.toString());
	}

	@Test
	public void arithmeticIsExact() {
		assertEquals("0.30", new ScaledNumber("0.10").add(new ScaledNumber("0.2")).toString());
		// Scales add on multiply: 8 + 8 gives 16 places, so nothing is lost.
		assertEquals("0.0000000000000001", new ScaledNumber("0.00000001").multiply(new ScaledNumber("0.00000001")).toString());
		// 1234 at scale 2 is 12.34; moving the point four places right gives 123400.
		assertEquals("123400", new ScaledNumber(1234, 2).movePointRight(4).toString());
		// compareTo ignores the scale, so 1.5 and 1.50 are equal in order.
		assertEquals(0, new ScaledNumber("1.5").compareTo(new ScaledNumber("1.50")));
	}
}

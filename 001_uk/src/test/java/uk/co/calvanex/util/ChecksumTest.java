/*
 * Checks the Luhn and EAN helpers of Checksum, including main, whose printed result is captured by
 * swapping System.out.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ChecksumTest {
	@Test
	public void mainPrintsTheOneLuhnCompletion() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Checksum.main(new String[] {"7992739871"});
		} finally {
			// Restored in finally, so a main that throws does not leave later tests printing into
			// the buffer.
			System.setOut(out);
		}
		// The Luhn check digit of 7992739871 is 3, and main prints the number with that digit
		// appended.
		assertEquals("79927398713", buffer.toString().trim());
	}

	@Test
	public void eanCheckDigitIsMadeAndChecked() {
		assertEquals("4006381333931", Checksum.makeEANCheck("400638133393"));
		assertTrue(Checksum.EANCheck("4006381333931"));
		assertFalse(Checksum.EANCheck("4006381333932"));
		assertFalse(Checksum.EANCheck("0000000000000"));
		// Five digits are too few for an EAN, so no check digit is made and the result is null.
		assertEquals(null, Checksum.makeEANCheck("12345"));
	}

	@Test
	public void luhnIgnoresSpacesOnlyWhenAsked() {
		assertTrue(Checksum.LUHNCheckIgnoreSpaces("7992 7398 713"));
		// The plain check does not drop spaces, so the same spaced text fails here.
		assertFalse(Checksum.LUHNCheck("7992 7398 713"));
	}
}

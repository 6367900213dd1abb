/*
 * Checks that after open the simulated Pinpad reads back the key number and key given to
 * updateKey, the number as a string.
 */
package uk.co.calvanex.system.devsim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinpadTest {
	@Test
	public void updateKeyShowsTheKeyNumberAndKeyAfterOpen() {
		Pinpad pinpad = new Pinpad();
		pinpad.open("Pinpad", null);
		try {
			pinpad.updateKey(7, "0123456789ABCDEF");
			assertEquals("7", pinpad.getKeyNumber());
			assertEquals("0123456789ABCDEF", pinpad.getKey());
		} finally {
			pinpad.close();
		}
	}
}

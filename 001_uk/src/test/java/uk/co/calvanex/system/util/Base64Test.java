/*
 * Round-trips six bytes, including 0x00, 0xfe and 0xff, through the factory's IBase64. It expects
 * standard text using '+' and '/' and no padding, since six is a multiple of three.
 */
package uk.co.calvanex.system.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Base64Test {
	@Test
	public void encodesAndDecodesThroughTheXercesClassThatIsHere() {
		IBase64 base64 = Base64Factory.getBase64();
		byte[] data = { 0, 1, (byte) 0xfe, (byte) 0xff, 'a', 'b' };
		String encoded = base64.encode(data);
		assertEquals("AAH+/2Fi", encoded);
		assertArrayEquals(data, base64.decode(encoded));
	}
}

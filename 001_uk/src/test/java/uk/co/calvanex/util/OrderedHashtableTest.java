/*
 * A repeated put keeps the key at its first position but replaces its value, so z stays first and
 * now holds 4.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class OrderedHashtableTest {
	@Test
	public void keysAndElementsKeepFirstPutOrder() {
		OrderedHashtable t = new OrderedHashtable();
		t.put("z", "1");
		t.put("a", "2");
		t.put("m", "3");
		t.put("z", "4");
		assertEquals(Arrays.asList("z", "a", "m"), Collections.list(t.keys()));
		assertEquals(Arrays.asList("4", "2", "3"), Collections.list(t.elements()));
	}
}

/*
 * Sorts an array through a Compare and a Vector of Sortable objects with Sort.sort.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class SortTest {
	/** Newest first, as TransactionLogReader orders its files. */
	static class Started implements Sortable {
		final long time;
		Started(long time) { this.time = time; }
		/**
		 * Compares the other's time to this one's, so larger times sort first.
		 */
		public int compareTo(Sortable another) { return Long.compare(((Started) another).time, time); }
	}

	@Test
	public void compareOrdersAscendingAndKeepsEqualsInPlace() {
		String[] names = {"b", "B", "a", "c", "A"};
		Sort.sort(names, new Compare() {
			public int compare(Object a, Object b) {
				return ((String) a).compareToIgnoreCase((String) b);
			}
		});
		// Equal letters keep their input order: b comes before B, and a before A.
		assertArrayEquals(new String[] {"a", "A", "b", "B", "c"}, names);
	}

	@Test
	public void sortableVectorIsSortedInPlace() {
		Vector v = new Vector();
		for (int i = 0; i < 50; i++)
			v.addElement(new Started((i * 37) % 50));
		// The Vector itself is sorted and returned, not a copy.
		assertSame(v, Sort.sort(v));
		for (int i = 0; i < 50; i++)
			assertEquals(49 - i, ((Started) v.elementAt(i)).time);
	}
}

/*
 * Checks that TimestampId never hands out the same BigDecimal twice in a tight loop of 1000 calls
 * for one table.
 */
package com.cytelin.v21.bobject.databaseid;

import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class TimestampIdTest {
	/** Far more ids than milliseconds pass: each is still new. */
	@Test
	public void idsAskedForWithinOneMillisecondAreAllDifferent() {
		TimestampId ids = new TimestampId();
		Set<BigDecimal> seen = new HashSet<BigDecimal>();
		// Set.add returns false on a repeat, so any duplicate among the 1000 ids fails the
		// assertion at once.
		for (int i = 0; i < 1000; i++)
			assertTrue("id handed out twice", seen.add(ids.getDatabaseId("TABLE_1")));
	}
}

package uk.co.calvanex.system.till.db;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;

import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.util.database.MemoryDatabase;

/**
 * A till lookup whose cache holds every record answers fetchByHostName from it: the cache engine
 * cannot fetch by field, so the lookup scans it from the host name.
 */
public class ScratchTillLookupTest {
	@Test
	public void fetchByHostNameAnswersFromACompleteCache() throws Exception {
		Assume.assumeFalse("lookups are applets", GraphicsEnvironment.isHeadless());
		final MemoryDatabase cache = new MemoryDatabase();
		cache.insert(new ScratchTillKey("till1"),
			new uk.co.calvanex.system.till.server.ScratchTillData(true, "G1", "till1", true, 0, 0, true, 4, null));
		ScratchTillLookup lookup = new ScratchTillLookup() {
			{
				reorgCache = cache;
				cacheComplete = true;
			}
		};

		IScratchTill[] tills = lookup.fetchByHostName("till1");
		assertEquals(1, tills.length);
		assertEquals("till1", tills[0].getHostName());
	}
}

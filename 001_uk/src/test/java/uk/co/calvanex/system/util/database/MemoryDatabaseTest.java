/*
 * Runs a cached DepartmentLookup whose cache is MemoryDatabase and checks fetchNext on
 * MemoryDatabase directly. The lookup test needs a display. It sets system properties, registers
 * an engine instance for the thread, starts the lookup, feeds it one update and reads that update
 * back.
 */
package uk.co.calvanex.system.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.test.db.DepartmentKey;
import uk.co.calvanex.system.codegen2.test.db.DepartmentLookup;
import uk.co.calvanex.system.codegen2.test.server.DepartmentData;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;

/**
 * A cached lookup whose cache engine (beanstore.client.cacheClass) is MemoryDatabase: it starts
 * with an empty, incomplete cache, keeps the updates the server sends, and answers from them.
 */
public class MemoryDatabaseTest {
	@Rule
	public TemporaryFolder cacheDirectory = new TemporaryFolder();

	@Test
	public void aLookupAnswersFromItsMemoryCache() throws Exception {
		// Skips instead of failing on a machine without a display.
		Assume.assumeFalse("lookups are applets", GraphicsEnvironment.isHeadless());
		// The cache settings choose MemoryDatabase as the engine and the temporary folder as the
		// cache name. All of these properties are set before the instance is registered and the
		// lookup is created.
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
		System.setProperty("beanstore.forceCache", "true");
		System.setProperty("beanstore.client.cacheClass", "MemoryDatabase");
		System.setProperty("beanstore.client.cacheName", cacheDirectory.getRoot().getPath());
		InstanceThread.registerInstance(Instance.createNewInstance());
		DepartmentLookup lookup = new DepartmentLookup();
		lookup.setCached(true);
		lookup.start();
		assertFalse(lookup.isCacheCorrupt());

		DepartmentData update = new DepartmentData();
		update.number = 7;
		update.name = "Dairy";
		update._action = 4;
		Vector updates = new Vector();
		updates.addElement(update);
		// The single update for department 7 reaches the cache here, so fetchEqual(7) then returns
		// Dairy.
		lookup.updateAvailable(updates);

		assertEquals("Dairy", lookup.fetchEqual(7).getName());
		lookup.stop();
	}

	@Test
	public void fetchNextGoesOnToTheNextLeafWhenTheKeyWasItsLast() {
		MemoryDatabase database = new MemoryDatabase();
		for (int i = 1; i <= 5; i++)
			database.insert(new DepartmentKey(i), "department " + i);
		// Keys 1 to 3 are the first leaf and 4, 5 the next; 3 stays the separator once deleted.
		database.delete(new DepartmentKey(3), null);

		// This is the same case as the file-backed store: after 3 is deleted, fetchNext(3) must
		// give department 4.
		Enumeration next = database.fetchNext(new DepartmentKey(3));
		assertTrue(next.hasMoreElements());
		assertEquals("department 4", ((FetchResult) next.nextElement()).data);
	}
}

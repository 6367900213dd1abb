package uk.co.calvanex.system.util.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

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
		Assume.assumeFalse("lookups are applets", GraphicsEnvironment.isHeadless());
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
		lookup.updateAvailable(updates);

		assertEquals("Dairy", lookup.fetchEqual(7).getName());
		lookup.stop();
	}
}

/*
 * Builds one in-memory HSQLDB database from the shipped schema and writes a page naming three
 * beans, then makes two separate clients from that page, each in its own instance. The test draws
 * ids for the ORDERS table from the two clients in turn and checks that none repeats. loadSchema
 * must run before any client is made, since the clients find the database through the system
 * properties it sets.
 */
package com.cytelin.v21.bobject.databaseid;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashSet;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.engine.PosEngineFactory;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.LoadData;

/**
 * Two clients, each with its own page (RangeDatabaseId, RangeLookup and RangeServer) and its own
 * connection, reserve ranges of ids on the UNIQUE_DB table of the shipped schema.
 */
public class RangeDatabaseIdTest {
	private static final String DB = "beanstore.Beanstore.";
	private static final String URL = "jdbc:hsqldb:mem:rangeids";

	private static File page;

	@BeforeClass
	public static void loadSchema() throws Exception {
		LoadData.main(new String[] {"-filename", new File(RangeDatabaseIdTest.class.getResource("/schema/beanstore.sql").toURI()).getPath(),
			"-target", "odbc", "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb:mem", "-dbname", "rangeids",
			"-user", "sa", "-password", ""});
		// These name the same protocol, database, user and password as the LoadData arguments
		// above, so the clients reach the loaded tables rather than another database.
		System.setProperty(DB + "protocol", "hsqldb:mem");
		System.setProperty(DB + "dbname", "rangeids");
		System.setProperty(DB + "user", "sa");
		System.setProperty(DB + "password", "");
		System.setProperty(DB + "driver", "org.hsqldb.jdbcDriver");
		page = Files.createTempFile("ids", ".phtm").toFile();
		FileWriter w = new FileWriter(page);
		// client fetches the bean named DatabaseId from this page.
		w.write("<applet code=\"com.cytelin.v21.bobject.databaseid.RangeServer\" name=\"RangeLookup\">\n"
				+ "<param name=\"databaseClassName\" value=\"uk.co.calvanex.system.till.server.Beanstore.Database\">\n</applet>\n"
				+ "<applet code=\"com.cytelin.v21.bobject.databaseid.RangeLookup\" name=\"RangeServer\"></applet>\n"
				+ "<applet code=\"com.cytelin.v21.bobject.databaseid.RangeDatabaseId\" name=\"DatabaseId\"></applet>\n");
		w.close();
	}

	@AfterClass
	public static void dropDatabase() throws Exception {
		Connection c = DriverManager.getConnection(URL, "sa", "");
		// SHUTDOWN closes the in-memory database and drops its tables, so a later test in the same
		// JVM starts from nothing.
		c.createStatement().execute("SHUTDOWN");
		c.close();
		page.delete();
	}

	/** A client as a till builds it: the page's services registered, then its beans initialized. */
	private static IDatabaseId client() throws Exception {
		IInstanceComponent instance = Instance.createNewInstance();
		// The instance is registered on this thread while the page's services and beans are set
		// up, then unregistered, so the next call starts with no instance registered.
		InstanceThread.registerInstance(instance);
		Loader loader = new Loader(page.getAbsolutePath());
		loader.start();
		ServiceManagerFactory.findServiceManager(instance).initializeServices(loader);
		PosEngineFactory.findPosEngine(instance).initializeApplets(loader);
		InstanceThread.unregisterInstance();
		return (IDatabaseId) loader.getApplet("DatabaseId");
	}

	@Test
	public void twoClientsTakingRangesInTurnNeverHandOutTheSameId() throws Exception {
		IDatabaseId a = client();
		IDatabaseId b = client();
		Set<BigDecimal> ids = new HashSet<BigDecimal>();
		for (int i = 0; i < 1500; i++) {
			ids.add(a.getDatabaseId("ORDERS"));
			ids.add(b.getDatabaseId("ORDERS"));
		}

		// HashSet keeps one copy of equal ids, so 3000 means all were distinct; BigDecimal
		// equality also compares scale, so 5 and 5.0 would count as two.
		assertEquals(3000, ids.size());
	}
}

package uk.co.calvanex.system.till.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.codegen2.test.db.DepartmentData;
import uk.co.calvanex.system.codegen2.test.db.DepartmentLookup;
import uk.co.calvanex.system.common.Startup;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.viewer.Viewer;

/**
 * The store server of bin/server (Startup, pcms/server.phtm) pushes a data update that it finds
 * in its updates directory to the tills of group G1: the till of tillupdate.phtm (in a JVM of its
 * own, whose cache holds the Department table) applies it to its cache and acknowledges it.
 */
public class TillUpdateSupportTest {
	@Rule
	public TemporaryFolder tillDirectory = new TemporaryFolder();
	private final StoreServerFixture server = new StoreServerFixture();
	private Process till;

	@After
	public void stop() throws Exception {
		if (till != null) {
			till.destroy();
			till.waitFor();
		}
		server.stop();
	}

	@Test
	public void updateIsPushedToTheGroupAndAcknowledged() throws Exception {
		server.startDatabase();
		query("INSERT INTO SCRATCHTILL VALUES ('till1', true, 'G1', false, 0, 0, true)");
		int registryPort = StoreServerFixture.freePort();
		System.setProperty("beanstore.server.registrySocket", Integer.toString(registryPort));
		server.startServer(registryPort, Startup.class.getName());
		StoreServerFixture.waitForBinding(registryPort, "uk.co.calvanex.system.iface.server.IServer");

		// The till's cache as a complete refresh installs it.
		File cache = new File(tillDirectory.getRoot(), "cache");
		System.setProperty("beanstore.forceCache", "true");
		System.setProperty("beanstore.client.cacheName", cache.getPath());
		new DepartmentLookup().writeCacheToFile(cache.getPath());
		till = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"),
			"-Dbeanstore.server.registrySocket=" + registryPort,
			"-Dbeanstore.forceCache=true",
			"-Dbeanstore.server.forceHostName=till1",
			"-Dbeanstore.client.jmxXmlPort=0", "-Djmx.port=0",
			"-Dlog4j.configuration=till-log4j.properties",
			Viewer.class.getName(), "tillupdate.phtm")
			.directory(tillDirectory.getRoot()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
		waitUntil("SELECT COUNT(*) FROM SCRATCHTILL WHERE HOSTNAME='till1' AND \"ONLINE\"");

		// A file of server records in the server's updates directory: department 3, Deli.
		DepartmentData deli = new DepartmentData();
		deli.setNumber(3);
		deli.setName("Deli");
		File file = new File(server.getDirectory(), "deli");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject(((ILookupDataEx) deli).toServerData(4));
		out.close();
		File updates = new File(server.getDirectory(), "updates");
		updates.mkdirs();
		assertTrue(file.renameTo(new File(updates, "deli")));

		// Pushed to the group (its own row stays) and acknowledged by the till (its row goes).
		waitUntil("SELECT COUNT(*) FROM SCRATCHTILLUPDATE WHERE HOSTNAME='.G1'");
		waitUntil("SELECT COUNT(*) FROM SCRATCHTILL WHERE HOSTNAME='till1' AND UPTODATE AND RECORDCOUNT>0"
			+ " AND NOT EXISTS (SELECT * FROM SCRATCHTILLUPDATE WHERE HOSTNAME='till1')");
		till.destroy();
		till.waitFor();

		DepartmentLookup tillCache = new DepartmentLookup();
		tillCache.setCached(true);
		tillCache.initializeCache(false);
		assertEquals("Deli", tillCache.fetchEqual(3).getName());
	}

	private static int query(String sql) throws Exception {
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:beanstore", "sa", "");
		try {
			if (!sql.startsWith("SELECT"))
				return c.createStatement().executeUpdate(sql);
			ResultSet r = c.createStatement().executeQuery(sql);
			r.next();
			return r.getInt(1);
		} finally {
			c.close();
		}
	}

	private static void waitUntil(final String count) throws Exception {
		for (int i = 0; i < 60 && query(count) == 0; i++)
			Thread.sleep(1000);
		assertEquals(count, 1, query(count));
	}
}

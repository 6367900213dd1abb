/*
 * Runs an end-to-end till script. It starts an in-memory HSQLDB store database and an RMI store
 * server, resets department 1 to a max value of 10.00, and writes a testing.properties that points
 * at till.test. It then starts the till viewer in a separate JVM in a temporary working directory.
 * The till must exit with code 3, and the database must then show department 1 at 10.01. The After
 * method stops the till and the server, and removes the results directory only if this test made
 * it.
 */
package uk.co.calvanex.system.engine2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.common.Startup;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.viewer.Viewer;

/**
 * The till's scripted test: till.test, replayed by TestInputManager against the till of bin/till
 * (in a JVM of its own, in a new working directory) that posts to the store server over RMI.
 * Needs a display and /beanstore/testing, where TestInputManager writes its results.
 */
public class TestInputManagerTest {
	private static final File RESULTS = new File("/beanstore/testing");

	@Rule
	public TemporaryFolder workingDirectory = new TemporaryFolder();
	private final StoreServerFixture server = new StoreServerFixture();
	private Process till;
	/**
	 * Set only when this test created RESULTS or its parent, so cleanup never deletes a directory
	 * that existed beforehand.
	 */
	private File madeResults;

	@After
	public void stop() throws Exception {
		if (till != null) {
			till.destroy();
			till.waitFor();
		}
		server.stop();
		// Reverse order puts a child path before its parent, so each directory is empty when it is
		// deleted.
		if (madeResults != null)
			Files.walk(madeResults.toPath()).sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
	}

	@Test
	public void scriptRaisesDepartmentOneOnCommitOnlyAndChecksItsValue() throws Exception {
		server.startDatabase();
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:beanstore", "sa", "");
		// Deleting before inserting makes the starting value 10.00 whatever the database held.
		c.createStatement().executeUpdate("DELETE FROM DEPARTMENT WHERE \"NUMBER\"=1");
		c.createStatement().executeUpdate("INSERT INTO DEPARTMENT (\"NUMBER\", NAME, MAX_VALUE) VALUES (1, 'Grocery', 10.00)");
		c.close();
		int registryPort = StoreServerFixture.freePort();
		server.startServer(registryPort, Startup.class.getName());
		// The till starts only after IServer is bound in the registry.
		StoreServerFixture.waitForBinding(registryPort, "uk.co.calvanex.system.iface.server.IServer");

		if (!RESULTS.exists()) {
			// If /beanstore exists, only testing is made and later removed; otherwise /beanstore
			// itself is marked for removal.
			madeResults = RESULTS.getParentFile().exists() ? RESULTS : RESULTS.getParentFile();
			assertTrue("cannot make " + RESULTS, RESULTS.mkdirs());
		}
		// The properties file turns testing on and gives the path of till.test, found next to this
		// class on the class path.
		FileWriter testing = new FileWriter(workingDirectory.newFile("testing.properties"));
		testing.write("testing=true\nuk.co.calvanex.system.engine.TestInput.TestInput.inputFileName="
			+ new File(getClass().getResource("till.test").toURI()).getPath() + "\n");
		testing.close();
		// The till JVM runs Viewer on till.phtm in the temporary directory with the same registry
		// port. Its output is inherited, so it appears in the test log.
		till = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"),
			"-Dbeanstore.server.registrySocket=" + registryPort,
			"-Dbeanstore.client.jmxXmlPort=0",
			"-Djmx.port=0",
			"-Dcom.cytelin.v21.datadistribution.delivery.port=" + StoreServerFixture.freePort(),
			"-Dlog4j.configuration=till-log4j.properties",
			Viewer.class.getName(), "till.phtm")
			.directory(workingDirectory.getRoot()).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();

		// A till that hangs fails the test after three minutes instead of blocking it.
		assertTrue("the till did not end", till.waitFor(3, TimeUnit.MINUTES));
		// till.test ends the till with 3 after its last assert; a failed assert ends it with 0.
		assertEquals(3, till.exitValue());
		c = DriverManager.getConnection("jdbc:hsqldb:mem:beanstore", "sa", "");
		ResultSet r = c.createStatement().executeQuery("SELECT MAX_VALUE FROM DEPARTMENT WHERE \"NUMBER\"=1");
		r.next();
		// compareTo ignores scale, so 10.01 matches however many decimals the column returns.
		// 10.01 is the starting 10.00 raised by one cent.
		assertEquals(0, new BigDecimal("10.01").compareTo(r.getBigDecimal(1)));
		c.close();
	}
}

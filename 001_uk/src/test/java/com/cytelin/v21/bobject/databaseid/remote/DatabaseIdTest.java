/*
 * Runs the database id service in a child JVM started from this class's main, then checks from the
 * test JVM that a DatabaseId client gets consecutive ids for a table. startServer writes the
 * generator's properties into a temporary folder that becomes the child's working directory, picks
 * free ports, and waits until the child's servlets answer. Only then does it set the system
 * properties that point the client at the child. Each test registers an Instance on its thread
 * first and unregisters it afterwards. The HTTP test sets servletURL, which unregisterInstance
 * clears so a later test starts without it.
 */
package com.cytelin.v21.bobject.databaseid.remote;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.servlet.HTTPKeepAliveServlet;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.tcpip.HTTPServer;

/**
 * The database id service of pcms/databaseid.phtm in a JVM of its own (started with the server's
 * settings, serving RMI and, through HTTPServer, HTTP), and a client bean asking it for ids of a
 * table from the file-based generator (idgen.properties in the server's directory).
 */
public class DatabaseIdTest {
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Chosen in startServer and shared with the HTTP test, which builds its servlet URL from it.
	 */
	private static int httpPort;
	/**
	 * Kept so stopServer can end the child after all tests.
	 */
	private static Process server;

	/**
	 * The server's JVM: the page as the Loader starts it, then HTTPServer on the port given.
	 */
	public static void main(String[] args) throws Exception {
		// The Loader starts the page before HTTPServer.run takes over the main thread, so the
		// service exists before HTTP requests can reach it.
		new Loader("pcms/databaseid.phtm").start();
		HTTPServer http = new HTTPServer();
		http.setPort(Integer.parseInt(args[0]));
		http.run();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		int registryPort = StoreServerFixture.freePort();
		httpPort = StoreServerFixture.freePort();
		FileWriter w = new FileWriter(dir.newFile("idgen.properties"));
		// Both tests expect the first id of their table to be 1, matching startSequence; they use
		// different table names, ORDERS_SEQ and PAYMENTS, so neither test sees the other's ids.
		w.write("default.startSequence=1\ndefault.endSequence=0\ndefault.windowSequence=100\n");
		w.close();
		// The child runs this class's main on the test classpath, with the temporary folder as
		// working directory so idgen.properties is found there; its registry port is the free one
		// chosen above, and its output goes to server.out.
		server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-DpropertyFile=pcms/server.properties",
				"-Dbeanstore.server.registrySocket=" + registryPort, "-Djmx.port=0", "-Dbeanstore.client.jmxXmlPort=0",
				"-Dfilename=pcms/databaseid.phtm", "-Dfilename2=pcms/databaseid.phtm",
				DatabaseIdTest.class.getName(), Integer.toString(httpPort))
				.directory(dir.getRoot()).redirectErrorStream(true).redirectOutput(new File(dir.getRoot(), "server.out")).start();
		// Blocks until the child's HTTP port answers, so no test races the child's startup.
		StoreServerFixture.waitForServlets(httpPort);
		// These point each DatabaseId made in this JVM at the child's registry port on loopback.
		System.setProperty("beanstore.server.registrySocket", Integer.toString(registryPort));
		System.setProperty("beanstore.DatabaseId.server", "127.0.0.1");
		System.setProperty("beanstore.server.keepAliveUri", HTTPKeepAliveServlet.class.getName());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		// waitFor makes sure the child has exited before the class rule deletes its working
		// directory.
		server.waitFor();
	}

	@Before
	public void registerInstance() {
		// Each test gets a fresh Instance on its thread before it makes a DatabaseId.
		InstanceThread.registerInstance(Instance.createNewInstance());
	}

	@After
	public void unregisterInstance() {
		InstanceThread.unregisterInstance();
		System.clearProperty("servletURL");
	}

	@Test
	public void clientGetsTheNextIdsOfATableOverRmi() throws Exception {
		DatabaseId ids = new DatabaseId();

		assertEquals(new BigDecimal(1), ids.getDatabaseId("ORDERS_SEQ"));
		assertEquals(new BigDecimal(2), ids.getDatabaseId("ORDERS_SEQ"));
	}

	@Test
	public void clientGetsTheNextIdsOfATableOverHttp() throws Exception {
		// Points the client at the child's HTTPServer, which the test name takes as the HTTP route
		// instead of RMI.
		System.setProperty("servletURL", "http://127.0.0.1:" + httpPort + "/servlet");
		DatabaseId ids = new DatabaseId();

		assertEquals(new BigDecimal(1), ids.getDatabaseId("PAYMENTS"));
		assertEquals(new BigDecimal(2), ids.getDatabaseId("PAYMENTS"));
	}
}

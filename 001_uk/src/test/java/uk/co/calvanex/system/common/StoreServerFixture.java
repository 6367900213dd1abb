package uk.co.calvanex.system.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hsqldb.Server;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.servlet.HTTPKeepAliveServlet;
import uk.co.calvanex.system.till.db.ScratchGroupData;
import uk.co.calvanex.system.till.db.ScratchGroupLookup;
import uk.co.calvanex.util.LoadData;

/**
 * For the tests of the store server's routes: HSQLDB in this process on a free loopback port with
 * the shipped schema, the server parts in a child JVM (settings of pcms/server.properties, ports
 * overridden), and the till's side of a lookup and a post.
 */
public class StoreServerFixture {
	private Server database;
	private String dbname;
	private Process child;
	private final TemporaryFolder dir = new TemporaryFolder();

	private static final Set<Integer> givenPorts = new HashSet<Integer>();

	/**
	 * A port free now and not handed out before in this JVM: a port chosen and not yet bound
	 * (e.g. the HTTP port before the database starts) is not given again.
	 */
	public static synchronized int freePort() throws Exception {
		int port;
		do {
			ServerSocket s = new ServerSocket(0);
			port = s.getLocalPort();
			s.close();
		} while (!givenPorts.add(port));
		return port;
	}

	/**
	 * Starts HSQLDB, creates the tables through LoadData as bin/server does and adds group G1.
	 */
	public void startDatabase() throws Exception {
		int port = freePort();
		dbname = "//127.0.0.1:" + port + "/beanstore";
		database = new Server();
		database.setLogWriter(null);
		database.setErrWriter(null);
		database.setAddress("127.0.0.1");
		database.setPort(port);
		database.setDatabaseName(0, "beanstore");
		database.setDatabasePath(0, "mem:beanstore");
		database.setNoSystemExit(true);
		database.start();
		for (int i = 0; i < 100 && database.getState() != 1; i++)
			Thread.sleep(100);
		File schema = new File(getClass().getResource("/schema/beanstore.sql").toURI());
		LoadData.main(new String[] { "-filename", schema.getPath(), "-target", "odbc",
			"-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb:hsql", "-dbname", dbname,
			"-user", "sa", "-password", "" });
		Connection c = connect();
		c.createStatement().executeUpdate("INSERT INTO SCRATCHGROUP VALUES ('G1', 7, 1)");
		c.close();
	}

	/**
	 * Runs mainClass with the server's settings in a JVM of its own, in a new working directory.
	 */
	public void startServer(int registryPort, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"),
			"-DpropertyFile=pcms/server.properties",
			"-Dbeanstore.Beanstore.dbname=" + dbname,
			"-Dbeanstore.server.registrySocket=" + registryPort,
			"-Djmx.port=0",
			"-Dbeanstore.client.jmxXmlPort=0",
			mainClass));
		command.addAll(Arrays.asList(args));
		dir.create();
		child = new ProcessBuilder(command).directory(dir.getRoot())
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
	}

	/**
	 * The server's working directory.
	 */
	public File getDirectory() {
		return dir.getRoot();
	}

	public void stop() throws Exception {
		if (child != null) {
			child.destroy();
			child.waitFor();
			dir.delete();
		}
		if (database != null)
			database.stop();
	}

	/**
	 * What a till does: fetches group G1 through its lookup, changes it, posts and commits. The
	 * change must reach the database.
	 */
	public void fetchAndPost() throws Exception {
		IInstanceComponent instance = Instance.createNewInstance();
		InstanceThread.registerInstance(instance);
		ScratchGroupLookup lookup = new ScratchGroupLookup();
		ScratchGroupData group = (ScratchGroupData) lookup.fetchEqual("G1");
		assertEquals(1, group.getOutOfDateCount());
		group.setOutOfDateCount(42);
		lookup.rawPost(group);
		TransactionManagerFactory.findTransactionManager(instance).commit();

		Connection c = connect();
		ResultSet r = c.createStatement().executeQuery("SELECT OUTOFDATECOUNT FROM SCRATCHGROUP WHERE GROUPNAME='G1'");
		r.next();
		assertEquals(42, r.getInt(1));
		c.close();
	}

	/**
	 * Waits until probe succeeds; probe throws while the server is not up.
	 */
	public static void waitFor(String what, Probe probe) throws Exception {
		for (int i = 0; i < 150; i++) {
			try {
				probe.run();
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		fail(what + " did not start");
	}

	/**
	 * Waits until the RMI registry on registryPort binds name.
	 */
	public static void waitForBinding(int registryPort, String name) throws Exception {
		waitFor(name, () -> Naming.lookup("rmi://localhost:" + registryPort + "/" + name));
	}

	/**
	 * Waits until util.tcpip.HTTPServer on httpPort serves the keepalive servlet.
	 */
	public static void waitForServlets(int httpPort) throws Exception {
		waitFor("HTTPServer", () -> {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + httpPort
				+ "/servlet/" + HTTPKeepAliveServlet.class.getName()).openConnection();
			c.getResponseCode();
			c.disconnect();
		});
	}

	public interface Probe {
		void run() throws Exception;
	}

	private Connection connect() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		return DriverManager.getConnection("jdbc:hsqldb:hsql:" + dbname, "sa", "");
	}
}

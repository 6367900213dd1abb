package uk.co.calvanex.system.common;

import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Vector;

import org.hsqldb.Server;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.test.server.DepartmentData;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.servlet.HTTPKeepAliveServlet;
import uk.co.calvanex.util.LoadData;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.tcpip.HTTPServer;

/**
 * For the tests of the transaction routes, all in this JVM: the store database (HSQLDB on a free
 * loopback port, the shipped schema with its department 1), the store server's settings
 * (pcms/server.properties, ports overridden) for the server pages that the routes load, the servlet
 * host (util.tcpip.HTTPServer) and the till's side of a sale: ClientHTTPServer.postData, which
 * sends the sale's records to the servlet that txnServletName names.
 */
public class TransactionRouteFixture {
	private Server database;
	private String dbname;
	private HTTPServer http;
	private final TemporaryFolder dir = new TemporaryFolder();

	public TransactionRouteFixture() throws Exception {
		dir.create();
	}

	public static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Starts the database and the servlet host; txnServlet receives the till's sales.
	 */
	public void start(Class txnServlet) throws Exception {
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
		// The schema ships in 001's jar: LoadData reads a file.
		File schema = new File(dir.getRoot(), "beanstore.sql");
		Files.copy(getClass().getResourceAsStream("/schema/beanstore.sql"), schema.toPath());
		LoadData.main(new String[] { "-filename", schema.getPath(), "-target", "odbc",
			"-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb:hsql", "-dbname", dbname,
			"-user", "sa", "-password", "" });

		System.setProperty("propertyFile", "pcms/server.properties");
		System.setProperty("beanstore.Beanstore.dbname", dbname);
		System.setProperty("beanstore.server.registrySocket", Integer.toString(freePort()));
		System.setProperty("jmx.port", "0");
		System.setProperty("deadLetterSerializationDirectory", new File(dir.getRoot(), "deadLetter").getPath());

		final int httpPort = freePort();
		System.setProperty("servletURL", "http://127.0.0.1:" + httpPort + "/servlet");
		System.setProperty("beanstore.server.keepAliveUri", HTTPKeepAliveServlet.class.getName());
		System.setProperty("txnServletName", txnServlet.getName());
		http = new HTTPServer();
		http.setPort(httpPort);
		http.start();
		waitFor("HTTPServer", new Probe() {
			public void run() throws Exception {
				get("/servlet/" + HTTPKeepAliveServlet.class.getName());
			}
		});
	}

	public void stop() throws Exception {
		if (http != null)
			http.destroy();
		if (database != null)
			database.stop();
		dir.delete();
	}

	/**
	 * GET of a page of the servlet host.
	 */
	public void get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("servletURL").replace("/servlet", "") + path).openConnection();
		if (c.getResponseCode() != 200)
			throw new Exception(path + ": " + c.getResponseCode());
		c.getInputStream().close();
	}

	/**
	 * What the till sends at the end of a sale that changed department 1: the record (action 4
	 * posts, 3 inserts) through its HTTP server (common.ServerFactoryManager's ClientHTTPServer).
	 */
	public void tillPosts(String maxValue, int action) throws Exception {
		InstanceThread.registerInstance(Instance.createNewInstance());
		Vector records = new Vector();
		records.addElement(new DepartmentData(new ScaledNumber(maxValue), null, "Grocery", null, 1, 1, action, null));
		new ClientHTTPServer().postData(records);
	}

	public String maxValue() throws Exception {
		Connection c = connect();
		ResultSet r = c.createStatement().executeQuery("SELECT MAX_VALUE FROM DEPARTMENT WHERE NUMBER=1");
		r.next();
		String s = r.getString(1);
		c.close();
		return s;
	}

	/**
	 * Waits until department 1's max value is the one given.
	 */
	public void waitForMaxValue(final String value) throws Exception {
		waitFor("max value " + value, new Probe() {
			public void run() throws Exception {
				if (!value.equals(maxValue()))
					throw new Exception();
			}
		});
	}

	/**
	 * The files of the dead-letter directory, once there are some.
	 */
	public File[] waitForDeadLetters() throws Exception {
		final File d = new File(dir.getRoot(), "deadLetter");
		waitFor("dead letter", new Probe() {
			public void run() throws Exception {
				if (d.list() == null || d.list().length == 0)
					throw new Exception();
			}
		});
		return d.listFiles();
	}

	/**
	 * Waits until probe succeeds; probe throws while its condition does not hold.
	 */
	public static void waitFor(String what, Probe probe) throws Exception {
		for (int i = 0; i < 300; i++) {
			try {
				probe.run();
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail(what + ": not reached");
	}

	public interface Probe {
		void run() throws Exception;
	}

	private Connection connect() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		return DriverManager.getConnection("jdbc:hsqldb:hsql:" + dbname, "sa", "");
	}
}

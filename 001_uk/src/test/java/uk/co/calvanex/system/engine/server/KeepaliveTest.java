/*
 * Starts a ServerServer in a separate JVM, waits for its registry binding, and then watches it
 * from this JVM through a ServerFactory proxy and the BasicRmiFactory keepalive. The host must be
 * seen alive, then dead once the process is stopped, then alive again after a restart, with a
 * different alive indicator. A post through the same proxy must succeed in both runs. The second
 * post therefore shows that the one proxy works against the restarted server. Timeouts and
 * intervals are cut to one second once per class, before the test runs.
 */
package uk.co.calvanex.system.engine.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.engine.server.rmi.ServerFactory;
import uk.co.calvanex.system.engine.server.rmi.ServerServer;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IConfigManager;

/**
 * The RMI store server (engine.server.rmi.ServerServer) runs in a process of its own; this process
 * is the till's side, through engine.server.rmi.ServerFactory and the keepalive.
 */
public class KeepaliveTest {
	private static final String HOST = "localhost";
	/**
	 * One free port is shared by both server runs and by RmiTimeout, so the client looks where the
	 * child process binds.
	 */
	private static int registryPort;

	@BeforeClass
	public static void pingEverySecond() throws Exception {
		IConfigManager config = ConfigManagerFactory.findConfigManager(null);
		// A one-second timeout and interval let the keepalive notice a stopped or restarted server
		// within waitUntilAlive's limit of about 20 seconds.
		config.getDynamicInteger("beanstore.server.clientTimeout", 1).value = 1;
		config.getDynamicInteger("beanstore.server.clientInterval", 1).value = 1;
		registryPort = StoreServerFixture.freePort();
		RmiTimeout.port.value = registryPort;
	}

	@Test
	public void clientTellsTheServerAliveThenDeadThenRestarted() throws Exception {
		// The proxy is made once, before any server runs, and is reused across both runs.
		IServer server = ServerFactory.newServer(HOST);
		Process first = startServer();
		int firstRun;
		try {
			waitUntilAlive(true);
			// Per the assertions in this test, the indicator is non-negative while the host is
			// alive and -1 once it is seen dead.
			firstRun = BasicRmiFactory.hostAliveIndicator(HOST);
			assertTrue(firstRun >= 0);
			server.postDataEx(new Vector(), null, false);
		} finally {
			stop(first);
		}

		waitUntilAlive(false);
		assertEquals(-1, BasicRmiFactory.hostAliveIndicator(HOST));

		Process second = startServer();
		try {
			waitUntilAlive(true);
			assertNotEquals(firstRun, BasicRmiFactory.hostAliveIndicator(HOST));
			// The stub of the first run is dropped because the indicator changed.
			server.postDataEx(new Vector(), null, false);
		} finally {
			stop(second);
		}
	}

	private static Process startServer() throws Exception {
		// The child JVM runs this JVM's java binary with the same class path and the shared
		// registry port. Its output is discarded, so a failing server shows only as a missing
		// binding.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"),
			"-Djava.awt.headless=true",
			"-Dbeanstore.server.registrySocket=" + registryPort,
			"-Dbeanstore.client.jmxXmlPort=0",
			"-Djmx.port=0",
			ServerServer.class.getName())
			.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		// The server is up once it is bound in its registry.
		try {
			StoreServerFixture.waitForBinding(registryPort, "uk.co.calvanex.system.iface.server.IServer");
		} catch (AssertionError e) {
			// A server that never binds is destroyed before the failure propagates, so no stray
			// JVM outlives the test.
			p.destroy();
			throw e;
		}
		return p;
	}

	private static void stop(Process p) throws Exception {
		// Waiting after destroy ensures the process has ended before the keepalive is checked for
		// death.
		p.destroy();
		p.waitFor();
	}

	private static void waitUntilAlive(boolean alive) throws Exception {
		// Polls up to 100 times at 200 ms, about 20 seconds, then asserts once more on the final
		// state.
		for (int i = 0; i < 100 && BasicRmiFactory.isHostAlive(HOST) != alive; i++)
			Thread.sleep(200);
		assertEquals(alive, BasicRmiFactory.isHostAlive(HOST));
	}
}

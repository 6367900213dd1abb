/*
 * Runs an HTTPServer on a free local port that serves the keepalive servlet. It then checks that
 * an HttpKeepaliveClient built for a servlet URL on that server reports the server alive, then
 * dead once the servlet is forced offline, then alive again once that is switched off. The
 * keepalive URI property and the one-second interval are set before the client is made. The get
 * helper issues the operator's commands, and waitFor polls the client.
 */
package uk.co.calvanex.system.engine.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.servlet.HTTPKeepAliveServlet;
import uk.co.calvanex.util.tcpip.HTTPServer;

/**
 * A till's HTTP keepalive (HttpKeepaliveClient, polling every second) on the store server's
 * keepalive servlet (servlet.HTTPKeepAliveServlet in util.tcpip.HTTPServer), which an operator
 * forces offline and back.
 */
public class HttpKeepaliveClientTest {
	@Test
	public void tillSeesTheServerForcedOfflineAndBack() throws Exception {
		System.setProperty("beanstore.server.keepAliveUri", HTTPKeepAliveServlet.class.getName());
		// Registers a new Instance for this thread, so the config lookup on the next line finds
		// that instance's configuration manager.
		InstanceThread.registerInstance(Instance.createNewInstance());
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		// A one-second client interval lets the client notice each change well within waitFor's
		// limit of about five seconds.
		config.getDynamicInteger("beanstore.server.clientInterval", 1).value = 1;
		final HTTPServer http = new HTTPServer();
		http.setPort(StoreServerFixture.freePort());
		new Thread(http).start();
		String servlets = "http://127.0.0.1:" + http.getPort() + "/servlet/";
		// Waits until the servlet answers at all, so the first isServerAlive call does not race
		// the start of the server thread.
		StoreServerFixture.waitFor("HTTPServer", () -> get(servlets + HTTPKeepAliveServlet.class.getName()));
		try {
			HttpKeepaliveClient client = HttpKeepaliveClient.factory(new URL(servlets + "uk.co.calvanex.system.servlet.GeneralServletNoEJB"));
			assertTrue(client.isServerAlive());

			// Forcing offline answers 404 and switching back answers 200. These asserts confirm
			// the servlet took each command before the client is polled.
			assertEquals(404, get(servlets + HTTPKeepAliveServlet.class.getName() + "?forceOffline=on"));
			waitFor(client, false);
			assertEquals(200, get(servlets + HTTPKeepAliveServlet.class.getName() + "?forceOffline=off"));
			waitFor(client, true);
		} finally {
			// The server is destroyed even when an assertion fails, which frees its port.
			http.destroy();
		}
	}

	/**
	 * Returns only the status code, and disconnects in every case, including when reading the code
	 * throws.
	 */
	private static int get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			c.disconnect();
		}
	}

	/**
	 * Polls up to 50 times at 100 ms, about five seconds, then asserts once more, so a timeout
	 * fails on the last observed state.
	 */
	private static void waitFor(HttpKeepaliveClient client, boolean alive) throws Exception {
		for (int i = 0; i < 50 && client.isServerAlive() != alive; i++)
			Thread.sleep(100);
		assertEquals(alive, client.isServerAlive());
	}
}

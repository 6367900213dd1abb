package uk.co.calvanex.system.servlet;

import static org.junit.Assert.assertTrue;

import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.DefaultBoundedRangeModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.util.tcpip.HTTPServer;

/**
 * The store server's servlet in util.tcpip.HTTPServer (in a JVM of its own, with the server's
 * page) and a till reaching it over HTTP (common.ServerFactoryManager, servletURL set).
 */
public class GeneralServletNoEJBTest {
	private static final StoreServerFixture fixture = new StoreServerFixture();

	/**
	 * The server's JVM: HTTPServer as its main starts it, on the port given.
	 */
	public static void main(String[] args) {
		HTTPServer server = new HTTPServer();
		server.setPort(Integer.parseInt(args[0]));
		server.run();
	}

	@BeforeClass
	public static void startServer() throws Exception {
		int httpPort = StoreServerFixture.freePort();
		System.setProperty("ServerFactoryManager.implementation", "uk.co.calvanex.system.common.ServerFactoryManager");
		System.setProperty("servletURL", "http://127.0.0.1:" + httpPort + "/servlet");
		System.setProperty("beanstore.server.keepAliveUri", HTTPKeepAliveServlet.class.getName());
		fixture.startDatabase();
		fixture.startServer(StoreServerFixture.freePort(), GeneralServletNoEJBTest.class.getName(), Integer.toString(httpPort));
		StoreServerFixture.waitForServlets(httpPort);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void tillFetchesByKeyAndPostsOverHttp() throws Exception {
		fixture.fetchAndPost();
	}

	/**
	 * A body that holds a class outside the servlet's allow-list (here a Swing model) is refused
	 * before the object is made: the servlet answers with the InvalidClassException.
	 */
	@Test
	public void servletRefusesOtherClasses() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("servletURL") + "/"
			+ GeneralServletNoEJB.class.getName()).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-type", "application/octet-stream");
		ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream());
		out.writeObject(new DefaultBoundedRangeModel());
		out.close();
		Object response = new ObjectInputStream(c.getInputStream()).readObject();
		assertTrue(String.valueOf(response), response instanceof InvalidClassException);
	}
}

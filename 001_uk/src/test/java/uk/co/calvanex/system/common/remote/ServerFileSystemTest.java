package uk.co.calvanex.system.common.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.servlet.GeneralServletNoEJBTest;
import uk.co.calvanex.system.servlet.HTTPKeepAliveServlet;

/**
 * A till's remote file system and server properties (the client beans ServerFileSystem and
 * ServerPropertiesSupport) answered by the store server's page in util.tcpip.HTTPServer (in a JVM
 * of its own): over HTTP (servletURL set: the page's Skels behind servlet.GeneralServletNoEJB),
 * then over RMI (the page's ServerFileSystemServer and ServerPropertiesSupportServer, bound when
 * the servlet loaded the page).
 */
public class ServerFileSystemTest {
	private static final StoreServerFixture fixture = new StoreServerFixture();

	@BeforeClass
	public static void startServer() throws Exception {
		int httpPort = StoreServerFixture.freePort();
		int registryPort = StoreServerFixture.freePort();
		System.setProperty("servletURL", "http://127.0.0.1:" + httpPort + "/servlet");
		System.setProperty("beanstore.server.keepAliveUri", HTTPKeepAliveServlet.class.getName());
		System.setProperty("beanstore.server.registrySocket", Integer.toString(registryPort));
		fixture.startDatabase();
		fixture.startServer(registryPort, GeneralServletNoEJBTest.class.getName(), Integer.toString(httpPort));
		StoreServerFixture.waitForServlets(httpPort);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void tillWritesListsReadsAndDeletesServerFilesOverHttpAndRmi() throws Exception {
		File directory = new File(fixture.getDirectory(), "notes");
		String path = new File(directory, "today.txt").getPath();
		for (String transport : new String[] { "http", "rmi" }) {
			if (transport.equals("rmi")) {
				System.clearProperty("servletURL");
				// The page's RMI servers answer the keepalive once the servlet has loaded it.
				StoreServerFixture.waitFor("the keepalive", () -> {
					if (!BasicRmiFactory.isHostAlive("localhost"))
						throw new Exception();
				});
			}
			ServerFileSystem files = new ServerFileSystem();
			files.writeFile(new String[] { path, "sent over " + transport });
			assertEquals("sent over " + transport + "\n", files.readFile(path));
			// "*.txt" matches the whole extension: not today.txx.
			String other = new File(directory, "today.txx").getPath();
			files.writeFile(new String[] { other, "x" });
			String[] entries = files.dir(new String[] { directory.getPath(), "*.txt" });
			assertTrue(files.deleteFile(other));
			assertEquals(1, entries.length);
			assertTrue(entries[0], entries[0].startsWith("File,today.txt,") && entries[0].endsWith("," + (10 + transport.length())));
			assertTrue(files.deleteFile(path));
			assertNull(files.readFile(path));

			assertEquals("pcms/server.properties", new ServerPropertiesSupport().getServerProperties().getProperty("propertyFile"));
		}
	}
}

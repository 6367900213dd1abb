package uk.co.calvanex.system.common;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The store server as bin/server starts it (Startup loading pcms/server.phtm, in a JVM of its
 * own) and a till reaching it over RMI (engine2.ServerFactoryManager, beanstore.server set).
 */
public class StartupTest {
	private static final StoreServerFixture fixture = new StoreServerFixture();

	/**
	 * The server's JVM: Startup, then on the same thread an id of the page's support DatabaseId,
	 * written to ids.txt.
	 */
	public static void main(String[] args) throws Exception {
		Startup.main(args);
		Files.write(new File("ids.txt").toPath(), DatabaseId.getDatabaseId().toString().getBytes());
	}

	@BeforeClass
	public static void startServer() throws Exception {
		int registryPort = StoreServerFixture.freePort();
		System.setProperty("beanstore.server", "localhost");
		System.setProperty("beanstore.server.registrySocket", Integer.toString(registryPort));
		fixture.startDatabase();
		fixture.startServer(registryPort, StartupTest.class.getName());
		StoreServerFixture.waitForBinding(registryPort, "uk.co.calvanex.system.iface.server.IServer");
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void tillFetchesByKeyAndPostsOverRmi() throws Exception {
		fixture.fetchAndPost();
	}

	@Test
	public void databaseIdGivesIdsOfThePagesDatabaseIdImpl() throws Exception {
		File ids = new File(fixture.getDirectory(), "ids.txt");
		StoreServerFixture.waitFor("ids.txt", () -> {
			if (ids.length() == 0)
				throw new Exception();
		});
		// The local address, the time and a counter: 12, 14 and 12 digits.
		assertTrue(new String(Files.readAllBytes(ids.toPath())).matches("\\d{38}"));
	}
}

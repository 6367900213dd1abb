package uk.co.calvanex.system.common;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The store server as bin/server starts it (Startup loading pcms/server.phtm, in a JVM of its
 * own) and a till reaching it over RMI (engine2.ServerFactoryManager, beanstore.server set).
 */
public class StartupTest {
	private static final StoreServerFixture fixture = new StoreServerFixture();

	@BeforeClass
	public static void startServer() throws Exception {
		int registryPort = StoreServerFixture.freePort();
		System.setProperty("beanstore.server", "localhost");
		System.setProperty("beanstore.server.registrySocket", Integer.toString(registryPort));
		fixture.startDatabase();
		fixture.startServer(registryPort, Startup.class.getName());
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
}

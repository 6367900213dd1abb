/*
 * Starts a store server with Startup in a JVM of its own through StoreServerFixture, with its
 * database. It points the till's OnlineAuthorization at the server through system properties.
 * startServer waits for the online server to be bound in the registry before passing the engine
 * from Configuration to initialize. One test sends two manual sales and checks an approval with
 * its numbers and a decline. The other saves a sale to reverse.ola with auto reverse on and checks
 * that reversing removes the file.
 */
package uk.co.calvanex.system.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.common.Startup;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IOnlineAuthorizationReply;
import uk.co.calvanex.system.iface.IPosEngine;

/**
 * A till's card authorisation (OnlineAuthorization, beanstore.onlineServer naming the store
 * server) answered by the store server of bin/server (Startup, in a JVM of its own), whose page
 * hands the requests to its FakeOLA.
 */
public class OnlineAuthorizationTest {
	/**
	 * The server and database start once for the class, are shared by both tests and are stopped
	 * in stop.
	 */
	private static final StoreServerFixture fixture = new StoreServerFixture();
	private static OnlineAuthorization authorization;
	private static IPosEngine engine;

	@BeforeClass
	public static void startServer() throws Exception {
		// One free port serves as the registry port, both in the till's property and in the
		// server's start.
		int registryPort = StoreServerFixture.freePort();
		// Names this host as the online server, so the authorisation requests go to the server
		// started here.
		System.setProperty("beanstore.onlineServer", "localhost");
		System.setProperty("beanstore.server.registrySocket", Integer.toString(registryPort));
		fixture.startDatabase();
		fixture.startServer(registryPort, Startup.class.getName());
		// Blocks until IOnlineServer is bound, so initialize and the first sale don't race the
		// server's startup.
		StoreServerFixture.waitForBinding(registryPort, "uk.co.calvanex.system.iface.server.IOnlineServer");
		engine = (IPosEngine) Configuration.getConfigInfo();
		authorization = new OnlineAuthorization();
		authorization.initialize(engine);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void storeServerApprovesACardAndDeclinesItsBadCard() throws Exception {
		// The approval's authorisation number and merchant ID are the values the server's page
		// answers with for this card.
		IOnlineAuthorizationReply reply = authorization.saleManual("1", "4508234908377504", "0500",
			engine.newCurrency(null, 12.34), false);
		assertTrue(reply.isCommunicated());
		assertTrue(reply.isAuthorized());
		assertEquals("12345", reply.getAuthorizationNumber());
		assertEquals("789", reply.getMerchantID());

		// The decline still reports communicated, which tells a refusal apart from a failed
		// exchange with the server.
		reply = authorization.saleManual("2", "4000000000000002", "0500", engine.newCurrency(null, 12.34), false);
		assertTrue(reply.isCommunicated());
		assertFalse(reply.isAuthorized());
		assertEquals("Not Authorized", reply.getResponseMessage());
	}

	@Test
	public void aSaleLeftInTheReverseFileIsVoidedOnce() throws Exception {
		Hashtable sale = new Hashtable();
		sale.put("transactionType", Integer.valueOf(2));
		sale.put("referenceNumber", "3");
		sale.put("accountNumber", "4508234908377504");
		sale.put("expirationDate", "0500");
		sale.put("transactionAmount", Long.valueOf(1234));
		// Auto reverse and reverse.ola are both reset in the finally block, so a failed check
		// leaves neither behind for the other test.
		authorization.setAutoReverse(true);
		try {
			authorization.saveTransaction(sale);
			assertTrue(new File("reverse.ola").exists());
			// Reversing the saved sale removes reverse.ola, so the sale cannot be voided a second
			// time.
			authorization.reverseSavedTransaction();
			assertFalse(new File("reverse.ola").exists());
		} finally {
			authorization.setAutoReverse(false);
			new File("reverse.ola").delete();
		}
	}
}

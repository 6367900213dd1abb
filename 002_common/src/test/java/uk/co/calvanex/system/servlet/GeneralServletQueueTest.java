package uk.co.calvanex.system.servlet;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.common.TransactionRouteFixture;

/**
 * The queue route: the till's sale goes to GeneralServletQueue, which puts it on a queue of an
 * ActiveMQ broker in this process (also on loopback); the TransactionQueueReader that
 * QueueReaderControlServlet starts takes it off and the transaction processor posts it.
 */
public class GeneralServletQueueTest {
	private static TransactionRouteFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("namingFactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		System.setProperty("namingURL", "vm:(broker:(tcp://127.0.0.1:" + TransactionRouteFixture.freePort()
			+ ")?persistent=false&useJmx=false)");
		System.setProperty("factory", "QueueConnectionFactory");
		System.setProperty("factoryName", "QueueConnectionFactory");
		System.setProperty("queueName", "dynamicQueues/transactions");
		System.setProperty("maxDeadLetterSerializationRetryCount", "1");
		fixture = new TransactionRouteFixture();
		fixture.start(GeneralServletQueue.class);
		fixture.get("/servlet/" + QueueReaderControlServlet.class.getName());
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void saleReachesDatabaseAndPoisonReachesDeadLetters() throws Exception {
		fixture.tillPosts("12.34", 4);
		fixture.waitForMaxValue("12.34");

		// Inserting department 1 again can never succeed.
		fixture.tillPosts("1.00", 3);
		assertTrue(fixture.waitForDeadLetters()[0].getName().startsWith("TXN"));
	}
}

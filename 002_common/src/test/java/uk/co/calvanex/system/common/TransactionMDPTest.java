package uk.co.calvanex.system.common;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import uk.co.calvanex.system.servlet.GeneralServletQueue;

/**
 * The MDP route, as pcms/transaction-mdp.xml sets it up (ActiveMQ broker on loopback, Spring's
 * listener container, TransactionMDP): the till's sale goes to GeneralServletQueue, which puts it
 * on the broker's queue "transactions"; TransactionMDP posts it.
 */
public class TransactionMDPTest {
	private static TransactionRouteFixture fixture;
	private static ClassPathXmlApplicationContext mdp;

	@BeforeClass
	public static void start() throws Exception {
		String broker = "tcp://127.0.0.1:" + TransactionRouteFixture.freePort();
		System.setProperty("transactionBroker", broker);
		System.setProperty("maxDeadLetterSerializationRetryCount", "1");
		System.setProperty("namingFactory", "org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		System.setProperty("namingURL", broker);
		System.setProperty("factory", "QueueConnectionFactory");
		System.setProperty("queueName", "dynamicQueues/transactions");
		fixture = new TransactionRouteFixture();
		fixture.start(GeneralServletQueue.class);
		mdp = new ClassPathXmlApplicationContext("pcms/transaction-mdp.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		mdp.close();
		fixture.stop();
	}

	@Test
	public void saleReachesDatabaseAndPoisonReachesDeadLetters() throws Exception {
		fixture.tillPosts("34.56", 4);
		fixture.waitForMaxValue("34.56");

		// Inserting department 1 again can never succeed.
		fixture.tillPosts("1.00", 3);
		assertTrue(fixture.waitForDeadLetters()[0].getName().startsWith("TXN"));
	}
}

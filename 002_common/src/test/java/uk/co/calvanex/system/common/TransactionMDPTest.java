/*
 * A free loopback port becomes the broker URL, which both the sending side's naming settings and
 * the Spring context read from system properties. The context is built after the fixture starts
 * and closed before it stops. The first test sends a good sale, then an insert that must fail, and
 * waits for a dead-letter file. The second test calls a TransactionMDP subclass directly with
 * proxy Message and Session objects, on its own thread. It checks that with a retry limit of zero
 * a failing message is rolled back once and onMessage returns.
 */
package uk.co.calvanex.system.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.jms.Message;
import javax.jms.Session;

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
		// Built only after fixture.start, so every system property the fixture sets there, such as
		// the dead-letter directory and database name, already exists.
		mdp = new ClassPathXmlApplicationContext("pcms/transaction-mdp.xml");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Closed first, so the listener stops before the database and servlet host go away.
		mdp.close();
		fixture.stop();
	}

	@Test
	public void saleReachesDatabaseAndPoisonReachesDeadLetters() throws Exception {
		fixture.tillPosts("34.56", 4);
		fixture.waitForMaxValue("34.56");

		// Inserting department 1 again can never succeed.
		fixture.tillPosts("1.00", 3);
		// Action 3 inserts department 1, which already exists; waitForDeadLetters polls for up to
		// about 30 s.
		assertTrue(fixture.waitForDeadLetters()[0].getName().startsWith("TXN"));
	}

	@Test
	public void withNoRetryLimitAFailingMessageIsRolledBackOnceAndHandedBack() throws Exception {
		TransactionMDP listener = new TransactionMDP() {
			// A fixed object, so the proxy message needs no body.
			protected Object extractObjectFromMessage(Message msg) {
				return "sale";
			}

			public void processMessage(Object messageObject) throws Exception {
				throw new Exception("cannot be posted");
			}
		};
		listener.setMaxDeadLetterSerializationRetryCount(0);
		// Answers "ID:1" for the message ID and null for every other method.
		Message msg = (Message) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Message.class },
			(proxy, method, args) -> method.getName().equals("getJMSMessageID") ? "ID:1" : null);
		AtomicInteger rollbacks = new AtomicInteger();
		// Counts rollback calls; every other Session method returns null.
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Session.class },
			(proxy, method, args) -> {
				if (method.getName().equals("rollback"))
					rollbacks.incrementAndGet();
				return null;
			});
		// On its own daemon thread, so a listener that keeps retrying costs only the 5 s join and
		// cannot keep the JVM alive; its exceptions are ignored because only its ending and the
		// rollback count are checked.
		Thread onMessage = new Thread(() -> {
			try {
				listener.onMessage(msg, session);
			} catch (Exception e) {
			}
		});
		onMessage.setDaemon(true);
		onMessage.start();
		onMessage.join(5000);
		// Read before the interrupt, so it reflects the state at the timeout.
		boolean retrying = onMessage.isAlive();
		onMessage.interrupt();
		assertFalse("onMessage still retrying", retrying);
		assertEquals(1, rollbacks.get());
	}
}

package uk.co.calvanex.system.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.servlet.GeneralServletQueue;

/**
 * The MDB route in the embedded EJB container (OpenEJB, META-INF/ejb-jar.xml), whose resource
 * adapter runs the ActiveMQ broker: the till's sale goes to GeneralServletQueue, which looks the
 * queue up in the container's naming; TransactionMDB hands it to TransactionEJB, which posts it.
 */
public class TransactionMDBTest {
	private static TransactionRouteFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.LocalInitialContextFactory");
		System.setProperty("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
		System.setProperty("namingFactory", "");
		System.setProperty("queueName", "openejb:Resource/transactions");
		System.setProperty("factory", "openejb:Resource/jms/Factory_TTL");
		fixture = new TransactionRouteFixture();
		fixture.start(GeneralServletQueue.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void saleReachesDatabaseAndPoisonReachesInterventionQueue() throws Exception {
		fixture.tillPosts("12.34", 4);
		fixture.waitForMaxValue("12.34");

		// Inserting department 1 again can never succeed: after its retries, TransactionEJB puts
		// the message on the intervention queue.
		fixture.tillPosts("1.00", 3);
		Queue queue = (Queue) new InitialContext().lookup("openejb:Resource/jms/EXCEPTION0");
		QueueConnection c = new ActiveMQConnectionFactory("vm://localhost?create=false").createQueueConnection();
		try {
			c.start();
			QueueReceiver receiver = c.createQueueSession(false, Session.AUTO_ACKNOWLEDGE).createReceiver(queue);
			MapMessage m = (MapMessage) receiver.receive(30000);
			assertNotNull(m);
			assertTrue(m.getString("processError"), m.getString("processError").contains("unique constraint"));
			// Once there, the transaction is done with: it is not tried again.
			assertNull(receiver.receive(3000));
		} finally {
			c.close();
		}
	}
}

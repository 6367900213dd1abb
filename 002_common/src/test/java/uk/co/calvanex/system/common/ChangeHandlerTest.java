/*
 * Builds an in-process broker whose TCP connector sits on a free loopback port, publishes its URL
 * and queue through system properties, starts the fixture's database and servlet host, and
 * requests the queue reader's control page. The test then registers a fresh instance, adds a
 * poster with the same broker and queue to that instance's service manager, posts one department
 * record and commits. Finally it polls the database until department 1 holds the posted max value.
 */
package uk.co.calvanex.system.common;

import org.apache.activemq.jndi.ActiveMQInitialContextFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.codegen2.test.server.DepartmentData;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.servlet.GeneralServletQueue;
import uk.co.calvanex.system.servlet.QueueReaderControlServlet;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Change requests: ChangeHandler hands changed records to the page's ChangeRequestPoster, which
 * puts them on the queue "changeRequestQueue" (ActiveMQ broker in this process) when committed; a
 * TransactionQueueReader on that queue posts them through the transaction processor.
 */
public class ChangeHandlerTest {
	private static TransactionRouteFixture fixture;
	private static String broker;

	@BeforeClass
	public static void start() throws Exception {
		// The nested broker:(...) URI makes ActiveMQ's vm transport start an embedded broker on
		// first connection, keeping messages in memory and without JMX.
		broker = "vm:(broker:(tcp://127.0.0.1:" + TransactionRouteFixture.freePort() + ")?persistent=false&useJmx=false)";
		System.setProperty("namingFactory", ActiveMQInitialContextFactory.class.getName());
		System.setProperty("namingURL", broker);
		System.setProperty("factoryName", "QueueConnectionFactory");
		// These values match the poster's settings below, so both sides resolve the same queue;
		// ActiveMQ's naming creates a dynamicQueues/ entry when it is looked up.
		System.setProperty("queueName", "dynamicQueues/changeRequestQueue");
		fixture = new TransactionRouteFixture();
		fixture.start(GeneralServletQueue.class);
		// get throws unless the page answers 200.
		fixture.get("/servlet/" + QueueReaderControlServlet.class.getName());
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void committedChangeReachesDatabase() throws Exception {
		IInstanceComponent instance = Instance.createNewInstance();
		InstanceThread.registerInstance(instance);
		ChangeRequestPoster poster = new ChangeRequestPoster();
		poster.setName("ChangeRequestPoster");
		poster.setNamingFactory(ActiveMQInitialContextFactory.class.getName());
		poster.setNamingURL(broker);
		poster.setFactoryName("QueueConnectionFactory");
		poster.setQueueName("dynamicQueues/changeRequestQueue");
		ServiceManagerFactory.findServiceManager(instance).addServiceObject(poster);

		ChangeHandler handler = new ChangeHandler();
		// Max value 56.78 for department 1 with action 4, which posts rather than inserts.
		handler.post(new IFlattened[] { new DepartmentData(new ScaledNumber("56.78"), null, "Grocery", null, 1, 1, 4, null) }, "store");
		handler.commit();
		// Polls every 100 ms, 300 times (about 30 s), then fails.
		fixture.waitForMaxValue("56.78");
	}
}

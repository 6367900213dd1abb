package uk.co.calvanex.system.common;

import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.servlet.GeneralServletQueueToy;
import uk.co.calvanex.system.servlet.PublishQueueReaderControlServlet;
import uk.co.calvanex.util.tcpip.JNDIServer;

/**
 * The in-process queue route: the till's sale goes to GeneralServletQueueToy, which binds the
 * project's own queue (util.tcpip.jms) in the in-memory naming (util.tcpip.JNDIServer) and puts
 * the sale on it; the PublishQueueReader that PublishQueueReaderControlServlet starts listens on
 * it and its transaction processor posts the sale.
 */
public class PublishQueueReaderTest {
	private static TransactionRouteFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, JNDIServer.class.getName());
		System.setProperty("namingFactory", "");
		fixture = new TransactionRouteFixture();
		fixture.start(GeneralServletQueueToy.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
	}

	@Test
	public void saleWaitingOnQueueReachesDatabaseOnceReaderStarts() throws Exception {
		fixture.tillPosts("45.67", 4);
		fixture.get("/servlet/" + PublishQueueReaderControlServlet.class.getName());
		fixture.waitForMaxValue("45.67");
	}
}

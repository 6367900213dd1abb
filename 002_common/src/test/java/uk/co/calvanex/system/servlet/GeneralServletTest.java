package uk.co.calvanex.system.servlet;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.naming.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.common.TransactionRouteFixture;

/**
 * The EJB session route: the till's sale goes to GeneralServlet, which looks the session bean
 * "General" up in the embedded EJB container (OpenEJB, META-INF/ejb-jar.xml); GeneralSession
 * loads the server page and posts the sale through its LookupServiceSkel.
 */
public class GeneralServletTest {
	private static TransactionRouteFixture fixture;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.client.LocalInitialContextFactory");
		System.setProperty("Default JMS Resource Adapter.BrokerXmlConfig", "broker:(vm://localhost)?useJmx=false&persistent=false");
		fixture = new TransactionRouteFixture();
		fixture.start(GeneralServlet.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		fixture.stop();
		// The servlet's log, in the working directory.
		new File("GeneralServlet.log").delete();
	}

	@Test
	public void saleReachesDatabase() throws Exception {
		fixture.tillPosts("23.45", 4);
		assertEquals("23.45", fixture.maxValue());
	}
}

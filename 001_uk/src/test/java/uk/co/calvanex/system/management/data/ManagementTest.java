/*
 * Starts the configuration's JMX servlet and HTML adaptor in this JVM and checks a server
 * component from the shipped management.xml against them. The component reports two states: online
 * while the servlet answers HTTP, and OK while the adaptor MBean's StateString is ONLINE. The test
 * waits for both to be true, then stops the adaptor through the platform's MBean server. It then
 * waits until the component reports a problem while it is still online.
 */
package uk.co.calvanex.system.management.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.net.Socket;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Assume;
import org.junit.Test;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.management.iface.IComponent;

/**
 * The shipped management.xml checks a component over HTTP: here the JMX servlet and HTML adaptor
 * that the configuration starts in this JVM, as they start in the store server.
 */
public class ManagementTest {
	@Test
	public void aServerIsOkWhileItsAdaptorServesAndNeedsAttentionOnceItStops() throws Exception {
		Assume.assumeFalse("the JMX servlet's HTTP server is an applet", GraphicsEnvironment.isHeadless());
		// The servlet port is fixed before the configuration loads, because management.xml is
		// looked up by a URL that includes this port.
		int port = StoreServerFixture.freePort();
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", Integer.toString(port));
		// Loading the configuration starts the JMX servlet and the adaptor in this JVM.
		ConfigManagerFactory.findConfigManager(null);
		// The servlet starts asynchronously, so the test waits until a connection to its port
		// succeeds.
		StoreServerFixture.waitFor("the JMX servlet", () -> new Socket("localhost", port).close());

		IComponent server = new Management("management.xml").findComponent("http://localhost:" + port + "/servlet/jmx");
		// This polls for up to ten seconds (100 polls of 100 ms) for the component's first
		// successful check.
		for (int i = 0; i < 100 && !server.isOnline(); i++)
			Thread.sleep(100);
		assertTrue(server.isOnline());
		assertTrue(server.isOK());
		assertEquals("ONLINE", server.bean("HtmlAdaptorServer", null, null).attribute("StateString").getText());

		MBeanServer beans = MBeanServerFactory.findMBeanServer(null).get(0);
		// The adaptor is found by its JMX domain, and the first match is used.
		ObjectName adaptor = beans.queryNames(new ObjectName("HtmlAdaptorServer:*"), null).iterator().next();
		beans.invoke(adaptor, "stop", new Object[0], new String[0]);
		for (int i = 0; i < 100 && server.isOK(); i++)
			Thread.sleep(100);
		// The servlet still answers after the adaptor stops, so the component stays online but is
		// no longer OK.
		assertFalse(server.isOK());
		assertTrue(server.isOnline());
	}
}

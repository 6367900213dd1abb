/*
 * Starts the JMX XML servlet on a free port by creating the configuration manager. It then uses
 * RemoteDeviceSupport to fetch the bean list, find a bean whose name starts with ConfigManager,
 * and fetch that bean's attributes. Its jmxXmlPort attribute must hold the port the test chose.
 * Without a display, the test is skipped rather than failed.
 */
package uk.co.calvanex.system.engine.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.net.Socket;
import java.net.URLEncoder;

import org.junit.Assume;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;

public class RemoteDeviceSupportTest {
	@Test
	public void fetchesTheBeanListAndABeansAttributesFromTheJmxServlet() throws Exception {
		Assume.assumeFalse("the JMX servlet's HTTP server is an applet", GraphicsEnvironment.isHeadless());
		int port = StoreServerFixture.freePort();
		System.setProperty("jmx.port", "0");
		// Both port properties are set before findConfigManager runs, since that call is what
		// starts the servlet.
		System.setProperty("beanstore.client.jmxXmlPort", Integer.toString(port));
		// The configuration starts the JMX manager, whose servlet serves the managed beans.
		ConfigManagerFactory.findConfigManager(null);
		String address = "http://localhost:" + port + "/servlet/jmx";
		// The servlet's HTTP server listens from a thread of its own.
		StoreServerFixture.waitFor("the JMX servlet", () -> new Socket("localhost", port).close());
		RemoteDeviceSupport remote = new RemoteDeviceSupport();
		remote.setAssumeConcatenatedDeviceAddress(true);

		String configBean = null;
		NodeList objects = remote.fetchJmxBeanList(address).getElementsByTagName("object");
		for (int i = 0; i < objects.getLength(); i++) {
			String name = ((Element) objects.item(i)).getAttribute("name");
			// If several names start with ConfigManager, the last one found is kept.
			if (name.startsWith("ConfigManager"))
				configBean = name;
		}
		assertNotNull(configBean);

		// The bean name is URL-encoded because it is placed into the request URL.
		Document data = remote.fetchJmxBeanData(address, URLEncoder.encode(configBean, "UTF-8"));
		String value = null;
		NodeList attributes = data.getElementsByTagName("attribute");
		for (int i = 0; i < attributes.getLength(); i++) {
			Element a = (Element) attributes.item(i);
			if (a.getAttribute("name").equals("com.cytelin.client.jmxXmlPort"))
				value = a.getTextContent();
		}
		// The attribute arrives as text, so the port is compared as a string. A missing attribute
		// leaves value null and fails here.
		assertEquals(Integer.toString(port), value);
	}
}

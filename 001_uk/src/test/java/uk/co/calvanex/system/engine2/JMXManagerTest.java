/*
 * Starts the JMX HTML adaptor on a free port by creating the configuration manager, and finds the
 * ConfigManager bean in the first MBean server. It then fetches that bean's page from the adaptor
 * and checks that jmxXmlPort shows the value 0. The fetch is retried because the adaptor's port
 * may not be accepting connections yet.
 */
package uk.co.calvanex.system.engine2;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;

public class JMXManagerTest {
	@Test
	public void theHtmlAdaptorShowsAManagedBeansAttributesOnItsPort() throws Exception {
		int port = StoreServerFixture.freePort();
		System.setProperty("jmx.port", Integer.toString(port));
		System.setProperty("beanstore.client.jmxXmlPort", "0");
		// The configuration registers itself with the JMX manager, which starts the adaptor.
		ConfigManagerFactory.findConfigManager(null);

		// Takes the first MBean server found, where the configuration manager's bean is looked
		// for.
		MBeanServer beans = MBeanServerFactory.findMBeanServer(null).get(0);
		ObjectName config = null;
		for (Object name : beans.queryNames(null, null))
			if (((ObjectName) name).getDomain().startsWith("ConfigManager"))
				config = (ObjectName) name;
		String page = null;
		// Up to 50 tries 100 ms apart, about five seconds, while connecting to the adaptor throws
		// IOException.
		for (int i = 0; i < 50 && page == null; i++) {
			try {
				page = get("http://localhost:" + port + "/ViewObjectRes//" + URLEncoder.encode(config.toString(), "UTF-8"));
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		// The (?s) flag lets the pattern span lines, and the lazy gap ties VALUE to the first one
		// after the attribute name. The page itself is the failure message.
		assertTrue(page, page.matches("(?s).*<B>com.cytelin.client.jmxXmlPort</B>.*?VALUE=\"0\".*"));
	}

	private static String get(String address) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		InputStream in = connection.getInputStream();
		try {
			// ISO-8859-1 maps each byte to one char, so the page is read without failing on any
			// byte value.
			return new String(in.readAllBytes(), "ISO-8859-1");
		} finally {
			in.close();
		}
	}
}

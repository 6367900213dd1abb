package uk.co.calvanex.system.engine.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;

/**
 * Fetches management data from the JMX servlet (engine2.JMXServlet) of a till or server, as XML
 * documents: the list of its managed beans, and the attributes of one bean.
 * <p>
 * A device is named either by the servlet's whole address, e.g.
 * "http://host:9876/servlet/jmx" (a concatenated device address), or by its host name alone, in
 * which case the address is made from the configured beanstore.client.jmxXmlPort (default 9876).
 */
public class RemoteDeviceSupport extends RemoteSupport
  {
  private boolean assumeConcatenatedDeviceAddress;

  /**
  Set whether device names are whole servlet addresses rather than host names.
  */
  public void setAssumeConcatenatedDeviceAddress(boolean value)
    {
    assumeConcatenatedDeviceAddress = value;
    }

  /**
  Fetch the list of managed beans: &lt;xml&gt;&lt;objects&gt;&lt;object name=...&gt;.
  */
  public Document fetchJmxBeanList(String device)
    throws Exception
    {
    return fetch(getAddress(device));
    }

  /**
  Fetch the attributes of one managed bean, whose name the caller has already URL-encoded:
  &lt;xml&gt;&lt;object&gt;&lt;attributes&gt;&lt;attribute name=...&gt;.
  */
  public Document fetchJmxBeanData(String device, String encodedBeanName)
    throws Exception
    {
    return fetch(getAddress(device) + "?bean=" + encodedBeanName);
    }

  private String getAddress(String device)
    {
    if (assumeConcatenatedDeviceAddress)
      return device;
    int port = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance())
      .getInteger("beanstore.client.jmxXmlPort", 9876);
    return "http://" + device + ":" + port + "/servlet/jmx";
    }

  private Document fetch(String address)
    throws Exception
    {
    URLConnection conn = createURLWithTimeout(address).openConnection();
    conn.connect();
    proxyCheck(conn);
    if (conn instanceof HttpURLConnection
    &&  ((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK)
      throw new IOException(address + ": " + ((HttpURLConnection) conn).getResponseMessage());
    InputStream in = conn.getInputStream();
    try
      {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      factory.setXIncludeAware(false);
      return factory.newDocumentBuilder().parse(in);
      }
    finally
      {
      in.close();
      }
    }
  }

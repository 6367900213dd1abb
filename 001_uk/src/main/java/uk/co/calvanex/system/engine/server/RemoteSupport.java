package uk.co.calvanex.system.engine.server;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.http.HttpTimeoutHandler;
import uk.co.calvanex.system.iface2.IConfigManager;

/**
Creates URLs with a configured timeout, using a timeout handler
on JDKs before 1.4 and the default socket timeouts otherwise.
<p>
Also checks that HTTP connections go through the proxy when
one is configured.
*/
public class RemoteSupport
  {
  // timeout
  private static IConfigManager.IntegerConfig httpTimeout;

  // proxy
  private static boolean shouldUseProxy;

  // jdk version
  private static boolean jdk14;

  static
    {
    // only need to do this once
    IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
    // Seconds, default 60. The socket properties below are set once at class load; later changes
    // to .value reach only the handler path and getHttpTimeout.
    httpTimeout = config.getDynamicInteger("beanstore.server.servletTimeout", 60);
    // Any version not starting with 1.1, 1.2 or 1.3 is treated as 1.4 or later.
    String s = System.getProperty("java.version");
    if (!s.startsWith("1.1")
    &&  !s.startsWith("1.2")
    &&  !s.startsWith("1.3"))
      {
      // jdk14 or later has timeout
      jdk14 = true;
      // Zero leaves the JDK's own default connect and read timeouts in place.
      if (httpTimeout.value != 0)
        {
        // Seconds to milliseconds as a string, e.g. 60 becomes "60000".
        s = Integer.toString(httpTimeout.value * 1000);
        System.getProperties().put("sun.net.client.defaultConnectTimeout", s);
        System.getProperties().put("sun.net.client.defaultReadTimeout", s);
        }
      }

    // proxy check
    shouldUseProxy = System.getProperty("http.proxyHost")!=null;
    }

  /**
  Create a HTTP url object that will timeout after a pre-configured period of inactivity.
  */
  public static URL createURLWithTimeout(String address)
    throws MalformedURLException
    {
    // use default timeout
    return createURLWithTimeout(address, httpTimeout.value);
    }

  /**
  Create a HTTP url object that will timeout after a specified period of inactivity.
  */
  public static URL createURLWithTimeout(String address, int timeout)
    throws MalformedURLException
    {
    // create url with timeout
    if (!jdk14
    &&  address.startsWith("http:"))
      {
      // use handler
      return new URL(null, address, new HttpTimeoutHandler(timeout*1000));
      }
    else
      {
      // normal url
      return new URL(address);
      }
    }

  /**
  Get the http timeout configured value in milliseconds.
  */
  public static long getHttpTimeout()
    {
    // Seconds to milliseconds, e.g. 60 gives 60000.
    return httpTimeout.value * 1000;
    }

  /**
  Throw an exception if the http connection is connected directly when a proxy is required.
  */
  public static void proxyCheck(URLConnection conn)
    throws IOException
    {
    // check whether to bother
    if (shouldUseProxy
    &&  conn instanceof HttpURLConnection)
      {
      // check proxy
      if (!((HttpURLConnection) conn).usingProxy())
        {
        // force a new connection
        ((HttpURLConnection) conn).disconnect();
        throw new IOException("Proxy down");
        }
      }
    }
  }

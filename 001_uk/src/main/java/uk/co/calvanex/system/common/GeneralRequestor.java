/*
 * Sends serialized GeneralRequest objects over HTTP POST to one of a comma-separated list of
 * servers and returns the deserialized GeneralResponse, failing over between servers. Everything
 * is static and shared by all callers: a keepalive client per server string tracks liveness, and a
 * pool of send/receive connectors is keyed by URL. process picks a random live server and calls
 * processImpl, which writes the request (optionally gzipped), reads the reply and turns
 * server-side errors into exceptions. NetworkException failures are retried on the next server
 * until both a retry count and a total failover time are exceeded. initialize must have run first;
 * the static block ensures it at class load.
 */
package uk.co.calvanex.system.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import uk.co.calvanex.system.engine.server.HttpKeepaliveClient;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.engine.server.RemoteSupport;
import uk.co.calvanex.system.error.DatabaseOfflineException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.ServerNotAliveException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.HttpSendReceive;

/***************************************************************************
 * A simple interface to interrogate the distributed Server.
 *
 ***************************************************************************/

public class GeneralRequestor extends RemoteSupport
	{

	// parameters
	private static IConfigManager config;
	private static IConfigManager.StringConfig httpServer;
	private static IConfigManager.StringConfig defaultServletName;

	private static IConfigManager.IntegerConfig minimumRetryInterval;
	private static IConfigManager.IntegerConfig totalFailoverTime;
	private static IConfigManager.BooleanConfig multipleServers;

	/**
	 * Keepalive clients keyed by the server string as it appears in the configured list; entries
	 * are created on demand and never removed.
	 */
	private static Hashtable keepalives = new Hashtable();
	/**
	 * A connector is taken out of this table while in use and put back after the reply is read, so
	 * each one serves only one call at a time.
	 */
	private static Hashtable sendReceiveHash = new Hashtable(); // s/r per server URL
	private static ILogHandler log = null;
	private static boolean initialized = false;
	private static Random random = new Random();
	/**
	 * Set as a side effect of every findKeepalive call, so it names the server most recently
	 * looked up, not necessarily the one that answered.
	 */
	private static HttpKeepaliveClient currentKeepalive;
	private static String currentServerName;
	private static String lastServerList;
	/**
	 * Rebuilt from httpServer.value whenever that string differs by reference from lastServerList.
	 */
	private static String[] servers;
	private static Object lock = new Object();
	/**
	 * Maps the calling instance to a one-shot timeout; created in initialize and consumed by
	 * processImpl.
	 */
	protected static Hashtable timeoutOnce = null;
	/**
	 * Read once when the class loads; the client and server must agree on it, since it decides
	 * whether both streams are gzipped.
	 */
	protected static boolean zip = NetworkConfig.getBoolean("beanstore.client.zipServerCalls");

	static
		{
		// make sure the parameters are initialized before doing anything
		initialize();
		}

/**************************************************************************
 * Set the timeout for the next server request to be only for the client
 * calling thread.
 */
	public static void setTimeoutOnce(int timeout)
		{
		// Without a current instance the timeout is not recorded, so the next request uses the
		// default.
		IInstanceComponent currentInstance = InstanceThread.currentInstance();
		if (currentInstance != null)
			timeoutOnce.put(currentInstance, new Integer(timeout));
		}

/***************************************************************************
 * Whether the current server is alive; true if none has been contacted yet.
 */
	public static boolean isServerAlive()
		{
		// Reflects only the server last passed to findKeepalive, including the eager loads done
		// when the list is rebuilt.
		return (currentKeepalive == null) ? true : currentKeepalive.isServerAlive();
		}

/**************************************************************************
 * Host name of the server last contacted.
 */
	public static String getServerName()
		{
		return currentServerName;
		}

/***************************************************************************
 * Process a request by sending it to the various servers we know about.
 */
	public static GeneralResponse process(GeneralRequest pRequest)
		throws VException
		{
		initialize(); // include in case of revived server
		if (log.isLogTraceEnabled())
			log.logTrace("GeneralRequestor.process request=" + pRequest, null);
		NetworkException nx = null;
		// The unsynchronised reference check avoids locking on every call; the test is repeated
		// under the lock so that only one thread rebuilds the array.
		if (lastServerList != httpServer.value)
			synchronized (lock)
				{ // test again in sync
				if (lastServerList != httpServer.value)
					{
					StringTokenizer tok = new StringTokenizer(httpServer.value, ",");
					servers = new String[tok.countTokens()];
					for (int i = 0; tok.hasMoreTokens(); i++)
						{
						servers[i] = tok.nextToken();
						findKeepalive(servers[i]); // eager load
						}
					lastServerList = httpServer.value;
					}
				}
		boolean checkAlive = pRequest.servlet != null;
		// nextInt can be negative, and Java's % keeps the sign, e.g. -7 % 3 is -1, which the next
		// step turns into 2.
		int index = random.nextInt() % servers.length;
		if (index < 0)
			index += servers.length;
		// start from the first server that is alive, if any
		for (int i = 0;
			(i < servers.length) && !findKeepalive(servers[index]).isServerAlive();
			index = (index + 1) % servers.length, i++)
			;
		// A single server still gets two attempts; with three servers each is tried once before
		// the time limit is checked.
		int retries = servers.length > 1 ? servers.length : 2;
		int count = 0;
		long totalTime = System.currentTimeMillis();
		while (true)
			{
			long timeForThisRetry = System.currentTimeMillis();
			try
				{
				// Only NetworkException leads to a retry; any other exception from processImpl
				// propagates to the caller at once.
				return processImpl(pRequest, servers[index]);
				}
			catch (NetworkException e)
				{
				nx = e;
				// A KeepaliveException means the server was already marked dead, so only fresh
				// connect or lookup failures change its state before moving to the next server.
				if (servers.length > 1)
					{
					// only set non-alive if it's a connect or lookup exception
					if (!(e instanceof KeepaliveException))
						findKeepalive(servers[index]).setServerAlive(false);

					index = (index + 1) % servers.length;
					}
				}
			// retry until totalFailoverTime has passed
			if ((++count >= retries)
				&& (System.currentTimeMillis() - totalTime > totalFailoverTime.value))
				{
				// Both the attempt count and totalFailoverTime must be exceeded, so a fast failure
				// keeps retrying until the time limit is reached. A lone server is only marked
				// dead here, after all its retries, so later calls see it as down.
				if (servers.length == 1 && !(nx instanceof KeepaliveException))
					findKeepalive(servers[0]).setServerAlive(false);
				throw nx;
				}
			try
				{
				// Sleeps only for what remains of the interval since this attempt began; e.g.
				// interval 30000 ms and an attempt of 5000 ms gives a 25000 ms sleep, and none if
				// the attempt took longer.
				timeForThisRetry += minimumRetryInterval.value - System.currentTimeMillis();
				if (timeForThisRetry > 0)
					Thread.sleep(timeForThisRetry);
				}
			catch (InterruptedException e2)
				{
				// Restores the interrupt flag so callers higher up can still see it, then gives up
				// with the last network failure.
				Thread.currentThread().interrupt();
				throw nx;
				}
			}
		}

/***************************************************************************
 * Process a request by sending it to one server.
 */
	public static GeneralResponse process(GeneralRequest pRequest, String server)
		throws VException
		{
		// processImpl calls findKeepalive, which overwrites currentKeepalive; saving and restoring
		// it keeps isServerAlive reporting on the failover servers rather than on this one-off
		// target.
		HttpKeepaliveClient saveKeepalive = currentKeepalive;

		initialize(); // include in case of revived server
		GeneralResponse response = processImpl(pRequest, server);
		// Not restored if processImpl throws.
		currentKeepalive = saveKeepalive;
		return response;
		}

/***************************************************************************
 * Do the work to send/receive from one server with one request.
 */
	private static GeneralResponse processImpl(GeneralRequest pRequest, String server)
		throws VException
		{
		try
			{
			HttpKeepaliveClient keepalive = findKeepalive(server);
			// Skips the network entirely for a server already known to be down; the distinct
			// exception type tells process not to mark it dead again.
			if (!keepalive.isServerAlive())
				throw new KeepaliveException();
			URL url = getServerURL(server, pRequest.servlet);
			currentServerName = url.getHost();
			HttpSendReceive sr = findServerConnector(url);
			Integer timeout = null;
			IInstanceComponent currentInstance = InstanceThread.currentInstance();
			if (currentInstance != null)
				timeout = (Integer)timeoutOnce.remove(currentInstance);
			try
				{
				// The one-shot value is multiplied by 1000 before being passed to send, while the
				// default from getHttpTimeout is passed unchanged.
				OutputStream os =
					(timeout == null) ?
						sr.send((int)getHttpTimeout()) : sr.send(timeout.intValue() * 1000);
				try
					{
					ObjectOutputStream oos =
						new ObjectOutputStream(zip ? new GZIPOutputStream(os) : os);
					oos.writeObject(pRequest);
					// Closing the object stream first finishes the gzip trailer when zip is on;
					// the finally then closes the underlying stream even if serialisation fails.
					oos.close();
					}
				finally
					{
					os.close();
					}
				}
			catch (IOException e)
				{
				// A connector that failed while sending is closed and not returned to the pool;
				// the IOException becomes ServerNotAliveException below.
				sr.close();
				throw e;
				}
			GeneralResponse response;
			try
				{
				InputStream is = sr.receive();
				Object result;
				try
					{
					ObjectInputStream ois = new ObjectInputStream(zip ? new GZIPInputStream(is) : is);
					// Limits which classes may be deserialized from the server reply to those
					// SerialFilter.NETWORK accepts.
					ois.setObjectInputFilter(SerialFilter.NETWORK);
					result = ois.readObject();
					if (result instanceof VException)
						{
						if (log.isLogTraceEnabled())
							log.logTrace("GeneralRequestor.process response=" + result, null);

						// A database-offline detail is reported as ServerNotAliveException so that
						// process fails over to another server instead of returning the error.
						if (((VException)result).getDetail() != null
							&& ((VException)result).getDetail()
								instanceof DatabaseOfflineException)
							{
							if (log.isLogTraceEnabled())
								log.logTrace("GeneralRequestor.process ServerNotAlive response="
									+ result, null);
							throw new ServerNotAliveException();
							}
						// Any other VException sent by the server is rethrown as it arrived.
						throw(VException)result;
						}
					else if (result instanceof Throwable) // really bad exception at server
						{
						if (log.isLogTraceEnabled())
							log.logTrace("GeneralRequestor.process response=" + result, null);
						throw new ServerException((Throwable)result);
						}
					// success, report server is still alive
					if (log.isLogTraceEnabled())
						log.logTrace("GeneralRequestor.process response=" + result, null);
					// Only a successful, non-exception reply marks the server alive again.
					keepalive.setServerAlive(true);
					response = (GeneralResponse)result;
					}
				finally
					{
					is.close();
					}
				}
			finally
				{
				sr.close();
				// Runs even when reading failed, so the connector returns to the pool under its
				// URL after being closed.
				sendReceiveHash.put(url, sr); // put back for reuse
				}
			return response;
			}
		catch (IOException e)
			{
			// Any I/O failure while connecting, sending or receiving is treated as the server
			// being unreachable, which makes process fail over.
			throw new ServerNotAliveException();
			}
		catch (ClassNotFoundException e)
			{
			throw new NetworkException(e);
			}
		}

/***************************************************************************
 * Find or create a sender/receiver for the URL.
 */
	private static HttpSendReceive findServerConnector(URL url)
		throws IOException
		{
		// remove, not get, so two threads never share one connector; a new one is built when the
		// pool for that URL is empty.
		HttpSendReceive sr = (HttpSendReceive)sendReceiveHash.remove(url);
		if (sr == null)
			{
			sr = new HttpSendReceive(url.toString());
			sr.setDefaultTimeout((int)getHttpTimeout());
			sr.addHeader(
				"Content-type", zip ? "application/x-gzip" : "application/octet-stream");
			sr.setPost(true);
			}
		return sr;
		}

/****************************************************************************
 * Find or create an http keepalive client for this server.
 */
	private static HttpKeepaliveClient findKeepalive(String server)
		{
		HttpKeepaliveClient keepalive = (HttpKeepaliveClient)keepalives.get(server);
		if (keepalive == null)
			{
			// The keepalive URL uses the default servlet name, because the logical name is null.
			keepalive = HttpKeepaliveClient.factory(getServerURL(server, null));
			keepalives.put(server, keepalive);
			}
		// The assignment to currentKeepalive is deliberate; isServerAlive and process(request,
		// server) rely on it.
		return currentKeepalive = keepalive;
		}

/****************************************************************************
 * turn server and logical name into an absolute URL.
 */
	private static URL getServerURL(String host, String logicalName)
		{
		try
			{
			IConfigManager.StringConfig suffix;
			// E.g. logical name "Report" reads config key "ReportServletName" and falls back to
			// the default servlet name when it is unset.
			if (logicalName == null)
				suffix = defaultServletName;
			else
				{
				// allows user-defined servlets to be directed using dynamic servlet names
				suffix =
					config.getDynamicString(logicalName + "ServletName",
					defaultServletName.value);
				}
			// The host entry must include scheme and port, since only "/" and the servlet name are
			// appended.
			return new URL(host + "/" + suffix.value);
			}
		catch (MalformedURLException e)
			{
			throw new FatalError(e);
			}
		}

/****************************************************************************
 * Initialize the parameters read from the config file.
 */
	private static void initialize()
		{
		// The flag is set only at the end, so concurrent first calls may each run the body.
		if (!initialized)
			{
			config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
			httpServer =
				config.getDynamicString("servletURL", "http://203.0.113.10:6667");
			defaultServletName =
				config.getDynamicString(
					"servletName", "uk.co.calvanex.system.servlet.GeneralServletNoEJB");
			log = IDebug.debug.getLogHandler(GeneralRequestor.class.getName());
			timeoutOnce = new Hashtable();
			int httpTimeout = (int)getHttpTimeout();
			// Both defaults derive from the HTTP timeout: retries are spaced at least one timeout
			// apart, and failover gives up after twice that time.
			minimumRetryInterval =
				config.getDynamicInteger("beanstore.client.minimumRetryInterval", httpTimeout);
			totalFailoverTime =
				config.getDynamicInteger("beanstore.client.totalFailoverTime", 2 * httpTimeout);
			multipleServers =
				config.getDynamicBoolean("beanstore.server.multipleServers");
			try
				{ // explicitly allow SSL connections via HttpsURLConnection
				// Any failure here, such as the class being absent, is silently ignored and leaves
				// SSL handling to the JVM defaults.
				Security.addProvider(
					(Provider)Class.forName(
						"com.sun.net.ssl.internal.ssl.Provider").newInstance());
				String p = "java.protocol.handler.pkgs";
				String s = System.getProperty(p);
				if (s == null)
					s = "";
				else
					s += "|";
				// Appends to any existing handler package list using the "|" separator the
				// property requires, rather than replacing it.
				s += "com.sun.net.ssl.internal.www.protocol";
				System.setProperty(p, s);
				}
			catch (Throwable t)
				{
				}
			// Set last so a failure earlier in the method lets the next call try again.
			initialized = true;
			}
		}

/****************************************************************************
 * Special type of exception to distinguish Keepalive problems from connect problems.
 */
	static class KeepaliveException extends ServerNotAliveException
		{
		}

	}

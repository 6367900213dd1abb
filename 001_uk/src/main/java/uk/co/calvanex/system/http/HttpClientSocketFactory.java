package uk.co.calvanex.system.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

import uk.co.calvanex.system.iface.IDebug;

/**
 * An implementation of ProtocolSocketFactory for an HTTP client.
 */
public class HttpClientSocketFactory implements ProtocolSocketFactory
{

	/**
	 * The class holds no state, so this one instance serves all callers.
	 */
	private final static	HttpClientSocketFactory	factory = new HttpClientSocketFactory();

	/**
	 * Get the socket factory.
	 *
	 * @return The socket factory.
	 */
	public static HttpClientSocketFactory getSocketFactory()
	{
                return factory;
	}

   	/**
     * Attempts to get a new socket connection to the given host, retrying once on failure.
	 *
     * @param host the host name/IP
     * @param port the port on the host
     * @param localAddress the local host name/IP to bind the socket to
     * @param localPort the port on the local machine
     * @return Socket a new socket
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws UnknownHostException if the IP address of the host cannot be determined
     */
	public Socket createSocket(
			String host, int port, InetAddress localAddress, int localPort)
		throws IOException, UnknownHostException
	{
		try
		{
			// A failed connect is retried exactly once, and an IOException from the second attempt
			// goes to the caller. UnknownHostException is an IOException, so an unresolved host is
			// also retried once.
			return new Socket(host, port, localAddress, localPort);
		}
		catch ( IOException ioe )
		{
			IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, this.getClass().getName(), "Error Opening HTTP Socket (retrying): " + ioe.getMessage() );
			return new Socket(host, port, localAddress, localPort);
		}
	}

   	/**
     * Attempts to get a new socket connection to the given host, retrying once on failure.
	 *
     * @param host the host name/IP
     * @param port the port on the host
     * @return Socket a new socket
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws UnknownHostException if the IP address of the host cannot be determined
     */
	public Socket createSocket(
			String host, int port)
		throws IOException, UnknownHostException
	{
		try
		{
			return new Socket(host, port);
		}
		catch ( IOException ioe )
		{
			IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, this.getClass().getName(), "Error Opening HTTP Socket (retrying): " + ioe.getMessage() );
			return new Socket(host, port);
		}
	}

   	/**
     * Attempts to get a new socket connection to the given host, retrying once on failure. The
     * connection parameters are not used.
	 *
     * @param host the host name/IP
     * @param port the port on the host
     * @param localAddress the local host name/IP to bind the socket to
     * @param localPort the port on the local machine
     * @param params the HTTP connection parameters
     * @return Socket a new socket
     * @throws IOException if an I/O error occurs while creating the socket
     * @throws UnknownHostException if the IP address of the host cannot be determined
     */
	public Socket createSocket(
			String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params)
		throws IOException, UnknownHostException
	{
		return createSocket(host, port, localAddress, localPort);
	}

	/**
	 * Every instance of exactly this class is equal, but subclass instances are not. hashCode uses
	 * the class hash, so equal objects always hash alike. HttpClient compares protocols through
	 * their socket factories.
	 */
	public boolean equals(Object obj)
	{
		return ((obj != null) && obj.getClass().equals(HttpClientSocketFactory.class));
	}

	/**
	 *
	 * @return a hash code based on the HttpClientSocketFactory class.
	 */
	public int hashCode()
	{
		return HttpClientSocketFactory.class.hashCode();
	}

}

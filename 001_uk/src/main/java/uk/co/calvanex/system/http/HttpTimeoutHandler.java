package uk.co.calvanex.system.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

//**************************************************************************
//**************************************************************************
/**
 * URL stream handler whose connections give up connecting or reading after the timeout, in
 * milliseconds, given when it is made. The connection itself is the JVM's own for the URL's
 * protocol.
 */
public class HttpTimeoutHandler extends URLStreamHandler {

	//**************************************************************************
	int timeout;

	public HttpTimeoutHandler(int value) {

		timeout = value;

	} // HttpTimeoutHandler

	//**************************************************************************

	protected URLConnection openConnection(URL u) throws IOException {

		URLConnection connection = new URL(u.toExternalForm()).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		return connection;

	} // openConnection

} // HttpTimeoutHandler

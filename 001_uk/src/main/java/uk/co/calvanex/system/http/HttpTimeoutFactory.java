/*
 * URL stream handler factory whose handlers all share the one timeout value given to the
 * constructor.
 */
package uk.co.calvanex.system.http;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

//**************************************************************************
//**************************************************************************
public class HttpTimeoutFactory implements URLStreamHandlerFactory {

	//**************************************************************************
	int timeout;

	public HttpTimeoutFactory(int value) {

		timeout = value;

	} // HttpTimeoutFactory

	//**************************************************************************

	public URLStreamHandler createURLStreamHandler(String protocol) {

		// The protocol argument is not examined, so every protocol gets a new HttpTimeoutHandler
		// with this timeout.
		return new HttpTimeoutHandler(timeout);

	} // createURLStreamHandler

} // HttpTimeoutFactory

package uk.co.calvanex.system.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.ClientHTTPServerData;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.common.SerialFilter;
import uk.co.calvanex.system.engine2.ContextListener;
import uk.co.calvanex.system.iface.IContainerShutdownListener;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Basic servlet is the base class for all beanstore servlets.
 * <p>
 * A beanstore servlet receives a single serialized {@linkplain GeneralRequest} object
 * as a POST request. The servlet obeys the request and delivers the result as a serialized
 * {@linkplain GeneralResponse} object. If the process throws an exception then the
 * servlet returns the exception instead of the response object.
 * <p>
 */
public abstract class BasicServlet extends HttpServlet implements IContainerShutdownListener {

	protected static boolean debug = false;
	protected static boolean shutdown = false;
	protected static ILogHandler log = IDebug.debug.getLogHandler( BasicServlet.class.getName() );
	
	/**
	 * The servlet context
	 */
	protected ServletContext servletContext;

	/**
	 * Initialize the servlet. Saves the servlet context, registers the servlet
	 * with the context listener for container shutdown and reads the debug
	 * parameter.
	 */
	public void init( ServletConfig config ) throws ServletException {
		this.servletContext = config.getServletContext();
		final String debugParameter = config.getInitParameter( "debug" );
		ContextListener.addShutdownListener( this );
		if ( debugParameter != null && debugParameter.equals( "true" ) ) {
			debug = true;
		}
	}

	/**
	 * Serve a generic GET request. This request is the request we would expect to find
	 * when a browser requests a web page. A simple page naming the servlet is returned.
	 */
	public void doGet( final HttpServletRequest request, final HttpServletResponse response ) throws IOException {
		final PrintWriter pw = new PrintWriter( response.getOutputStream() );
		pw.println( "<html><head><title>BasicServlet</title></head><body>" );
		pw.println( "<h1>BasicServlet</h1>" );
		pw.println( "</body></html>" );
		pw.close();
	}

	/**
	 * Serve a put request. The request data contains serialized form of the
	 * {@link GeneralRequest} process that the servlet will perform.
	 */
	public void doPut( final HttpServletRequest request, final HttpServletResponse response ) throws IOException {
		doPost( request, response );
	}

	/**
	 * Serve a post request. The request data contains serialized form of the
	 * {@link GeneralRequest} process that the servlet will perform.
	 */
	public void doPost( final HttpServletRequest request, final HttpServletResponse response ) throws IOException {
		Object genResponse = null;
		final String s = request.getContentType();
		final boolean zip = ( s == null ? false : s.equalsIgnoreCase( "application/x-gzip" ) );
		try {
			final InputStream inp = zip ? new GZIPInputStream( request.getInputStream() ) : request.getInputStream();
			final ObjectInputStream di = new ObjectInputStream( inp );
			di.setObjectInputFilter( SerialFilter.NETWORK );
			final GeneralRequest genRequest = ( GeneralRequest ) di.readObject();
			di.close();
			
			if ( BasicServlet.shutdown ) {
				BasicServlet.log.logInfo( "Shutdown in progress" );
				sendResponse( new Exception( "Beanstore Server is shutting down" ), response, zip );
				return;
			} else if ( BasicServlet.debug ) {
				if ( genRequest instanceof ClientHTTPServerData ) {
					final ClientHTTPServerData data = ( ClientHTTPServerData ) genRequest;
					localLog( "BasicServlet request " + genRequest.service + "." + genRequest.method + "(" + data.className + ")" );
				} else {
					localLog( "BasicServlet request " + genRequest.service + "." + genRequest.method );
				}
				if ( genRequest != null ) {
					localLog( "BasicServlet request="+genRequest );
				}
			}
			genResponse = process( genRequest );
            localLog( "BasicServlet response="+genResponse );
		} catch ( Exception e ) {
			genResponse = e;
			localLog( "BasicServlet returning exception to client", e );
		} catch ( Throwable t ) {
			genResponse = t;
			localLog( "BasicServlet returning throwable to client: " + t );
		}
		sendResponse( genResponse, response, zip );
	}
	
	/**
	 * Send the response object.
	 * @param genResponse A serializable object.
	 * @param response The servlet response object.
	 * @param zip True if the response should be compressed.
	 * @throws IOException
	 */
	protected void sendResponse( final Object genResponse, final HttpServletResponse response, final boolean zip ) throws IOException {
		response.setContentType( zip ? "application/x-gzip" : "application/octet-stream" );
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final ObjectOutputStream objectOutputStream = new ObjectOutputStream( zip ? new GZIPOutputStream( bytes ) : bytes );
		objectOutputStream.writeObject( genResponse );
		objectOutputStream.close();
		response.setContentLength( bytes.size() );
		bytes.writeTo( response.getOutputStream() );
	}
    
    /**
	 * Log the message and exception at info level.
	 * <p>
	 * This method will only write information if debug mode is turned on.
	 * 
	 * @param message the description to debug
	 * @param e the exception to debug
	 */
	protected void localLog( final String message, Exception e ) {
		if ( debug ) {
			BasicServlet.log.logInfo( message, e );
		}
	}

	protected void localLog( final String message ) {
		if ( debug ) {
			BasicServlet.log.logInfo( message );
		}
	}
	
	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface.IContainerShutdownListener#shutdown(java.lang.String)
	 */
	public void shutdown( final String name ) {
		BasicServlet.shutdown = true;
	}
	
	/**
	 * Process the given request. This is an abstract method which is implemented
	 * in a class that extends <code>BasicServlet</code>.
	 * 
	 * @param genRequest The request to be processed.
	 * @return A <code>{@link uk.co.calvanex.system.common.GeneralResponse}</code> object to wrap the result of
	 * the request.
	 */
	protected abstract GeneralResponse process( GeneralRequest genRequest ) throws Throwable;

}

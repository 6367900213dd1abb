/*
 * Base for checks that call the lookup servlet inside the same web application instead of going
 * over the network. initialize resolves the dispatcher. callServer, used by subclasses, serializes
 * a request object and feeds it to the included servlet as a POST body. It then captures what that
 * servlet writes and deserializes the reply. Subclasses supply process.
 */
package uk.co.calvanex.system.util.status.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import uk.co.calvanex.system.common.ClientHTTPServerData;

/**
 * Invokes Lookupservice in keepalive mode
 */
public abstract class BeanstoreKeepaliveService
    implements IKeepaliveService
{
    /**
     * Set by initialize; callServer needs initialize to have run first.
     */
    private RequestDispatcher dispatcher;
    
    public void initialize( ServletConfig config )
    {        
        ServletContext context = config.getServletContext();
        
        dispatcher = context.getRequestDispatcher( "/lookupServlet" );
    } /* end initialize() */    
        
    protected ClientHTTPServerData callServer( HttpServletRequest request,
	    HttpServletResponse response, ClientHTTPServerData data )
	    throws Exception
	{
		// Overwrites these two fields on the caller's object before it is serialized.
		data.service = "LookupService";
        data.callerId = "keepalive";
        
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream( bs );
        oos.writeObject( data );
        oos.close();
        
        final InputStream is = new ByteArrayInputStream( bs.toByteArray() );
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        
        final ServletInputStream input = new ServletInputStream()
        {
            public int read()
                throws IOException
            {
                return is.read();
            } /* end read() */
        };
        
        // Reports POST and hands out the serialized bytes as the body, whatever the probe
        // request's own method and body were.
        HttpServletRequestWrapper rq = new HttpServletRequestWrapper( request )
        {
            public String getMethod()
            {
                return "POST";
            } /* end getMethod() */
            
            public ServletInputStream getInputStream()
            {           
                return input;
            } /* end getInputStream() */
        };
        
        // Captures the included servlet's byte output in os instead of writing it to the probe's
        // real response.
        HttpServletResponseWrapper rs = new HttpServletResponseWrapper( response )
        {
            public ServletOutputStream getOutputStream()
            {
                return new ServletOutputStream()
                {
                    public void write( int b ) throws IOException
                    {
                        os.write( b );
                    } /* end write() */
                };
            } /* end getOutputStream() */
        };
        
        // Runs the lookup servlet on this thread; the reply bytes are in os when the call returns.
        dispatcher.include( rq, rs );
        
        // An empty reply, or bytes that are not a serialized object, make this throw; a reply of
        // another type fails the cast. Both failures reach the caller.
        ObjectInputStream oi = new ObjectInputStream(
            new ByteArrayInputStream( os.toByteArray() ));
        
        Object obj = oi.readObject();
                
		return (ClientHTTPServerData)obj;
	} /* end callServer() */     
}

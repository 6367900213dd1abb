/*
 * Reports over HTTP whether the back-end services are up, and keeps that report fresh. init reads
 * the delay, the probe address and the list of check classes. It creates each check, starts a
 * daemon thread and registers the status MBean through OnlineStatus. The thread keeps requesting
 * this servlet with the probe parameter; doGet then runs the checks, which record results in
 * OnlineStatus, and answers 200 or 404 from the recorded entries. requestURL is shared: doGet
 * overwrites it with the address a request actually arrived on, and run reads it for the next
 * probe.
 */
package uk.co.calvanex.system.util.status;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.servlet.BasicServlet;
import uk.co.calvanex.system.util.status.impl.IKeepaliveService;
import uk.co.calvanex.util.DebugThread;

/**
 * Runs the configured service checks on probe requests and
 * answers according to the service status; a daemon thread
 * probes this servlet periodically.
 */
public class KeepaliveServlet
    extends BasicServlet
    implements Runnable
{
    /**
     * Seconds between probes; stays 1 when the init parameter is absent or not a number, because
     * the parse failure is swallowed.
     */
    private int delay = 1;
    private String requestURL;
    private DebugThread thread;
    private boolean multipleDbs;
    /**
     * Checks in the order listed in the services parameter; a later check can overwrite the status
     * an earlier one wrote for the same index.
     */
    private IKeepaliveService[] services;
    
    public void init( ServletConfig config )
        throws ServletException
    {
        super.init( config );
        
        String s = config.getInitParameter( "delay" );
        
        try {
            this.delay = Integer.parseInt( s );
        } catch( Exception ex ) {
            /* Ignore */
        }
        
        requestURL = NetworkConfig.getString(
            "servletURL",
           "http://localhost:8080/BeanstoreServer" )
           + "/keepalive.html?probe";
        
        multipleDbs = NetworkConfig.getBoolean( "beanstore.server.multipleDatabases" );
        
        try {
            // Each comma-separated token is a simple class name in the impl package and must name
            // a concrete IKeepaliveService with a no-argument constructor; tokens are not trimmed,
            // so the list must not contain spaces. Any failure, including a missing parameter,
            // aborts init with a ServletException.
            s = config.getInitParameter( "services");      
            StringTokenizer tok = new StringTokenizer( s, "," );
            services = new IKeepaliveService[tok.countTokens()];
            for( int i = 0; tok.hasMoreTokens(); i++ ) {
                s = tok.nextToken();
                
                Object obj = Class.forName( "uk.co.calvanex.system.util.status.impl." + s ).newInstance();
                services[i] = (IKeepaliveService)obj;          
                services[i].initialize( config );            
            }
        } catch (Exception e) {
            throw new ServletException(e); 
        } catch (NoClassDefFoundError ce){
            log.logError("Could not find a class. Please check class loader settings (BeanstoreServer needs single class loader per application).", ce);
            throw new ServletException("Could not find a class. Please check class loader settings (BeanstoreServer needs single class loader per application).", ce);
        }
        
        // Keeps this to one probe thread per servlet instance; as a daemon it does not keep the
        // JVM alive.
        if( thread == null )
        {
            thread = new DebugThread( this );
            thread.setDaemon( true );                    
            thread.start();         
        } /* end if */
         
        OnlineStatus.startup();     
    } /* end init() */
    
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException
	{
        /*
         * Probe the path this servlet was actually requested under,
         * on the local address and port that received the request
         */        
        requestURL = new URL( request.getScheme(), request.getLocalAddr(),
            request.getLocalPort(), request.getRequestURI() + "?probe" ).toString();
                
        // Only probe requests run the checks; a plain request just reports the last recorded
        // status. A check that throws is skipped so the remaining ones still run.
        if( request.getParameter( "probe") != null ) {            
            for( int i = 0; i < services.length; i++ ) {
                try {
                    services[i].process( request, response );
                } catch( Exception ex ) {
                    /* Ignore */
                } /* end try */
            } /* end for */
        } /* end if */
        
        boolean ok = true;
        
        /*
         * Determine response code based on service status
         */
        for( int i = (multipleDbs ? 1 : 0);
            ok && OnlineStatus.existsService( i );
            i++ )       
        {
            if( !OnlineStatus.getServiceStatus( i ))            
                ok = false;
        
            if( !multipleDbs )
                break;
        } /* end for */
        
        if( ok )
            response.setStatus( HttpServletResponse.SC_OK );
        else response.sendError( HttpServletResponse.SC_NOT_FOUND );       
    } /* doGet */
    
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException      
	{
        /* Ignore */        
	} /* end doPost */
    
    
    
    public GeneralResponse process(GeneralRequest request) {
        /* Ignore */
        return null;
    } /* end process */
    
    public void shutdown( String name )
    {
        // Unregisters the status MBean before the inherited shutdown runs.
        OnlineStatus.shutdown();
        
        super.shutdown( name );
    } /* end shutdown */
    
    public void run()
    {
        // The reply body is discarded, because the request only serves to trigger doGet with the
        // probe parameter. Connection errors and error answers are ignored so the loop keeps
        // going.
        while( !shutdown ) {
            try {
                URL url = new URL( requestURL );
                InputStream inp = url.openStream();
                inp.close();                
            } catch( Exception ex ) {
                /* Ignore */
            } /* end try */

            // Sleeps in one-second steps, so a shutdown ends the loop within about a second. A
            // delay of 5 gives five steps; zero or less probes again at once.
            for( int i = 0; i < delay && !shutdown; i++ ) {
                try {
                    Thread.sleep( 1000 );
                } catch( Exception ex ) {
                    /* Ignore */
                } /* end try */
            } /* end for */
        } /* end while */            
    } /* end run */
}

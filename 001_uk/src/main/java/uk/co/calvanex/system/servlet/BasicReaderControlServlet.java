/*
 * Runs a set of queue reader instances inside a servlet container and exposes a small control page
 * for them. init reads the reader settings from servlet init parameters, then startMonitor asks
 * the subclass for the readers, applies those settings to each and starts it. doGet serves either
 * an XML status document or an auto-refreshing HTML page that shows status, starts the readers or
 * stops them. The queueReaders array, the instances count and the running flag are shared by all
 * these paths, and the status pages index readers 0 to instances-1, so init must run first.
 */
package uk.co.calvanex.system.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IQueueReaderControl;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * This is a simple servlet control class for running the queue.
 */
public abstract class BasicReaderControlServlet extends HttpServlet {

    /**
     * A null value here, or in the three fields after it, leaves the reader's own setting in
     * place.
     */
    private String factoryName; // Optional factory name
    private String queueName;
    private String namingFactory;
    private String namingURL;
    /**
     * The count passed to createQueueReaders and the upper bound of every loop over queueReaders.
     */
    private int instances = 1; // Number of instances of the reader to start
    /**
     * This class only reads it, for page titles, messages and log text, so a subclass that leaves
     * it null shows "null" there.
     */
    protected String instanceName; // SearchRead/write or other name for individual queue readers
    private ServletContext context;
    /**
     * Replaced with a fresh array on every start; stopping keeps the old array, so the status
     * pages still read the stopped readers.
     */
    private IQueueReaderControl[] queueReaders;
    /**
     * Set after all readers have started and cleared after all have been told to shut down; the
     * start and stop commands check it before acting.
     */
    private boolean running = false;

    /**
     * The name of the TransactionProcessor class to be used
     */
    protected String messageProcessorClassName;
    protected ILogHandler log;

    /**
     * Beanstore version number
     */
    protected String ver = null;

    /**
	 * Indicates the maximum number of times to retry serializing out a message to the dead letter directory
	 */
    protected int maxDeadLetterSerializationRetryCount = 5;

    /**
	 * The directory, to which captured Persistent Messages should be stored
	 */
    protected String deadLetterSerializationDirectory = "/beanstore/deadLetter";

    /**
     * This method must implemented in any derived class.
     * It must create the array of queue reader/writer objects, one for each 
     * instanceId.
     */
    public abstract IQueueReaderControl[] createQueueReaders( int instances );

    /**
     * All settings are read before startMonitor, because startMonitor copies them into each
     * reader; the readers therefore start during servlet initialisation.
     */
    public void init( ServletConfig conf ) throws ServletException {
        super.init( conf );

        // Save the servlet context.
        context = conf.getServletContext();
        
        this.factoryName = conf.getInitParameter( "factoryName" );
        this.queueName = conf.getInitParameter( "queueName" );
        this.namingFactory = conf.getInitParameter( "namingFactory" );
        this.namingURL = conf.getInitParameter( "namingURL" );
        this.messageProcessorClassName = conf.getInitParameter( "messageProcessorClassName" );

        log = uk.co.calvanex.system.iface.IDebug.debug.getLogHandler( BasicReaderControlServlet.class.getName() );
        
        String deadLetterDirectory = conf.getInitParameter( "deadLetterSerializationDirectory" );
        if ( deadLetterDirectory != null ) {
            this.deadLetterSerializationDirectory = deadLetterDirectory;
        }
        String maxDLCount = conf.getInitParameter( "maxDeadLetterSerializationRetryCount" ); 
        // An unparsable count is logged and the default of 5 is kept.
        if ( maxDLCount != null ) {
        	try { 
        		this.maxDeadLetterSerializationRetryCount = Integer.parseInt( maxDLCount ); 
        	} catch ( NumberFormatException nfe ) {
        	  this.log.logError( "Unable to work out the maxDeadLetterSerializationRetryCount given a value of: " + maxDLCount );
        	}
        }
        
        // A missing parameter leaves one instance; a non-numeric value is not caught, and the
        // NumberFormatException ends init.
        String s = conf.getInitParameter( "instances" );
        if ( s != null ) {
            this.instances = Integer.parseInt( s );
        }

        // Get the build number by reflection.
        try {
            // Any failure here leaves ver null, and the HTML page then omits the version text.
            Class c = Class.forName( "uk.co.calvanex.beanstore.posbase.BuildNumber" );
            this.ver = ( String ) c.getMethod( "getBuildNumber" ).invoke( c.newInstance() );
        } catch ( Exception e ) {
            // Ignore.
        }

        // Get things going..
        startMonitor();
    }

    /**
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public void doGet( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
        // Response is either HTML representing the queue data, or XML.
        PrintWriter out = response.getWriter();

        // xmlstatus is handled first and returns before any HTML is written, so the XML response
        // carries no page header.
        String command = request.getParameter( "command" );
        if ( command != null && command.equals( "xmlstatus" ) ) {
            response.setContentType( "text/xml" );
            this.showXmlQueueStatus( out );
            out.close();
            return;
        }
        
        // Must be an HTML request
        response.setContentType( "text/html" );

        // The page reloads its own URL every 30 seconds, so a page opened with command=start or
        // stop repeats that command; the running check turns the repeat into an already running or
        // already stopped message.
        final String docType = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">\n";
        out.println( "<title>" + this.instanceName + " Queue Reader Control Servlet</title>" );
        out.println( docType + 
                "<meta HTTP-EQUIV=\"Refresh\" CONTENT=\"30\">\n<br>" + 
                "<HTML>\n" + 
                "<HEAD>" + 
                "<BODY>\n" );
        out.println( "Beanstore " + (ver == null ? "" : "version " + ver) + ". Timestamp is " + new java.util.Date() + "<p>" );

        // A missing, empty or whitespace-only command, or "status", shows the status tables.
        if ( command == null || command.trim().equals( "" ) || command.equals( "status" ) ) {
            showQueueStatus( out );
        } else if ( command.equals( "start" ) ) {
            // The running check and the start happen under the servlet's lock, so two concurrent
            // start requests cannot both create readers.
            synchronized ( this ) {
                if ( this.running ) {
                    out.println( this.instanceName + "Queue Reader is already running<p>" );
                } else {
                    startMonitor();
                    out.println( "Request to start issued..<p>" );
                }
            }
        } else if ( command.equals( "stop" ) ) {
            // Acts only while running is true, so a second stop reports that the readers are
            // already stopped.
            if ( this.running ) {
                stopMonitor();
                out.println( "Request to shutdown issued<p>" );
            } else {
                out.println( this.instanceName + " Queue Reader is already stopped<p>" );
            }
        } else { out.println( "Unknown command issued " + escapeHtml( command ) ); }

        out.close();
    }

    /**
     * Escape the characters that are special in HTML.
     */
    private static String escapeHtml( final String text ) {
        // Replaces the five HTML-special characters with entities and copies all others, e.g.
        // <b>"x" becomes &lt;b&gt;&quot;x&quot;; used for the command text echoed from the
        // request.
        final StringBuilder sb = new StringBuilder();
        for ( int i = 0; i < text.length(); i++ ) {
            final char ch = text.charAt( i );
            switch ( ch ) {
                case '&': sb.append( "&amp;" ); break;
                case '<': sb.append( "&lt;" ); break;
                case '>': sb.append( "&gt;" ); break;
                case '"': sb.append( "&quot;" ); break;
                case '\'': sb.append( "&#39;" ); break;
                default: sb.append( ch );
            }
        }
        return sb.toString();
    }

    /**
     * Start the queue monitor
     */
    private void startMonitor() {
        this.log.logInfo( "Starting " + this.instanceName + " queue reader" );
        // createQueueReaders must return at least instances elements, since the loop indexes 0 to
        // instances-1.
        this.queueReaders = this.createQueueReaders( this.instances );
        for ( int i = 0; i < this.instances; i++ ) {
            /*
             * Only override the reader's settings for values that have
             * been given in the servlet configuration.
             */
            if ( this.factoryName != null ) {
                this.queueReaders[ i ].setFactoryName( this.factoryName );
            }
            if ( this.queueName != null ) {
                this.queueReaders[ i ].setQueueName( this.queueName );
            }
            if ( this.namingFactory != null ) {
                this.queueReaders[ i ].setNamingFactory( this.namingFactory );
            }
            if ( this.namingURL != null ) {
                this.queueReaders[ i ].setNamingURL( this.namingURL );
            }
            // Unlike the four optional settings above, the processor class name is set on each
            // reader, even when its init parameter was absent and the value is null.
            this.queueReaders[ i ].setMessageProcessorClassName( this.messageProcessorClassName );
            // Each reader's id is its position in the array.
            this.queueReaders[ i ].setInstanceId( i );
            this.queueReaders[ i ].setMaxDeadLetterSerializationRetryCount( this.maxDeadLetterSerializationRetryCount );
            this.queueReaders[ i ].setDeadLetterSerializationDirectory( this.deadLetterSerializationDirectory );

            this.queueReaders[ i ].start();
        }

        // Reached only if every start call returned normally; an exception from a reader leaves
        // running at its earlier value.
        this.running = true;
    }

    /**
     * Stop the queue monitor
     */
    private void stopMonitor() {
        this.log.logInfo( "Shuting down queue reader", null );

        for ( int i = 0; i < this.instances; i++ ) {
            this.queueReaders[ i ].shutdown();
        }
        this.running = false;

    }

    /**
     * Show the current status of queue reader
     */
    private void showQueueStatus( final PrintWriter out ) {
        // Memory figures are JVM-wide, in bytes, not per reader.
        final Runtime runtime = Runtime.getRuntime();
        for ( int i = 0; i < this.instances; i++ ) {
            out.println( "<font size=\"5\" color=\"green\" face=\"Comic Sans MS\">" + this.instanceName + "Queue Reader Instance " + i + "<br>" );
            // - display the queue details of the reader/writer
            out.println( "<TABLE ALIGN=center BORDER=1 WIDTH=100% CELLPADDING=3>" );
            out.println( "<TR><TH WIDTH=40%> Parameter </TH><TH WIDTH=60%> Value </TH></TR>" );
            out.println( "<TR><TD>Factory name</TD><TD>" + this.queueReaders[ i ].getFactoryName() + "</TD>" );
            out.println( "<TR><TD>Transaction queue name</TD><TD>" + this.queueReaders[ i ].getQueueName() + "</TD>" );
            out.println( "<TR><TD>Naming factory</TD><TD>" + this.queueReaders[ i ].getNamingFactory() + "</TD>" );
            out.println( "<TR><TD>Naming url</TD><TD>" + this.queueReaders[ i ].getNamingURL() + "</TD>" );
            out.println( "<TR><TD>TransactionProcessor class name</TD><TD>" + this.queueReaders[ i ].getMessageProcessorClassName() + "</TD>" );
            out.println( "<TR><TD>Max Dead Letter Serialization Retry Count </TD><TD>" + this.queueReaders[ i ].getMaxDeadLetterSerializationRetryCount() + "</TD>" );
            out.println( "<TR><TD>Dead Letter Serialization Directory </TD><TD>" + this.queueReaders[ i ].getDeadLetterSerializationDirectory() + "</TD>" );
            out.println( "</TABLE><p>" );
            out.println( "<TABLE ALIGN=left BORDER=1>" );
            out.println( "<TR><TH WIDTH=40%> Status </TH><TH WIDTH=60%> Value </TH></TR>" );
            out.println( "<TR><TD>Running</TD><TD>" + this.queueReaders[ i ].isRunning() + "</TD><TD>" );
            out.println( "<TR><TD>Processed Messages</TD><TD>" + this.queueReaders[ i ].getProcessedMessages() + "</TD><TD>" );
            out.println( "<TR><TD>Received Messages</TD><TD>" + this.queueReaders[ i ].getReceivedMessages() + "</TD><TD>" );
            out.println( "<TR><TD>Total Memory</TD><TD>" + runtime.totalMemory() + "</TD><TD>" );
            out.println( "<TR><TD>Free Memory</TD><TD>" + runtime.freeMemory() + "</TD><TD>" +
                    "</TABLE>" );
        }
    }

    /**
     * Show the current status of queue reader in XML form.
     */
    private void showXmlQueueStatus( final PrintWriter out ) {
    	Runtime.getRuntime();
    	
    	out.println( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
    	out.println( "<queues>" );
        for ( int i = 0; i < this.instances; i++ ) {
        	// One queue element per instance, named by that reader's queue name and carrying its
        	// running flag and message counts.
        	out.println( "  <queue name=\"" + this.queueReaders[ i ].getQueueName() + "\">" );
        	out.println( "    <running value=\"" + this.queueReaders[ i ].isRunning() + "\"/>" );
        	out.println( "    <processed value=\"" + this.queueReaders[ i ].getProcessedMessages() + "\"/>" );
            out.println( "    <received value=\"" + this.queueReaders[ i ].getReceivedMessages() + "\"/>" );
            out.println( "  </queue>" );
        }
        out.println( "</queues>" );
    }

}

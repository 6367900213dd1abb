/*
 * Reads a properties file, takes the JMX server, optional port, bean, method and comma-separated
 * parameters from it, and POSTs them as URL query parameters to a JMX proxy servlet. main passes
 * the file path to run, which loads and checks each property, then hands the assembled address to
 * callServer. callServer builds the URL, sends the request and logs the outcome.
 */
package uk.co.calvanex.system.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/*
 * CallJMXBean - called to launch a MBean method on a remote system using a
 * JMX proxy servlet to handle actual remote access.
 */

public class CallJMXBean {
	
	/**
	 * These fields are static and shared. run() replaces env and resets jmxPort to the default
	 * before reading the port, so a parsed port does not carry over to later runs.
	 */
	private static Properties env = new Properties();
	private static int jmxPort = 9876;						// Default port
	/**
	 * Appended after host and port, so jmxServer "host" with the default port gives
	 * "host:9876/servlet/jmx".
	 */
	private static String jmxSuffix = "/servlet/jmx";
	private static ILogHandler log = IDebug.debug.getLogHandler(CallJMXBean.class.getName());
		
	static public void main(String args[]) throws Exception {
		
        if (args.length == 0) {
        	System.err.println("Missing properties file on command line");
           	log.logError("Missing properties file on command line");
            return;
        }
        CallJMXBean g = new CallJMXBean();
        g.run(args[0]);
		
	}

	public void run(String propertiesFile) {
	
		try {
			
			env = new Properties();
			jmxPort = 9876;
			
			// Load the system setup properties
			FileInputStream in = new FileInputStream(propertiesFile);
			try {
	        // The finally block closes the stream even if load throws. A failure opening or
	        // loading the file is logged and returns before any property is read.
	        env.load(in);
			} finally {
	        in.close();
			}

		} catch (IOException ioe) {
			log.logError("Failed to access " + propertiesFile, ioe);
			return;
		}

		// Required properties are checked in the order server, bean, method, parameters, and the
		// first missing one ends the run with no call made; only jmxPort is optional.
		String server = env.getProperty("jmxServer");
		if (server == null) {
			log.logError("No jmxServer found in " + propertiesFile);
			return;
		}

		String port = env.getProperty("jmxPort");
		if (port == null) {
			log.logTrace("Defaulting port number to " + jmxPort);
		} else {
			try {
				jmxPort = Integer.parseInt(port);
			} catch (NumberFormatException nfe) {
				// An unparsable port keeps the default value, 9876.
				log.logWarn("Invalid jmxPort specified in " + propertiesFile 
					+ " (" + port + "), Defaulting port number to " + jmxPort);
			}
		}

		String bean = env.getProperty("jmxBean");
		if (bean == null) {
			log.logError("No jmxBean found in " + propertiesFile);
			return;
		}

		String method = env.getProperty("jmxMethod");
		if (method == null) {
			log.logError("No jmxMethod found in " + propertiesFile);
			return;
		}

		String params = env.getProperty("jmxParameters");
		if (params == null) {
			log.logError("No jmxParameters found in " + propertiesFile);
			return;
		}
        	
        try {
			// Exceptions from callServer, such as a malformed URL or a refused connection, are
			// logged here rather than passed to the caller.
			callServer(server + ":" + jmxPort + jmxSuffix, bean, method, params);
		} catch (Exception e) {
			log.logError("failed to call JMX Servlet", e);
		}
        
    }

    protected void callServer(String server, String bean, String method, String params) throws Exception {
    
    	// For params "a,b" the loop gives "&param0=a&param1=b". With the "&" added after the
    	// method, the URL ends "&method=m&&param0=a&param1=b".
    	StringTokenizer st = new StringTokenizer(params, ",");
    	String serverURL = null;
    	int count = 0;
    	
    	StringBuffer parameters = new StringBuffer();
    	while (st.hasMoreTokens()) {
    		// Tokens are not URL-encoded. StringTokenizer skips empty tokens, so "a,,b" becomes
    		// "&param0=a&param1=b".
    		parameters.append("&param" + count);
    		parameters.append("=" + st.nextToken());
    		count++;
    	}

    	// e.g. "http://server:9876/servlet/jmx?bean=...&method=...&param0=..."
    	serverURL = "http://" + server + "?bean=" + bean
    		+ "&method=" + method 
    		+ "&" + parameters.toString();
    		
    	log.logInfo("JMX call in progress...");
    	log.logInfo("JMX Server :" + server);
    	log.logInfo("JMX Bean   :" + bean);
    	log.logInfo("JMX Method :" + method);
    	log.logInfo("JMX Params :" + parameters.toString());
    	
        URL url = new URL(serverURL);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        try {
 
        con.setRequestProperty("Content-type", "text/xml");
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setDoInput(true);
 
        con.connect();
    
        // getResponseCode sends the request and reads the status. Any status other than 200 is
        // only logged, wrapped in an IOException that is never thrown, so the caller sees a normal
        // return either way.
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
        	log.logError("Failed to call JMX Servlet", new IOException(con.getResponseMessage()));
        } else {
        	log.logInfo("Command initiated successfully");
        }
        } finally {
        	// Runs even if connect or getResponseCode throws, so the connection is released on
        	// every path.
        	con.disconnect();
        }
		
    }    
	
}

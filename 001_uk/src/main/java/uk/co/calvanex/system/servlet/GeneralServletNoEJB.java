/*
 * Serves remote requests by borrowing a component instance from the shared static InstanceCache,
 * looking up the service skeleton named by the request, handing the request to it, and then
 * returning the instance. Each call is counted in six time buckets guarded by a lock on the bucket
 * array. doGet turns those buckets, the cache counters, memory figures and JVM system properties
 * into an HTML status page. init must run first, since it gives the cache its file names and
 * instance limit. shutdown logs the cache counters when the server stops.
 */
package uk.co.calvanex.system.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceSkel;
import uk.co.calvanex.system.util.InstanceCache;
import uk.co.calvanex.system.viewer.browser.Loader;

public class GeneralServletNoEJB extends BasicServlet{
	/**
	 * Build number found by reflection in init. It stays null when that class or method is absent,
	 * and the status page then shows no version.
	 */
	private String version;
	
	private final static int BUCKETS = 6;
	/**
	 * Slot 0 counts calls in the current window of at least ten seconds, and slots 1 to 5 hold the
	 * counts of earlier windows. bucketTime holds each window's length in milliseconds. Both
	 * arrays are only touched while holding the lock on bucket.
	 */
	private int  [] bucket     = new int  [BUCKETS];
	private long [] bucketTime = new long [BUCKETS];
	/**
	 * Start of the current window, moved forward by bumpStatistics each time the window rotates.
	 */
	private long lastTime = System.currentTimeMillis();
	
	/**
	 * Read once when the servlet object is built; it only chooses the product name shown on the
	 * status page.
	 */
	private boolean beanstoreLite = NetworkConfig.getBoolean("beanstore.lite");
	/**
	 * Property names containing any of these, compared in lower case, have their values starred
	 * out on the status page.
	 */
	private static final String[] OBFUSCATION_FILTER_KEYWORDS = { "pass" };
	
	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);
		// The file names and instance limit go into the static InstanceCache rather than into this
		// servlet object.
		InstanceCache.setFilenames(
			config.getInitParameter("filename"),
			config.getInitParameter("filename2"));
		String s = config.getInitParameter("instances");
		if (s != null) {
			// A non-numeric instances parameter makes parseInt throw NumberFormatException, which
			// fails init.
			InstanceCache.setInstanceLimit(Integer.parseInt(s));
		}

      /*
       * find version number by reflection
       */
      try
      {
         Class c = Class.forName("uk.co.calvanex.beanstore.posbase.BuildNumber");
         // Any failure here, including a missing class, is caught below and leaves version null.
         version = (String) c.getMethod("getBuildNumber").invoke(c.newInstance());
      }
      catch (Exception e)
      {
         //version not important - swallow exception!
      }
   }

	public void doGet(HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		response.setContentType("text/html");

		long callsPerSecond;
		// bumpStatistics runs first so that a long idle period is rotated out before summing. For
		// example, six windows totalling 60000 ms with 120 calls give 120*1000/60000 = 2 calls per
		// second. Zero elapsed time gives 0 rather than dividing by zero.
		synchronized (bucket) {
			bumpStatistics();
			long calls = 0;
			long time = 0;
			for (int i = 0; i < BUCKETS; i++) {
				calls += bucket[i];
				time  += bucketTime[i];
			}
			callsPerSecond = (time == 0) ? 0 : calls * 1000 / time;
		}

		int instanceCount = InstanceCache.getInstanceCount();
		int instanceLimit = InstanceCache.getInstanceLimit();
		int instancesUsed = InstanceCache.getInstancesUsed();
		int totalCalls    = InstanceCache.getTotalCalls();
		int waitedCalls   = InstanceCache.getWaitedCalls();
      
		String info = (version == null ? "" : "version " + version) + 
                    ". Timestamp is " + new Date() + "<p>";
      if (beanstoreLite) {
         info = "Beanstore Lite " + info;
      } else {
         info = "Beanstore " + info;
      }

		PrintWriter pw = new PrintWriter(response.getOutputStream());
		pw.println("<html><head><title>GeneralServlet</title>");
      // Makes the browser reload the page every 30 seconds.
      pw.println("<meta HTTP-EQUIV=\"Refresh\" CONTENT=\"30\">");
		pw.println("</head><body>");
		pw.println("<h1>LookupServlet</h1>");
		pw.println(info);
		pw.println("<TABLE ALIGN=center BORDER=1 WIDTH=100% CELLPADDING=3>");
		pw.println("<TR><TH WIDTH=40%> Parameter </TH><TH WIDTH=60%> Value </TH></TR>");
		
		pw.println("<tr><td>Beanstore instances configured</td><td>" +instanceLimit+"</td>");
		pw.println("<tr><td>Beanstore instances created</td><td>"    +instanceCount+"</td>");
		pw.println("<tr><td>Beanstore instances in use</td><td>"     +instancesUsed+"</td>");
		pw.println("<tr><td>Calls per second made to server</td><td>"+callsPerSecond+"</td>");
		pw.println("<tr><td>Total calls made to server</td><td>"     +totalCalls+"</td>");
		pw.println("<tr><td>Calls that waited for an available Beanstore instance</td><td>" +waitedCalls+"</td>");

		pw.println("<TR><TD>Total Memory</TD><TD>"+Runtime.getRuntime().totalMemory()+"</TD><TD>");
		pw.println("<TR><TD>Free Memory</TD><TD>" +Runtime.getRuntime().freeMemory() +"</TD><TD></TABLE>");

		pw.println("</TABLE>");

		pw.println("<PRE>");
		Properties props = System.getProperties();
		Enumeration names = props.propertyNames();
		while (names.hasMoreElements()) {
			String propName = (String) names.nextElement();
			String propValue = null;

			// mask the values of properties whose names look like passwords
			for(String keyword : OBFUSCATION_FILTER_KEYWORDS){
				// Matching ignores case, so a name such as db.Password matches pass. replaceAll
				// with the regex . turns each character into a star, so a four-character value
				// prints as ****.
				if(propName.toLowerCase().indexOf(keyword) > -1){
					propValue = props.get(propName).toString().replaceAll(".","*");
					break;
				}
				propValue = (String) props.get(propName);
			}
			pw.println("propName:{"+propName+"} propValue:{"+propValue+"}");
		}
		pw.println("</PRE>");
		
		pw.println("</body></html>");
		// Closing the writer flushes the page to the response stream.
		pw.close();
	}

	protected GeneralResponse process(GeneralRequest genRequest)
		throws Throwable
	{
		// The window is rotated before counting, so this call lands in the current window and not
		// in one that has already run past ten seconds.
		synchronized (bucket) {
			bumpStatistics();
			bucket[0]++;
		}
		// The instance is released in the finally block, so it goes back to the cache even when
		// the service throws.
		IInstanceComponent instance = InstanceCache.getInstance();
		try {
			IServiceSkel service = (IServiceSkel)
				ServiceManagerFactory.findServiceManager(instance).getServiceObject(genRequest.service+"Skel");
			return service.process(genRequest);
		}
		finally {
			InstanceCache.releaseInstance(instance);
		}
	}

	private void bumpStatistics() {
		long time = System.currentTimeMillis();
		// Slot 0's length is always refreshed to the time since lastTime, so the current window
		// counts in the rate before it is full.
		bucketTime[0] = time - lastTime;
		// Rotation only happens when a call or page view arrives. After an idle gap of 25 seconds,
		// the whole 25000 ms and its calls move into slot 1 as one window, and the oldest slot 5
		// is dropped.
		if (time - lastTime > 10000) {
			for (int i = (BUCKETS-1); i > 0; i--) {
				bucket    [i] = bucket    [i-1];
				bucketTime[i] = bucketTime[i-1];
			}
			bucket    [0] = 0;
			bucketTime[0] = 0;
			lastTime = time;
		}
	}

	public void shutdown(String name)
	{
		//---- log the instance and call statistics of the Beanstore server.
		int instanceCount = InstanceCache.getInstanceCount();
		int instanceLimit = InstanceCache.getInstanceLimit();
		int totalCalls    = InstanceCache.getTotalCalls();
		int waitedCalls   = InstanceCache.getWaitedCalls();

		super.shutdown(name);
		log.logInfo("Shutdown Statistics from Beanstore Server:");
		log.logInfo("Beanstore Server has been up since " + new Date(Loader.getStartTime()));
		log.logInfo("Instances Configured  : "+instanceLimit);
		log.logInfo("Instances Used        : "+instanceCount);
		log.logInfo("Total Calls to Server : "+totalCalls);
		String msg = "Calls that waited for an instance :"+waitedCalls+
			         " (If this is high, consider upping the number of configured Intances)";
		// More than 50 waited calls is logged as a warning, so 51 warns and 50 stays at info
		// level.
		if(waitedCalls > 50)
			log.logWarn(msg);
		else
			log.logInfo(msg);
	}


}

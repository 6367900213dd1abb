/*
 * Serves an HTML status page whose HTTP status shows whether a configured database query answers
 * in time. Each GET first copies request parameters into the static KeepAliveParams and records
 * the caller in the static Statistics. It then calls checkDBAccess, which probes the database at
 * most once per pause interval and otherwise reuses the last Result. The status becomes
 * responseCodeOnTimeout when the probe failed, took longer than the timeout, or offline mode is
 * forced. writeHeader, writeBody and writeFooter then render the status, parameters, statistics,
 * memory use and any error or query result. Both shared objects are static, so every request and
 * every servlet instance in the JVM read and change the same settings and counters.
 */
package uk.co.calvanex.system.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

import uk.co.calvanex.system.engine.server.NetworkConfig;

public class HTTPKeepAliveServlet extends HttpServlet {

	private static String servletVersion = "1.1.2";
	/**
	 * Default form target; init replaces it with the configured servlet name, and every FORM
	 * ACTION on the page uses it.
	 */
	private static String servletName = "/beanstore/keepAliveServlet";
	/**
	 * Stays empty when the local host cannot be resolved, so the header then shows nothing after
	 * 'connected to'.
	 */
	private static String serverInfo = "";
	
	/**
	 * Static, so changes made through request parameters persist for all later requests until
	 * fetchParams reloads the configured values.
	 */
	private static KeepAliveParams keepAliveParams = new KeepAliveParams(); 
	private static Statistics statistics = new Statistics();

	// ================================================================================================================
	// INIT - Get Configuration from Configuration File
	// ================================================================================================================
	
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		servletName = config.getServletName();
		try {
			serverInfo = InetAddress.getLocalHost().getHostName() + "/"
				+ InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException uhe) {
		}
		// Must run before the first request reads keepAliveParams, otherwise its fields keep their
		// zero values; a timeout of 0 would mark any probe taking 1 ms or more as too slow.
		keepAliveParams.fetchParams();
	}

	// ================================================================================================================
	// REQUEST-PARAMETER - UPDATE VARIABLES AND PARAMETERS FROM REQUEST 
	// ================================================================================================================

	protected void processParams(HttpServletRequest request) {
		// Only settings whose parameter is present are changed; an absent parameter keeps the
		// current shared value, and an unparsable number is ignored, so timeout=abc leaves the
		// timeout unchanged.
		try {
			String accessParam = request.getParameter("accessDB");
			if (accessParam != null) {
				keepAliveParams.accessDB = getBooleanParameter(accessParam); 
			} else {
				// Unchecked checkboxes are not submitted, so the hidden prevAccessDB field written
				// by the edit form shows that the form was sent; its presence without accessDB
				// means the box was cleared.
				String prevAccessParam = request.getParameter("prevAccessDB");
				if (prevAccessParam != null) {
					keepAliveParams.accessDB = false;
				}
			}
			String timeoutParam = request.getParameter("timeout");
			if (timeoutParam != null) {
				try {
					keepAliveParams.timeout = Long.parseLong(timeoutParam);
				} catch (NumberFormatException e) {
				}
			}
			String pauseParam = request.getParameter("pause");
			if (pauseParam != null) {
				try {
					keepAliveParams.pause = Long.parseLong(pauseParam);
				} catch (NumberFormatException e) {
				}
			}
			String dsNameParam = request.getParameter("dsName");
			if (dsNameParam != null) {
				keepAliveParams.dsName = dsNameParam;
			}
			String queryParam = request.getParameter("query");
			if (queryParam != null) {
				keepAliveParams.query = queryParam;
			}
			String forceOfflineParam = request.getParameter("forceOffline");
			if (forceOfflineParam != null) {
				boolean forceOffline = getBooleanParameter(forceOfflineParam);
				// The caller is recorded only when the offline state actually changes, so
				// repeating forceOffline=on keeps the time and address of the first switch.
				if (forceOffline != keepAliveParams.forceOffline) {
					Caller aCaller = this.new Caller();
					aCaller.callerAddress = request.getRemoteAddr();
					aCaller.callerName = request.getRemoteUser();
					aCaller.callTime = System.currentTimeMillis();
					statistics.setForcedOffline(forceOffline, aCaller);
				}
				keepAliveParams.forceOffline = forceOffline;
			}
			String responseCode = request.getParameter("responseCodeOnTimeout");
			if (responseCode != null) {
				try {
					int responseCodeOnTimeout = Integer.parseInt(responseCode);
					keepAliveParams.responseCodeOnTimeout = responseCodeOnTimeout;
				} catch (NumberFormatException e) {
				}
			}
		} 	catch (NumberFormatException e) {
		}
	}
	
	/**
	 * Accepts 'on' (the checkbox value) or 'true' in any case; null and every other value, such as
	 * 'yes' or '1', give false.
	 */
	boolean getBooleanParameter(String param) {
		if (param == null) {
			return false;
		}
		if (param.equalsIgnoreCase("on") || param.equalsIgnoreCase("true"))	{
			return true;
		} else {
			return false;
		}
	}

	
	// ================================================================================================================
	// GET - Ausgabe
	// ================================================================================================================ 
	
	public void doGet(HttpServletRequest request, HttpServletResponse response)	throws java.io.IOException	{
		
		// Starts as 200 and is replaced below by responseCodeOnTimeout when the probe failed or
		// was too slow, or when offline mode is forced.
		int status	= HttpServletResponse.SC_OK;
		response.setContentType("text/html");
		response.setHeader("Expires", "0");

		// Runs before the probe, so a changed data source, query, timeout or pause already applies
		// to this request.
		processParams(request);

		boolean displayResult = false;
		boolean editable = false;
		Caller aCaller = this.new Caller();
		aCaller.callerAddress = request.getRemoteAddr();
		aCaller.callerName = request.getRemoteHost();
		aCaller.callTime = System.currentTimeMillis();
		// Every GET is logged, including requests that only change parameters.
		statistics.addCallerToList(aCaller);

		String displayResultParam = request.getParameter("displayResult");
		if (displayResultParam != null) {
			displayResult = getBooleanParameter(displayResultParam); 
		}
		
		String editableParam = request.getParameter("edit");
		if (editableParam != null) {
			editable = getBooleanParameter(editableParam);
		}

		String resetParametersParam = request.getParameter("resetParameters");
		// An absent resetParameters is null, which getBooleanParameter turns into false, so no
		// reset happens; a reset also clears forceOffline.
		if (getBooleanParameter(resetParametersParam)) {
			keepAliveParams.fetchParams();
		}
		
		Result result = null;
		if (keepAliveParams.accessDB) {
			result = checkDBAccess();
		} else {
			// With DB access off, this Result has start and stop 0, giving duration 0 and no
			// throwable, so the status stays 200 unless offline mode is forced.
			result = this.new Result();
			statistics.setDBAccessed(false);
		}
		// Only a fresh probe is added to the statistics; counting the cached last Result again
		// would skew the average, minimum and maximum.
		if (statistics.getDBAccessed()) {
			statistics.update(result.getDuration());
		}

		// A cached Result is judged again here, so an error or slow probe keeps producing the
		// error status until the next real probe. With timeout 10000, a 12000 ms probe gives
		// status 404 under the default code.
		if (result.getThrowable() != null || result.getDuration() > keepAliveParams.timeout) {
			status = keepAliveParams.responseCodeOnTimeout;
		}
		if (keepAliveParams.forceOffline) {
			status = keepAliveParams.responseCodeOnTimeout;
		}
		// The status must be set before any body output is written and the response is committed.
		response.setStatus(status);
				
		// Response Page
		PrintWriter writer = response.getWriter();
		writeHeader(writer,status);
		writeBody(writer, result, displayResult, editable);
		writeFooter(writer);
	}

	public String getServletInfo() {
		return "Keepalive Servlet";
	}

	// ================================================================================================================
	// PAGE OUTPUT 
	// ================================================================================================================
	
	protected void writeHeader(PrintWriter writer, int status) {
		writer.println("<html><head><title>Beanstore Keep Alive Servlet</title></head>");
		writer.println("<body><h1>Beanstore Keep Alive Servlet</h1> <pre>");
		writer.println("You are connected to: " + serverInfo);
		writer.println("HTTP Response Status: " + status );
		writer.println("Timestamp: " + (new Date()).toString());
		writer.println("</pre><hr>");
	}

	protected void writeBody(PrintWriter writer, Result result, boolean displayResult, boolean editable) {
		
		Throwable t = result.getThrowable();
		// Formats a millisecond count as minutes:seconds:millis; in a time zone with a whole-hour
		// offset, a timeout of 10000 appears as 00:10:000.
		SimpleDateFormat timedisplay = new SimpleDateFormat( "mm:ss:SSS" );
		// The checks below run in order and each overrides the previous message, so FORCE OFFLINE
		// wins over ERROR, which wins over TIMEOUT.
		String statusMessage = "OK";
		if (result.getDuration() > keepAliveParams.timeout) {
			statusMessage = "TIMEOUT";
		}
		if (t != null) {
			statusMessage = "ERROR";
		}
		if (keepAliveParams.forceOffline) {
			statusMessage = "FORCE OFFLINE";
		}
		writer.println("<h2>"+statusMessage+"</h2>");

		// Print Parameter Table
		writer.println("<h3>Parameter</h3>");
		// While offline mode is forced, only the button sending forceOffline=off is shown, so
		// parameters cannot be edited until normal mode returns.
		if (keepAliveParams.forceOffline) {
			writer.print("<FORM ACTION=" + servletName + " METHOD=GET><INPUT TYPE=submit VALUE=\"BACK TO NORMAL\"><INPUT TYPE=hidden name=forceOffline VALUE=off></FORM>");
		} else {
			if (editable) {
				writer.print("<FORM ACTION=" + servletName + " METHOD=GET> ");
				writer.print("<table border=\"1\">");
				writer.print("<tr><td>Timeout in msecs:</td><td><INPUT type=text name=timeout value=" + keepAliveParams.timeout + " SIZE=10></td></tr>");
				writer.print("<tr><td>DB access interval in msecs:</td><td><INPUT type=text name=pause value=" + keepAliveParams.pause + "></td></tr>");
				writer.print("<tr><td>Errorcode:</td><td><INPUT type=text name= responseCodeOnTimeout value=" + keepAliveParams.responseCodeOnTimeout + "></td></tr>");
				// Text values are escaped because they come from request parameters and are echoed
				// into attribute values; the numeric fields need no escaping.
				writer.print("<tr><td>Data Source Name:</td><td><INPUT type=text name=dsName value=\"" + escapeHtml(keepAliveParams.dsName) + "\"></td></tr>");
				writer.print("<tr><td>SQL-Statement:</td><td><INPUT type=text name=query value=\"" + escapeHtml(keepAliveParams.query) + "\"></td></tr>");
				// Keeps the page in edit mode after the form is submitted.
				writer.print("<INPUT TYPE=hidden name=edit VALUE=on>");
				writer.print("<INPUT TYPE=hidden name=prevAccessDB VALUE=" + (keepAliveParams.accessDB?"on":"off") + ">");
				writer.print("<tr><td>Access DB</td><td><INPUT TYPE = checkbox name=accessDB" + (keepAliveParams.accessDB?" checked":"") + "></td></tr>");
				writer.print("<tr><td>Display Result</td><td><INPUT TYPE = checkbox name=displayResult" + (displayResult?" checked":"") + ">" + "</td></tr>");
				writer.print("</table><BR><INPUT TYPE=submit VALUE=\"Set Parameters\"></FORM>");
			} else {
				writer.println("<table border=\"1\">");
				writer.print("<tr><td>");
				writer.print("Timeout");
				writer.print("</td><td>");
				writer.print(timedisplay.format( new Date(keepAliveParams.timeout)));
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("DB access interval");
				writer.print("</td><td>");
				writer.print(timedisplay.format( new Date(keepAliveParams.pause)));
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("Response Code (On Error)");
				writer.print("</td><td>");
				writer.print(keepAliveParams.responseCodeOnTimeout);
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("Data Source Name");
				writer.print("</td><td>");
				writer.print(escapeHtml(keepAliveParams.dsName));
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("SQL Statement");
				writer.print("</td><td>");
				writer.print(escapeHtml(keepAliveParams.query));
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("Access DB");
				writer.print("</td><td>");
				writer.print(keepAliveParams.accessDB);
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("Display Results");
				writer.print("</td><td>");
				writer.print(displayResult);
				writer.println("</td></tr>");
                writer.println("</table>");
				// The read-only view offers a button that reloads the page with edit=on.
				writer.print("<FORM ACTION=" + servletName + " METHOD=GET>");
				writer.print("<INPUT TYPE=submit VALUE=\"Edit Parameters\">");
				writer.print("<INPUT TYPE=hidden name=edit VALUE=on></FORM>");
			}
			// Shown in both edit and read-only mode; it switches the shared state offline for all
			// later requests.
			writer.print("<FORM ACTION=" + servletName + " METHOD=GET><INPUT TYPE=submit VALUE=\"FORCE OFFLINE\"><INPUT TYPE=hidden name=forceOffline VALUE=on></FORM>");
		}

		// Print Statistics
		writer.println("<h3>Statistics</h3>");
		// Printing also increments the total request counter.
		statistics.print(writer);
		
		writer.println("<h3>Memory Usage</h3>");
		writer.println("<table border=\"1\">");
		writer.print("<tr><td>");
		writer.print("Memory total");
		writer.print("</td><td>");
		// Values are in bytes, as reported by the Java runtime.
		writer.print(Runtime.getRuntime().totalMemory());
		writer.println("</td></tr>");
		writer.print("<tr><td>");
		writer.print("Memory free");
		writer.print("</td><td>");
		writer.print(Runtime.getRuntime().freeMemory());
		writer.println("</td></tr>");
		writer.println("</table>");

		// The exception message and trace are escaped, since they can contain markup characters
		// such as those in the query text.
		if (t != null) {
			writer.println("<hr>");
			writer.println("<pre>");
			writer.println("<h3>Message</h3>");
			writer.println(escapeHtml(t.getMessage()));
			writer.println("<h3>StackTrace</h3>");
			StringWriter traceWriter = new StringWriter();
			t.printStackTrace(new PrintWriter(traceWriter));
			writer.println(escapeHtml(traceWriter.toString()));
			writer.println("</pre>");
		}
		if (displayResult) {
			writer.println("<hr>");
			writer.println("<pre>");
			writer.println("<h3>RESPONSE</h3>");
			// A Result without a row set, for example after an error or with DB access off, prints
			// 'No Result'.
			if (result.getResultSet() != null) printResult(result.getResultSet(), writer);
			else writer.println("No Result");
			writer.println("</pre>");
		}
	}
	
	protected void writeFooter(PrintWriter writer) {
		writer.println("<hr>");
		writer.println("<pre>Version: " + servletVersion + " </pre>");
		writer.println("<hr>");
		writer.println("</body></html>");
	}

	/**
	 * Escapes characters with special meaning in HTML text and attribute values.
	 */
	private static String escapeHtml(String value) {
		// Null passes through unchanged. '&' is replaced first so the ampersands of the later
		// entities are not escaped again, so '<' becomes '&lt;' rather than '&amp;lt;'.
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
			.replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	// ================================================================================================================
	// DATABASE ACCESS 
	// ================================================================================================================
	
	protected Result checkDBAccess() {
		Result result = this.new Result();
		// The start time is taken before waiting for the statistics lock, so the measured duration
		// includes any time blocked behind another thread's probe.
		result.setStart(System.currentTimeMillis());
		// The lock makes the check and update of lastDBAccess one step, so only one thread probes
		// per pause window and the others reuse the last Result; update locks the same monitor.
		synchronized (statistics) {
			// With pause 5000 and a last access at t=100000, a request at t=103000 gets the cached
			// Result and one at t=105001 probes again. While lastDBAccess is still 0, the first
			// call probes unless pause exceeds the current epoch milliseconds.
			if (statistics.getLastDBAccess() + keepAliveParams.pause < System.currentTimeMillis()) {
				// Set before probing, so the timestamp marks the start of the attempt; the
				// successful-access time below copies it.
				statistics.setLastDBAccess(System.currentTimeMillis());
				probeDB(result);
				result.setStop(System.currentTimeMillis());
				statistics.setDBAccessed(true);
				statistics.setLastResult(result);
				if (result.getThrowable() == null) {
					statistics.setLastDBAccessSuccessful(statistics.getLastDBAccess());
				}
				return result;
			} else {
				statistics.setDBAccessed(false);
				// Returns the Result of an earlier probe, including its throwable and duration.
				return statistics.getLastResult();
			}
		}
		
	}
	
	protected void probeDB(Result result){
		Connection conn = null;
		final String dsName = keepAliveParams.dsName;
		ResultSet rs = null;
		final String query = keepAliveParams.query;
		Statement stmt = null;
		try {
			conn = lookupConnection(dsName);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			// Copies all rows into a disconnected CachedRowSet, so printResult can still read them
			// after the finally block closes the statement and connection.
			CachedRowSet cachedRs = RowSetProvider.newFactory().createCachedRowSet();
			cachedRs.populate(rs);
			result.setResultSet(cachedRs);
		} catch (Throwable t) {
			// Any failure, including errors, is stored in the Result instead of being thrown;
			// doGet turns it into the error status.
			result.setThrowable(t);
		} finally {
			// Each close has its own try, so a failure closing one resource does not stop the
			// others from being closed.
			try {
				if (rs != null) rs.close();
			} catch (Throwable t) {
			}
			try {
				if (stmt != null) stmt.close();
			} catch (Throwable t) {
			}
			try {
				if (conn != null) conn.close();
			} catch (Throwable t) {
			} 
		}
	} 

	public Connection lookupConnection ( String dataSource ) 
	throws NamingException, SQLException
	{
		// Resolves the name through JNDI, the default being 'jdbc/emulatedDS'. A failed lookup
		// throws, and probeDB records that in the Result. The caller must close the returned
		// connection.
		InitialContext ic = new InitialContext();
		DataSource ds = (DataSource) ic.lookup(dataSource);
		Connection conn = ds.getConnection();
		return(conn);
	}
	
	public void printResult(ResultSet result, PrintWriter writer) {
		try {
			// Prints the row set class name, then the column labels on one comma-separated line;
			// row values are not printed.
			writer.println(result.getClass().getName());
			// beforeFirst needs a scrollable result, which the CachedRowSet built in probeDB is.
			result.beforeFirst();
			result.next();

			ResultSetMetaData metaData = result.getMetaData();
			for (int i = 0; i < metaData.getColumnCount(); i++) {
				// A comma goes before every label except the first, so labels A and B print as 'A,
				// B'.
				if (i > 0)
					writer.print(", ");
				// JDBC column indexes start at 1
				writer.print( metaData.getColumnLabel(i + 1) );
			}
			writer.println(); 
			
		} catch (Throwable t) {
			writer.println(escapeHtml(String.valueOf(t)));
		}
	}
	

	// ================================================================================================================
	// INTERNAL CLASSES 
	// ================================================================================================================
	
	/**
	 * Wrapper class for keep-alive parameters. 
	 */
	public static class KeepAliveParams {
	    /**
	     * Milliseconds a probe may take before the response uses responseCodeOnTimeout.
	     */
	    public long timeout;
	    /**
	     * Minimum milliseconds between two real database probes; requests in between reuse the
	     * last Result.
	     */
	    public long pause;
	    public int responseCodeOnTimeout;
	    public boolean accessDB;
	    public boolean forceOffline;
	    public String dsName;
	    public String query;
	    
	    public void fetchParams() {
			// Writes to the static keepAliveParams rather than to this, so calling it on any
			// instance resets the shared settings.
			keepAliveParams.timeout	= NetworkConfig.getInteger("beanstore.server.keepAliveServlet.timeout", 10000);
			keepAliveParams.pause = NetworkConfig.getInteger("beanstore.server.keepAliveServlet.pause", 5000);
			keepAliveParams.accessDB = NetworkConfig.getBoolean("beanstore.server.keepAliveServlet.accessDB", false);
			keepAliveParams.responseCodeOnTimeout = NetworkConfig.getInteger("beanstore.server.keepAliveServlet.responseCodeOnTimeout", 404);
			keepAliveParams.dsName = NetworkConfig.getString("beanstore.server.keepAliveServlet.dsName", "jdbc/emulatedDS");
			keepAliveParams.query = NetworkConfig.getString("beanstore.server.keepAliveServlet.query", "SELECT COUNT(*) FROM DEVICE"); 
			// Offline mode is not loaded from configuration, so every reload returns to normal
			// operation.
			keepAliveParams.forceOffline = false;
	    	
	    }
	}

	
	/**
	 * Wrapper class for statistics-Values. 
	 */
	public static class Statistics {
		private long totalDBRequests = 0;
		private long totalRequests = 0;
		private long totalDuration = 0;
		/**
		 * -1 means no probe has been counted yet; update replaces it with the first duration, and
		 * print shows -1 until then.
		 */
		private long minDuration = -1;
		private long maxDuration = -1;
		private long recentDuration = 0;
		private long timestampUpdate = 0;
		private long timestampStart = 0;
		/**
		 * 0 means the database has never been accessed; print shows 'n.a.' for it.
		 */
		private long lastDBAccess = 0;
		private long lastDBAccessSuccessful = 0;
		private Result lastResult = null;
		private Caller forceOfflineCaller = null;
		private boolean forceOffline = false;
		private boolean dbAccessed = true;
		/**
		 * Ordered newest first, with at most one entry per address.
		 */
		private Vector callerList = new Vector();
		
		public void Statistic() {
			this.timestampStart = System.currentTimeMillis();
		}
		
		/**
		 * Updates all database-access related values 
		 */
		public synchronized void update(long duration) {
			// If durations 30 and then 12 arrive, min becomes 12, max 30 and the total 42 over 2
			// requests, so print shows an average of 21.
			this.recentDuration = duration;
			totalDuration += duration;
			totalDBRequests++;
			this.timestampUpdate = System.currentTimeMillis();
			// The minDuration < 0 test lets the first duration replace the -1 marker.
			if ((duration < minDuration) || (minDuration < 0) ) {
				minDuration = duration;
			}
			if (duration > maxDuration) {
				maxDuration = duration;
			}
		}
		

		public void setLastDBAccess(long accessmillis) {
			lastDBAccess = accessmillis;
		}
		public long getLastDBAccess() {
			return lastDBAccess;
		}
		public void setLastDBAccessSuccessful(long successmillis) {
			lastDBAccessSuccessful = successmillis;
		}
		public long getLastDBAccessSuccessful() {
			return lastDBAccessSuccessful;
		}

		public void setLastResult(Result result) {
			lastResult = result;
		}
		public Result getLastResult() {
			return lastResult;
		}
		public void setForcedOffline(boolean b,Caller caller) {
			forceOffline = b;
			forceOfflineCaller = caller;
		}

		public void setDBAccessed(boolean accessed) {
			dbAccessed = accessed;
		}
		public boolean getDBAccessed() {
			return dbAccessed;
		}

		public long getIncreasedRequestCount() {
			// Increments on every call, and print calls it once per rendered page, so the count
			// equals the number of statistics tables printed.
			return ++totalRequests;
		}
		
		public synchronized void addCallerToList(Caller caller) {
			Caller oldCaller = null;
			if (  callerList.size() > 0 ) {
				for (int i=0; i < callerList.size(); i++) {
					oldCaller = (Caller) (callerList.get(i));
					// drop repeated callers and entries older than 24 hours
					if (oldCaller.callerAddress.equals(caller.callerAddress) 
						|| oldCaller.callTime < (System.currentTimeMillis()-86400000L)  ) {
						callerList.remove(oldCaller);
						// Removing an entry shifts later entries left, so the index resets to -1
						// and the loop restarts at 0, rescanning the whole list after each
						// removal.
						i=-1;
					}
				}
			}
			// Inserted at index 0 so the list stays ordered newest first.
			callerList.insertElementAt(caller, 0);
		}
		public Vector getCallerList() {
			return callerList;
		}


		
		public void print(PrintWriter writer) {
			writer.println("<table border=\"1\">");
			writer.print("<tr><td>");
			writer.print("DB Accessed?");
			writer.print("</td><td>");
			writer.print(dbAccessed);
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("msecs since last DB Access");
			writer.print("</td><td>");
			// The elapsed time is computed when the page is printed, not when the database was
			// accessed.
			if (lastDBAccess==0) writer.print("n.a.");
			else writer.print(System.currentTimeMillis()-lastDBAccess);
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Last DB Access");
			writer.print("</td><td>");
			if (lastDBAccess==0) writer.print("n.a.");
			else writer.print(getFormattedTimestamp(lastDBAccess));
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Last Successful DB Access");
			writer.print("</td><td>");
			if (lastDBAccessSuccessful==0) writer.print("n.a.");
			else writer.print(getFormattedTimestamp(lastDBAccessSuccessful));
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("DB Access Duration");
			writer.print("</td><td>");
			writer.print(recentDuration);
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Average Duration");
			writer.print("</td><td>");
			// Guards the division while no probe has been counted yet.
			if (totalDBRequests == 0) writer.print("0");
			else writer.print(totalDuration/totalDBRequests);
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Min Duration");
			writer.print("</td><td>");
			writer.print(minDuration);
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Max Duration");
			writer.print("</td><td>");
			writer.print(maxDuration);
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Total Requests");
			writer.print("</td><td>");
			writer.print(getIncreasedRequestCount());
			writer.println("</td></tr>");
			writer.print("<tr><td>");
			writer.print("Total DB-Requests");
			writer.print("</td><td>");
			writer.print(totalDBRequests);
			writer.println("</td></tr>");
			if (forceOffline) {
				writer.print("<tr><td>");
				writer.print("Force Offline started");
				writer.print("</td><td>");
				// forceOfflineCaller is set together with forceOffline by setForcedOffline, so it
				// is present whenever this branch runs.
				writer.print(getFormattedTimestamp(forceOfflineCaller.callTime));
				writer.println("</td></tr>");
				writer.print("<tr><td>");
				writer.print("Force Offline called by");
				writer.print("</td><td>");
				writer.print( forceOfflineCaller.callerAddress);
				writer.println("</td></tr>");
			}
			writer.println("</table><BR>");

			writer.println("<table border=\"1\">");
			writer.println("<tr><td>Callers last 24h:</td><td>Called last:</td></tr>");
			Enumeration callerEnum = callerList.elements();
			Caller aCaller = null;
			while (callerEnum.hasMoreElements()) {
				aCaller = (Caller)callerEnum.nextElement();
				writer.println("<tr><td>");
				// Each caller address becomes a link to port 8082 on that host.
				writer.println("<a class=\"external\" href=\"http://"+aCaller.callerAddress + ":8082\">"+aCaller.callerAddress+"</a>");
				writer.println("</td><td>");				
				writer.println(getFormattedTimestamp(aCaller.callTime));
				writer.println("</td></tr>");
			}
			writer.println("</table>");
			
		}
		
		private String getFormattedTimestamp(long timestamp) {
			// A new formatter is made per call because SimpleDateFormat instances are not
			// thread-safe, and print can run on several request threads at once.
			SimpleDateFormat date = new SimpleDateFormat( "dd.MM.yy \'/\' HH:mm:ss/SSS" );
			String formattedTimestamp = date.format(new Date(timestamp));
			return formattedTimestamp;
		}

	};
	

	/**
	 * Non-static inner class, so instances are created through a servlet instance as this.new
	 * Caller(); the creator fills in the address, name and call time.
	 */
	public class Caller {
		public String callerAddress = "";
		public String callerName = "";
		public long callTime = 0;
	}
	/**
	 * Wrapper class for database access result. 
	 * 
	 */
	public class Result {
		private Throwable throwable = null;
		private long startMillis = 0;
		private long stopMillis = 0;
		private ResultSet resultSet = null;
		private boolean dbAccessed = true;
		
		public Result() {
		}

		public Result(Throwable t, long start, long stop) {
			throwable = t;
			startMillis = start;
			stopMillis = stop;
		}
		
		public void setStart(long start) {
			startMillis = start;
		}

		public void setStop(long stop) {
			stopMillis = stop;
		}

		/**
		 * A start of 1000 and a stop of 1250 give 250 ms; a Result whose start and stop were never
		 * set gives 0.
		 */
		public long getDuration() {
			return stopMillis - startMillis;
		}
		
		public Throwable getThrowable() {
			return throwable; 
		}
		
		public void setThrowable(Throwable t) {
			throwable = t; 
		}

		public ResultSet getResultSet() {
			return resultSet; 
		}
		
		public void setResultSet(ResultSet result) {
			resultSet = result; 
		}
		
	}
	

}

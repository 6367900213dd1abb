/*
 * Runs a minimal HTTP/1.0 server. run opens a ServerSocket on the configured port and hands each
 * accepted connection to a Sender on its own thread. Sender parses the request line and headers,
 * then picks one reply: a 501, a servlet call, a relayed fetch of an absolute http: URL, or a file
 * or directory listing from sendFile. Servlets are cached by name in the shared servlets table,
 * either registered up front or loaded by class name on first request, and each is initialised
 * with a ConfigImpl backed by system properties. RequestImpl and ResponseImpl adapt the socket
 * streams to the servlet API.
 */
package uk.co.calvanex.util.tcpip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Principal;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import uk.co.calvanex.util.DebugThread;

/**
 * A very simple HTTP server that serves files and dispatches requests to
 * servlets.
 */
public class HTTPServer extends BasicServer {
	/**
	 * Kept so destroy can close it; closing it makes the blocked accept in run throw, which ends
	 * the accept loop.
	 */
	protected ServerSocket socket;
	/**
	 * Read once, when run creates the ServerSocket, so setPort must be called before run.
	 */
	int port = 80;
	/**
	 * Maps a name to an already initialised HttpServlet; shared by every Sender thread and exposed
	 * read-only through ConfigImpl.
	 */
	Hashtable servlets = new Hashtable();
	/**
	 * Defaults to false; when true, unregistered servlet names, file requests and absolute http:
	 * URLs are all refused.
	 */
	boolean runRegisteredServletsOnly;

	/**
	 * Main routine to be called from the command line.
	 */

	public static void main(String args[]) {
		// Any argument equal to "-debug" turns on debug output; all other arguments are ignored.
		boolean debug = false;
		for(int i = 0; i < args.length; i++)
			if(args[i].equals("-debug"))
				debug = true;

		// Sets the JNDI initial context factory only when no value was supplied as a system
		// property, so a -D setting takes precedence.
		if(System.getProperty("java.naming.factory.initial") == null)
			System.getProperties().put("java.naming.factory.initial", "uk.co.calvanex.util.tcpip.JNDIServer");

		HTTPServer s = new HTTPServer();
		s.setDebug(debug);
		// Blocks in the accept loop until the socket is closed or an error occurs.
		s.run();
	}

	/**
	 * Shuts down the server
	 */

	public void destroy() {
		// Closing the socket makes run's accept throw; run sees the socket closed and stays
		// silent. A failure while closing is ignored.
		if(socket != null)
			try {
				socket.close();
			}
			catch(IOException e) {}
	}

	/**
	 * Provides access to the TCP/IP port on which the server listens.
	 */

	public int getPort() {
		return port;
	}

	/**
	 * Alters the TCP/IP port on which the server listens.
	 */

	public void setPort(int value) {
		port = value;
	}

	/**
	 * Provides a flag indicating whether servlets are instantiated
	 * automatically. If this flag is true then only servlets that are
	 * registered by the programmer are loaded and run.
	 */

	public boolean getRunRegisteredServletsOnly() {
		return runRegisteredServletsOnly;
	}

	/**
	 * Alters the flag indicating whether only registered servlets are run.
	 */

	public void setRunRegisteredServletsOnly(boolean value) {
		runRegisteredServletsOnly = value;
	}

	/**
	 * Enters a new servlet into the list of servlets that the server dispatches
	 * to.
	 */

	public void registerServlet(String name, HttpServlet servlet) {
		// init runs before put, so the table only ever holds servlets whose init returned
		// normally; on ServletException the trace is printed and nothing is registered. Reusing a
		// name replaces the earlier entry.
		try {
			servlet.init(new ConfigImpl());
			servlets.put(name, servlet);
		}
		catch(ServletException e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * The root routine that receives URLs and launches the relevant servlets.
	 */

	public void run() {
		// Each connection gets its own thread, so a slow client does not hold up accept; the loop
		// only ends by a thrown exception.
		try {
			// CREATE A SOCKET TO LISTEN FOR REQUESTS
			socket = new ServerSocket(port);

			// WHILE NOT FINISHED...
			while(true)
				new DebugThread(new Sender(socket.accept()), "PCMS-HTTPServer").start();
		}
		catch(Throwable t) {
			// After destroy the socket is closed and the exception is expected, so it is not
			// printed; a failure to bind leaves socket null and is printed.
			if(socket == null || !socket.isClosed())
				t.printStackTrace(System.out);
		}
	}

	/**
	 * Returns false when nothing is served so the caller can answer 404, true once a 200 reply is
	 * written. The path arrives without its leading slash, so it is tried relative to the working
	 * directory first, then from the filesystem root: "docs/a.html" is tried as-is, then as
	 * "/docs/a.html".
	 */
	protected boolean sendFile(String s, OutputStream os, boolean headerOnly) throws IOException {

		// CREATE A FILE OBJECT FROM THE URL
		File f = new File(s);
		if(!f.exists())
			f = new File(File.separator+s);
		// ONLY FILES UNDER THE WORKING DIRECTORY ARE SERVED, OTHERS ARE NOT FOUND
		if(!f.exists() || !inWorkingDirectory(f))
			return false;

		if(debug)
			System.out.println("HTTPServer: Sending  OK:  "+s);

		// WRITE THE RESPONSE
		PrintWriter ps = new PrintWriter(os, true);

		// A directory yields a generated HTML list with no Content-length; headerOnly is not
		// consulted in this branch.
		if(f.isDirectory()) {
			ps.println("HTTP/1.0 200 OK");
			ps.println("Content-type: text/html");
			ps.println();
			ps.println("<html>");
			ps.println("<body>");
			ps.println("<ul>");
			// list returns null on an I/O error, which leaves an empty list.
			String result[] = f.list();
			if(result != null)
				for(int i = 0; i < result.length; i++)
					ps.println("<li><a href="+(new File(f, result[i])).getPath().replace(File.separatorChar, '/')+">"+result[i]+"</a>");
			ps.println("</ul>");
			ps.println("</body>");
			ps.println("</html>");
		}
		else {
			ps.println("HTTP/1.0 200 OK");
			ps.println("Content-length: "+f.length());
			// Type is chosen by suffix only; any other suffix is sent as application/octet-stream.
			if(s.endsWith(".htm") || s.endsWith(".html") || s.endsWith(".shtml"))
				ps.println("Content-type: text/html");
			else if(s.endsWith(".js"))
				ps.println("Content-type: application/x-javascript");
			else if(s.endsWith(".jnlp"))
				ps.println("Content-type: application/x-java-jnlp-file");
			else
				ps.println("Content-type: application/octet-stream");
			// Modification time is written as a GMT date string.
			ps.println("Last-Modified: "+(new Date(f.lastModified())).toGMTString());
			ps.println();

			// For HEAD only the headers go out; sendData closes the file stream it is given.
			if(!headerOnly)
				sendData(new BufferedInputStream(new FileInputStream(f)), os);
		}
		return true;
	}

	/**
	 * Copies in 4096-byte chunks until read returns -1, and always closes the input; the output
	 * stays open because the caller still writes to it and closes it.
	 */
	protected void sendData(InputStream is, OutputStream os) throws IOException {
		try {
			byte buffer[] = new byte[4096];
			int nRead;
			while((nRead = is.read(buffer)) != -1)
				os.write(buffer, 0, nRead);
		}
		finally {
			is.close();
		}
	}

	/**
	 * Used on exception text in the 500 page so markup in a message shows literally, e.g. "a<b"
	 * becomes "a&lt;b"; single quotes are left unchanged.
	 */
	private static String escapeHtml(String s) {
		StringBuffer b = new StringBuffer();
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if(c == '<')
				b.append("&lt;");
			else if(c == '>')
				b.append("&gt;");
			else if(c == '&')
				b.append("&amp;");
			else if(c == '"')
				b.append("&quot;");
			else
				b.append(c);
		}
		return b.toString();
	}

	/**
	 * Serves exactly one request per connection, then closes the socket.
	 */
	public class Sender implements Runnable {
		private Socket socket;

		public Sender(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				try {
					// The raw socket stream is wrapped without buffering, and
					// ServletInputStream.readLine reads byte by byte, so after the headers are
					// read the body bytes are still in the stream for a servlet or for relaying.
					InputStreamImpl istream = new InputStreamImpl(socket.getInputStream());
					boolean headerOnly = false;
					String s = null;
					String query = null;
					String method = null;

					// EXTRACT REQUESTED FILE FROM INCOMING REQUEST
					String request = istream.readLine();
					if(debug)
						System.out.println("HTTPServer: Received "+request+" from "+socket.getInetAddress().getHostAddress());
					StringTokenizer st = new StringTokenizer(request);
					if(st.hasMoreTokens()) {
						method = st.nextToken();
						// Any other method leaves s null, which leads to the 501 reply.
						if(method.equals("GET") || method.equals("HEAD") || method.equals("POST"))
							if(st.hasMoreTokens()) {
								s = st.nextToken();
								// "/servlet/Foo?a=1" becomes s "servlet/Foo" and query "a=1"; the
								// query is split off before decoding, so an encoded '?' stays part
								// of the path.
								if(s.startsWith("/"))
									s = s.substring(1);
								int q = s.indexOf('?');
								if(q >= 0) {
									query = s.substring(q+1);
									s = s.substring(0, q);
								}
								// Decoding also turns '+' into a space.
								s = URLDecoder.decode(s);
								headerOnly = method.equals("HEAD");
							}
					}

					// READ ALL THE HEADERS
					Properties headers = new Properties();
					// The loop starts with the request line already in hand and stops at the blank
					// line; lines without a colon are skipped, names are lowercased, values
					// trimmed, and a repeated name keeps its last value.
					for(; !request.equals(""); request = istream.readLine()) {
						int i = request.indexOf(':');
						if(i >= 0)
							headers.put(request.substring(0, i).toLowerCase(), request.substring(i+1).trim());
					}

					// WRITE THE RESPONSE
					OutputStream ostream = new BufferedOutputStream(socket.getOutputStream());
					if(s == null) {
						if(debug)
							System.out.println("HTTPServer: Sending  Not Implemented to "+socket.getInetAddress().getHostAddress());
						PrintWriter ps = new PrintWriter(ostream, true);
						ps.println("HTTP/1.0 501 Not Implemented");
						ps.println();
						ps.println("<html><body>501: Not Implemented</body></html>");
					}
					else if(s.startsWith("servlet/") || query != null) {
						if(s.startsWith("servlet/"))
							s = s.substring(8);
						String servletName = s;
						String queryString = query;
						try {
							// SEE IF THE SERVLET IS REGISTERED
							HttpServlet servlet = (HttpServlet)servlets.get(servletName);
							if(servlet == null) {
								if(runRegisteredServletsOnly)
									throw new Exception();
								// The class is checked before it is instantiated, so a class that
								// is not an HttpServlet is never constructed.
								Class c = Class.forName(servletName, false, HTTPServer.class.getClassLoader());
								if(!HttpServlet.class.isAssignableFrom(c))
									throw new Exception();
								servlet = (HttpServlet)c.newInstance();
								servlet.init(new ConfigImpl());
								// Cached so later requests reuse the instance and its initialised
								// state.
								servlets.put(servletName, servlet);
							}

							// INVOKE THE SERVLET
							RequestImpl request2 = new RequestImpl(socket, method, servletName, queryString, headers, istream);
							ResponseImpl response = new ResponseImpl(ostream);
							servlet.service(request2, response);
							// send writes the status line and headers if the servlet never asked
							// for a writer or stream, e.g. when it writes no body.
							response.send();
							response.getWriter().flush();
						}
						catch(Exception ex) {
							if(debug)
								System.out.println("HTTPServer: Sending  ServerError: "+ex.toString()+" to "+socket.getInetAddress().getHostAddress());
							PrintWriter ps = new PrintWriter(ostream, true);
							ps.println("HTTP/1.0 500 Server Error");
							ps.println();
							ps.println("<html><body>500: Server Error<p>"+escapeHtml(ex.toString())+"</body></html>");
						}
					}
					else if(runRegisteredServletsOnly) {
						// ONLY REGISTERED SERVLETS ARE SERVED
						if(debug)
							System.out.println("HTTPServer: Sending  Not Implemented to "+socket.getInetAddress().getHostAddress());
						PrintWriter ps = new PrintWriter(ostream, true);
						ps.println("HTTP/1.0 501 Not Implemented");
						ps.println();
						ps.println("<html><body>501: Not Implemented</body></html>");
					}
					else if(s.startsWith("http:")) {
						URL url = new URL(s);
						HttpURLConnection connection = (HttpURLConnection)url.openConnection();
						// The client's method is reused for the outgoing request.
						connection.setRequestMethod(method);
						connection.setDoInput(true);
						// Only a POST has a body to pass on: a connection with output sends a POST
						connection.setDoOutput(method.equals("POST"));

						// Every client header is copied across under its lowercased name.
						Enumeration names = headers.propertyNames();
						while(names.hasMoreElements()) {
							String key = (String)names.nextElement();
							connection.setRequestProperty(key,headers.getProperty(key));
						}

						if(method.equals("POST")) {
							OutputStream ostream2 = connection.getOutputStream();
							String length = headers.getProperty("content-length");
							// Copies exactly Content-Length bytes from the client stream; with no
							// such header an empty body is sent.
							int count = length == null ? 0 : Integer.parseInt(length);
							while(--count >= 0)
								ostream2.write(istream.read());
							ostream2.close();
						}

						PrintWriter ps = new PrintWriter(ostream, true);
						// The remote status code and message are relayed under an HTTP/1.0 status
						// line.
						ps.println("HTTP/1.0 "+connection.getResponseCode()+" "+connection.getResponseMessage());
						// Index 0 is the remote status line, whose key is null, so the key check
						// skips it; the loop ends at the first null value.
						for(int i = 0;;i++) {
							String key = connection.getHeaderFieldKey(i);
							String value = connection.getHeaderField(i);
							if(value == null)
								break;
							// The body is sent as read, already de-chunked
							if(key != null && !key.equalsIgnoreCase("Transfer-Encoding"))
								ps.println(key+": "+value);
						}
						ps.println();

						// For error statuses getInputStream throws, so the error body is relayed
						// instead; it may be null, in which case no body is sent.
						if(!headerOnly) {
							InputStream istream2;
							try {
								istream2 = connection.getInputStream();
							}
							catch(IOException e) {
								istream2 = connection.getErrorStream();
							}

							if(istream2 != null)
								sendData(istream2, ostream);
						}
					}
					else if(method.equals("POST")) {
						if(debug)
							System.out.println("HTTPServer: Sending  Not Implemented to "+socket.getInetAddress().getHostAddress());
						PrintWriter ps = new PrintWriter(ostream, true);
						ps.println("HTTP/1.0 501 Not Implemented");
						ps.println();
						ps.println("<html><body>501: Not Implemented</body></html>");
					}
					else if(!sendFile(s, ostream, headerOnly)) {
						if(debug)
							System.out.println("HTTPServer: Sending  NotFound: "+s+" to "+socket.getInetAddress().getHostAddress());
						PrintWriter ps = new PrintWriter(ostream, true);
						ps.println("HTTP/1.0 404 Not Found");
						ps.println();
						ps.println("<html><body>404: Not Found</body></html>");
					}
					// Flush before close so the buffered reply reaches the client; the finally
					// block closes the socket even after a failure.
					ostream.flush();
					ostream.close();
				}
				finally {
					socket.close();
				}
			}
			catch(SocketException e) {}
			catch(Throwable t) {
				t.printStackTrace(System.out);
			}
		}
	}

	/**
	 * count is -1 for no limit; setCount(n) lets n more bytes through and then reports end of
	 * stream, so a servlet cannot read past the body. With count 3, three reads pass and the
	 * fourth returns -1.
	 */
	public static class InputStreamImpl extends ServletInputStream {
		private InputStream helper;
		private int count = -1;

		public InputStreamImpl(InputStream helper) {
			this.helper = helper;
		}

		public int read() throws IOException {
			if(count == 0)
				return -1;

			if(count > 0)
				count--;

			return helper.read();
		}

		/**
		 * Reads at most 1024 bytes, so a longer line continues on the next call; a trailing "\n"
		 * and then "\r" are dropped, so "Host: x\r\n" gives "Host: x", a blank line gives "" and
		 * end of stream gives null.
		 */
		String readLine() throws IOException {
			byte buf[] = new byte[1024];
			int count = readLine(buf, 0, buf.length);
			if(count > 0 && buf[count-1] == '\n')
				count--;
			if(count > 0 && buf[count-1] == '\r')
				count--;
			return count < 0 ? null : new String(buf, 0, count);
		}

		void setCount(int count) {
			this.count = count;
		}
	}

	/**
	 * One object serves as both config and context; init parameters are system properties, so a
	 * "-Dkey=value" setting is visible to every servlet. Lookups with no backing data return null.
	 */
	public class ConfigImpl implements ServletConfig, ServletContext {

		// ServletConfig and ServletContext implementation

		public String getInitParameter(String key) {
			return System.getProperty(key);
		}

		public Enumeration getInitParameterNames() {
			return System.getProperties().propertyNames();
		}

		public ServletContext getServletContext() {
			return this;
		}

		public Servlet getServlet(String name) throws ServletException {
			// Reads the same table Sender fills, so servlets loaded on demand appear here too.
			return (Servlet)servlets.get(name);
		}

		public Enumeration getServlets() {
			return servlets.elements();
		}

		public Enumeration getServletNames() {
			return servlets.keys();
		}

		public void log(String s) {
			System.out.println(s);
		}

		public void log(Exception e, String s) {
			System.out.println(s);
			e.printStackTrace(System.out);
		}

		public void log(String message, Throwable t) {
			System.out.println(message);
			t.printStackTrace(System.out);
		}

		public String getRealPath(String path) {
			return null;
		}

		public String getMimeType(String file) {
			return null;
		}

		public String getServerInfo() {
			// Uses the runtime class, so a subclass reports its own name.
			return HTTPServer.this.getClass().getName();
		}

		public Object getAttribute(String name) {
			return null;
		}

		public ServletContext getContext(String uripath) {
			return null;
		}

		public int getMajorVersion() {
			return 0;
		}

		public int getMinorVersion() {
			return 0;
		}

		public URL getResource(String path) {
			return null;
		}

		public InputStream getResourceAsStream(String path) {
			return null;
		}

		public Enumeration getAttributeNames() {
			return null;
		}

		public void setAttribute(String name, Object object) {
		}

		public void removeAttribute(String name) {
		}

		public RequestDispatcher getRequestDispatcher(String urlpath) {
			return null;
		}

		public String getServletName() {
			return null;
		}

		public RequestDispatcher getNamedDispatcher(String name) {
			return null;
		}

		public Set getResourcePaths(String path) {
			return null;
		}

		public String getServletContextName() {
			return null;
		}

		public String getContextPath() {
			return null;
		}
	}

	/**
	 * Built once per servlet call; parameters are parsed eagerly in the constructor.
	 */
	public static class RequestImpl implements HttpServletRequest {
		private Socket socket;
		private String method, servletName, queryString;
		private Properties headers;
		private InputStreamImpl istream;
		private Properties parameters = new Properties();

		public RequestImpl(Socket socket, String method, String servletName, String queryString, Properties headers, InputStreamImpl istream) {
			this.socket = socket;
			this.method = method;
			this.servletName = servletName;
			this.queryString = queryString;
			this.headers = headers;
			this.istream = istream;

			// Splits from the right at each '&': "a=1&b=&c" gives c="", b="", a="1". Pairs are
			// handled last to first, so with "a=1&a=2" the first value, "1", wins. Reassigning the
			// parameter leaves the field holding the full string.
			if(queryString != null)
				while(true) {
					int i = queryString.lastIndexOf('&');
					String s = queryString.substring(i+1);
					int j = s.indexOf('=');
					if(j >= 0)
						parameters.put(URLDecoder.decode(s.substring(0, j)), URLDecoder.decode(s.substring(j+1)));
					else if(s.length() > 0)
						parameters.put(URLDecoder.decode(s), "");
					if(i < 0)
						break;
					queryString = queryString.substring(0, i);
				}

			// A missing or non-numeric Content-Length gives -1, which leaves the stream unlimited.
			istream.setCount(getContentLength());
		}

		// ServletRequest and HttpServletRequest

		public int getContentLength() {
			try {
				return Integer.parseInt(headers.getProperty("content-length"));
			}
			catch(Exception e) {
				return -1;
			}
		}

		public String getContentType() {
			return headers.getProperty("content-type");
		}

		public String getProtocol() {
			return "HTTP/1.0";
		}

		public String getScheme() {
			return "http";
		}

		public String getServerName() {
			return socket.getLocalAddress().getHostName();
		}

		public int getServerPort() {
			return socket.getLocalPort();
		}

		public String getRemoteAddr() {
			return socket.getInetAddress().getHostAddress();
		}

		public String getRemoteHost() {
			return socket.getInetAddress().getHostName();
		}

		public String getRealPath(String path) {
			return null;
		}

		public ServletInputStream getInputStream() throws IOException {
			return istream;
		}

		public String getParameter(String key) {
			return parameters.getProperty(key);
		}

		/**
		 * Parameters hold one value per name, so the array has at most one element.
		 */
		public String[] getParameterValues(String key) {
			String result[] = new String[] {
				getParameter(key)
			};
			return result[0] == null ? null : result;
		}

		public Enumeration getParameterNames() {
			return parameters.keys();
		}

		public Object getAttribute(String name) {
			return null;
		}

		public BufferedReader getReader() throws IOException {
			return null;
		}

		public String getCharacterEncoding() {
			return null;
		}

		public Cookie[] getCookies() {
			return null;
		}

		public String getMethod() {
			return method;
		}

		/**
		 * Gives "/com.x.Foo" for servlet name com.x.Foo: no "servlet/" prefix and no query.
		 */
		public String getRequestURI() {
			return "/"+servletName;
		}

		public String getServletPath() {
			return getRequestURI();
		}

		public String getPathInfo() {
			return null;
		}

		public String getPathTranslated() {
			return null;
		}

		public String getQueryString() {
			return queryString;
		}

		public String getRemoteUser() {
			return null;
		}

		public String getAuthType() {
			return null;
		}

		/**
		 * Header names were stored lowercased, so lookups ignore case.
		 */
		public String getHeader(String key) {
			return headers.getProperty(key.toLowerCase());
		}

		public int getIntHeader(String key) {
			String result = headers.getProperty(key.toLowerCase());
			// A value that is not a number throws NumberFormatException.
			return result == null ? -1 : Integer.parseInt(result);
		}

		public long getDateHeader(String key) {
			return -1;
		}

		public Enumeration getHeaderNames() {
			return headers.keys();
		}

		public HttpSession getSession(boolean create) {
			return null;
		}

		public String getRequestedSessionId() {
			return null;
		}

		public boolean isRequestedSessionIdValid() {
			return false;
		}

		public boolean isRequestedSessionIdFromCookie() {
			return false;
		}

		public boolean isRequestedSessionIdFromUrl() {
			return false;
		}

		/**
		 * Always null, since getSession(boolean) returns null.
		 */
		public HttpSession getSession() {
			return getSession(true);
		}

		public boolean isRequestedSessionIdFromURL() {
			return false;
		}

		public Enumeration getAttributeNames() {
			return null;
		}

		public void setAttribute(String key, Object o) {
		}

		public Principal getUserPrincipal() {
			return null;
		}

		public Enumeration getHeaders(String name) {
			return null;
		}

		public boolean isSecure() {
			return false;
		}

		public String getContextPath() {
			return null;
		}

		public Enumeration getLocales() {
			return null;
		}

		public boolean isUserInRole(String role) {
			return false;
		}

		public Locale getLocale() {
			return null;
		}

		public void removeAttribute(String name) {
		}

		public RequestDispatcher getRequestDispatcher(String path) {
			return null;
		}

		public void setCharacterEncoding(String env) {
		}

		public Map getParameterMap() {
			return null;
		}

		public StringBuffer getRequestURL() {
			return null;
		}

		public int getLocalPort() {
			return socket.getLocalPort();
		}

		public String getLocalAddr() {
			return socket.getLocalAddress().getHostAddress();
		}

		public String getLocalName() {
			return null;
		}

		public int getRemotePort() {
			return -1;
		}
	}

	/**
	 * Both the writer and the byte stream write to the same out; headers live in Properties, one
	 * value per name, and the status starts at 200.
	 */
	public static class ResponseImpl extends ServletOutputStream implements HttpServletResponse {
		private OutputStream out;
		private PrintWriter writer;
		private Properties headers = new Properties();
		private int status = SC_OK;
		private String message = null;
		private boolean headerSent;

		public ResponseImpl(OutputStream out) {
			this.out = out;
			// Autoflush pushes each println straight to out, so headers from send precede any
			// bytes written with write.
			writer = new PrintWriter(out, true);
		}

		public void setContentLength(int len) {
			setIntHeader("Content-length", len);
		}

		public void setContentType(String type) {
			setHeader("Content-type", type);
		}

		/**
		 * The first call to either accessor commits the status and headers; later setHeader or
		 * setStatus calls change nothing already sent.
		 */
		public ServletOutputStream getOutputStream() throws IOException {
			send();
			return this;
		}

		public PrintWriter getWriter() throws IOException {
			send();
			return writer;
		}

		public String getCharacterEncoding() {
			return null;
		}

		public void addCookie(Cookie cookie) {
		}

		/**
		 * Exact, case-sensitive match on the name as set.
		 */
		public boolean containsHeader(String name) {
			return headers.containsKey(name);
		}

		public String encodeURL(String url) {
			return url;
		}

		public String encodeRedirectURL(String url) {
			return url;
		}

		public String encodeUrl(String url) {
			return encodeURL(url);
		}

		public String encodeRedirectUrl(String url) {
			return encodeRedirectURL(url);
		}

		/**
		 * Only records the code and message; send later writes them, e.g. sendError(404,
		 * "Missing") gives "HTTP/1.0 404 Missing" and a body "404: Missing".
		 */
		public void sendError(int sc, String msg) throws IOException {
			setStatus(sc, msg);
		}

		/**
		 * The message is "ServerError" whatever the code.
		 */
		public void sendError(int sc) throws IOException {
			sendError(sc, "ServerError");
		}

		public void sendRedirect(String location) throws IOException {
		}

		public void setDateHeader(String name, long date) {
		}

		public void reset() {
		}

		public void setHeader(String name, String value) {
			headers.put(name, value);
		}

		public void addHeader(String name, String value) {
		}

		public void addDateHeader(String name, long date) {
		}

		public void addIntHeader(String name, int value) {
		}

		public void setIntHeader(String name, int value) {
			headers.put(name, Integer.toString(value));
		}

		public void setBufferSize(int size) {
		}

		public boolean isCommitted() {
			return false;
		}

		public void setLocale(Locale locale) {
		}

		public void setStatus(int sc, String sm) {
			status = sc;
			message = sm;
		}

		public void setStatus(int sc) {
			setStatus(sc, null);
		}

		public int getBufferSize() {
			return 0;
		}

		public void flushBuffer() {
		}

		public Locale getLocale() {
			return null;
		}

		public void resetBuffer() {
		}

		public void setCharacterEncoding(String enc) {
		}

		public String getContentType() {
			return null;
		}

		// ServletOutputStream implementation

		public void write(int b) throws IOException {
			// Bytes go straight to out, bypassing the writer.
			out.write(b);
		}

		// Writes the status line and headers once, before any body output

		protected void send() {
			if(!headerSent) {

				// SEND THE STATUS LINE
				writer.println("HTTP/1.0 "+status+" "+(message == null ? "OK" : message));

				// SEND THE HEADERS
				Enumeration e = headers.keys();
				while(e.hasMoreElements()) {
					String key = (String)e.nextElement();
					writer.println(key+": "+headers.getProperty(key));
				}

				// SEND A ZERO LENGTH LINE TO INDICATE THE END OF THE HEADERS
				writer.println();
				// A message from sendError or setStatus(sc, sm) also produces a short HTML body
				// right after the blank line.
				if(message != null)
					writer.println("<html><body>"+status+": "+message+"</body></html>");
				// Later calls to send, getWriter or getOutputStream write no further headers.
				headerSent = true;
			}
		}
	}
}

/*
 * Receives an XML message in the body of a POST or PUT, decompresses it when the content type says
 * gzip, and joins its lines into one string. That string goes to the subclass's process method
 * together with the request and response. A GET only returns a small HTML page naming the concrete
 * class. init must run before any logging, because both localLog methods write through the context
 * it stores. An exception while reading or processing becomes a 500 reply carrying the exception
 * text.
 */
package uk.co.calvanex.system.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.zip.GZIPInputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BasicXMLMessageServlet extends HttpServlet  {

   /**
    * Static, so one switch turns logging on or off for every subclass at once; it starts true.
    */
   protected static boolean debug = true;

   protected ServletContext servletContext;

   /**
    * Keep the servlet context for logging.
    */
   public void init(ServletConfig config) throws ServletException {
      // Both localLog methods dereference this field, so logging works only after init has run.
      servletContext = config.getServletContext();
   }

   /**
    * Process the doGet
    */
   public void doGet(HttpServletRequest request,
           HttpServletResponse response)
		   throws IOException, ServletException {

	   PrintWriter pw = new PrintWriter(response.getOutputStream());
	   pw.println("<html><head><title>" + this.getClass().getName()
                          + "</title></head><body>");
	   pw.println("<h1>" + this.getClass().getName() + ".doGet()</h1>");
	   pw.println("</body></html>");
	   pw.close();
   }

   /**
    * Process the doPut by handing it to doPost.
    */
   public void doPut(HttpServletRequest request,
           HttpServletResponse response)
		   throws IOException, ServletException {

      doPost(request, response);
   }

   public void doPost(HttpServletRequest request,
           HttpServletResponse response)
		   throws IOException, ServletException {

	   request.getRemoteAddr();
	   
	   Object xml = null;

	   try {

		   xml = processXMLStream(request);

		   localLog("Received " + xml);

		   process(xml, request, response);

		   // Status 200 is set only when process returns without throwing; any exception skips it
		   // and takes the 500 path.
		   response.setStatus(HttpServletResponse.SC_OK);

	   } catch (Exception e) {
		   localLog("failed to read/persist XML", e);
		   response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.toString());
	   }
   }

   protected Object processXMLStream(HttpServletRequest request) throws IOException {

      String s = request.getContentType();
      // Only the exact type "application/x-gzip", compared ignoring case, turns on decompression;
      // a null type or any other value is read as plain text.
      boolean zip = (s == null ? false : s.equalsIgnoreCase("application/x-gzip"));

      InputStream inp = request.getInputStream();
      if (zip) {
        inp = new GZIPInputStream(inp);
      }

      return processStream(inp);
   }

   protected Object processStream(InputStream inp) throws IOException {

     StringBuffer xml = new StringBuffer();

     //read the XML string
     BufferedReader in = new BufferedReader(new InputStreamReader(inp));
     // Seeded with a non-null value so the loop runs at least once.
     String line = "";
     while (line != null) {
		line = in.readLine();
		if (line != null) {
			// readLine strips line endings and nothing replaces them, so "<a>\n<b/>\n</a>" becomes
			// "<a><b/></a>"; the reader uses the platform default charset.
			xml.append(line);
	 	}
     }

     return xml.toString();
   }

   protected void localLog(String message, Exception e) {
      if (debug)
         servletContext.log(message, e);
   }

   protected void localLog(String message) {
      if (debug)
         servletContext.log(message);
   }

   /**
    * With processStream as shown, the xml argument is always a String.
    */
   protected abstract void process(Object xml, HttpServletRequest request, HttpServletResponse response) throws Exception;

}

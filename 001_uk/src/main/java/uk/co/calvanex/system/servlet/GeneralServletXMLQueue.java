/*
 * Keeps the last fifteen XML texts it sends in a newest-first array and shows them as plain text
 * on a GET. enqueueMessage takes the XML from the first parameter of a GeneralRequestEx, records
 * it, and sends it as a TextMessage through the session and sender its caller supplies.
 */
package uk.co.calvanex.system.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralRequestEx;

/** This class demonstrates how a 'queue' can be implemented.
 * For debugging, it always remembers the last 15 messages.
 * The messages can be printed by pointing your browser to the servlet's URL.
 */
public class GeneralServletXMLQueue extends GeneralServletQueue
{
    
    protected String[] previous = new String[15];

    public GeneralServletXMLQueue() {
        for (int i = 0; i < previous.length; i++) {
            previous[i] = null;
        }
    }

    protected void storePrevious(String s) {
        // Shifts every entry one place toward the end and drops the oldest, so after a sixteenth
        // message the first one is gone.
        for (int i = previous.length-1; i > 0; i--) {
            previous[i] = previous[i-1];
        }
        previous[0] = s;
    }

    protected void enqueueMessage(GeneralRequest genRequest, QueueSession session, QueueSender sender)
        throws Throwable
    {
		// The cast fails with ClassCastException unless the request is a GeneralRequestEx whose
		// first parameter is a String.
		String xmlMessage = (String)((GeneralRequestEx)genRequest).params[0];

        storePrevious(xmlMessage);

        TextMessage message = session.createTextMessage(xmlMessage);
        sender.send(message);

    }
 
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        response.setContentType("text/plain");
        PrintWriter pw = new PrintWriter(response.getOutputStream());
        pw.println("Previous messages are:");
        for (int i = 0; i < previous.length; i++) {
            String s = previous[i];
            // Empty slots are skipped, so before fifteen messages only those stored are printed,
            // newest first.
            if (s != null) {
                pw.println("\n"+s);
            }
        }
        pw.close();
    }
    
}

/*
 * Serves a small HTTP endpoint that turns requests into device input. start binds a ServerSocket
 * and then calls super.start. run serves one connection at a time. For each one it reads the
 * request line, splits it into method and path, and skips the headers up to the blank line. A GET
 * with a non-empty path becomes a TaggedInput. That input is pushed onto the inherited fifo, the
 * input queue is notified, and run blocks until the input is acknowledged. Only then is a short
 * HTML page returned, so the browser's reply confirms that the input was handled.
 */
package uk.co.calvanex.system.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.util.InputQueue;

/**
 * Network control device. Parses and responds to remote control messages sent
 * to a TCP port and sends them as normal input to Beanstore.
 *
 */
public class Remote
    extends BasicPseudoDevice
{
    private ServerSocket ssocket;
    /**
     * Default port. Set it before start, because the socket is bound only there.
     */
    private int socket = 4532;

    /**
     * Return TCP port
     *
     */
    public int getSocket()
    {
        return socket;
    }

    /**
     * Set TCP port
     *
     */
    public void setSocket(int socket)
    {
        this.socket = socket;
    }

    /**
     * Start worker thread. Opens the socket and then calls super
     *
     */
    public void start()
    {
        try
        {
            // Binding happens first, so a busy or invalid port turns into a FatalError and
            // super.start is never reached.
            ssocket = new ServerSocket(socket);
            super.start();
        }
        catch (IOException ex)
        {
            throw new FatalError(ex);
        }
    }

    /**
     * Worker thread. Repeatedly accepts connections on the socket and parses
     * them as HTTP requests. A GET with a non-empty path sends the path as
     * input and waits for it to be acknowledged; an HTML page is returned
     *
     */
    public void run()
    {
        // Never exits. While one client waits for its acknowledgement, later connections wait in
        // the accept backlog.
        while (true)
        {
            Socket so = null;
            try
            {
                so = ssocket.accept();
                BufferedReader inp = new BufferedReader(new InputStreamReader
                    (so.getInputStream()));
                PrintWriter out = new PrintWriter(so.getOutputStream(), true);
                // A request line "GET /ok HTTP/1.0" gives method "GET" and filename "ok". A line
                // "GET /" leaves filename empty, so nothing is queued and only the page is
                // returned.
                String string = inp.readLine();
                String method = "";
                String filename = "";
                StringTokenizer tok = new StringTokenizer(string);
                if (tok.hasMoreTokens())
                {
                    method = tok.nextToken();
                }
                if (tok.hasMoreTokens())
                {
                    filename = tok.nextToken();
                    if (filename.startsWith("/"))
                    {
                        filename = filename.substring(1);
                    }
                }
                // Reads and discards header lines until the blank line that ends them.
                while (! string.equals(""))
                {
                    string = inp.readLine();
                }
                if (method.equals("GET"))
                {
                    if (filename.length() > 0)
                    {
                        debug(DEBUG_NORMAL, "queue input");
                        TaggedInput input = new TaggedInput(getName(),
                            filename, true, inputVisible);
                        // The input is pushed before tellListener, so the listener finds it.
                        // waitForAck then holds back the response.
                        fifo.push(input);
                        InputQueue.tellListener();
                        input.waitForAck();
                    }
                    out.println("HTTP/1.0 200 OK");
                    out.println("Content-type: text/html");
                    out.println();
                    out.println("<html><body>");
                    out.println("Beanstore Remote Control Device");
                    if (filename.length() > 0)
                    {
                        // The path comes from the client, so it is escaped before being echoed.
                        // For example, the path "a<b" shows as "name.a&lt;b".
                        out.println("Sent input " + escapeHtml(getName() + "."
                            + filename));
                    }
                    out.println("</body></html>");
                }
                else
                {
                    // Every method other than GET, such as POST or HEAD, gets a 501 with no
                    // content type.
                    out.println("HTTP/1.0 501 Not Implemented");
                    out.println();
                    out.println("<html><body>501: Not Implemented</body></html>");
                }
                out.flush();
                out.close();
                inp.close();
                so.close();
            }
            catch (ThreadDeath ex)
            {
                // ThreadDeath is rethrown so the thread can be stopped. Any other error is only
                // logged, and the loop goes on to the next connection.
                throw ex;
            }
            catch (Throwable t)
            {
                debug(DEBUG_EXCEPTION, t.toString());
            }
            finally
            {
                // Closes the socket even when an exception skipped the close above. Closing an
                // already closed Socket has no effect.
                if (so != null)
                {
                    try
                    {
                        so.close();
                    }
                    catch (IOException ex)
                    {
                    }
                }
            }
        }
    }

    /**
     * Escape text for inclusion in an HTML page
     *
     */
    private static String escapeHtml(String text)
    {
        // Replaces only <, >, & and double quote. For example, "x&y" becomes "x&amp;y".
        StringBuffer buf = new StringBuffer();
        for (int cx = 0; cx < text.length(); cx++)
        {
            char ch = text.charAt(cx);
            switch (ch)
            {
                case '<':
                    buf.append("&lt;");
                    break;
                case '>':
                    buf.append("&gt;");
                    break;
                case '&':
                    buf.append("&amp;");
                    break;
                case '"':
                    buf.append("&quot;");
                    break;
                default:
                    buf.append(ch);
                    break;
            }
        }
        return buf.toString();
    }

// Input implementation

    public static class TaggedInput
        extends Input
        implements ITaggedInput
    {
        public TaggedInput(String devname, Object value, boolean changed,
            boolean visible)
        {
            // run always passes changed as true and the device's inputVisible as visible.
            super(devname, value, changed, visible);
        }
    }
}

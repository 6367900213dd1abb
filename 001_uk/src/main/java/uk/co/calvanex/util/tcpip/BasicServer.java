package uk.co.calvanex.util.tcpip;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;

import uk.co.calvanex.util.DebugThread;

/**
 * This provides a basic server structure where information is
 * sent and retrieved via a DatagramSocket.
 */
public abstract class BasicServer extends Applet implements Runnable {

  /**
   * Test debugging state.
   * @return The debugging state.
   */
  public boolean getDebug() {
    return debug;
  }

  /**
   * This sets the debug indicator.  If true a message will be sent to stdout
   * every time a datagram is received.
   * @param b The debug variable.
   */
  public void setDebug(boolean b) {
    debug=b;
  }

  /**
   * The debug indicator.  If true a message will be sent to stdout
   * every time a datagram is received.
   */
  protected boolean debug;

  /**
   * The thread that performs the service.
   */
  protected Thread thread=null;

  /**
   * The DatagramSocket that receives the requests and sends the replies.
   */
  protected DatagramSocket socket=null;

  /**
   * Describe the parameters that can be set.  This returns a two
   * dimensional array.
   * @return The description of the debug parameter.
   */
  public String[][] getParameterInfo() {
    String[][] pinfo={{"debug","boolean","debug"}};
    return pinfo;
  }

  /**
   * Initialize the applet by getting the parameter.
   */
  public void init() {
    String s=getParameter("debug");
    // Debug is on only when the parameter is "true", in any case. A missing parameter leaves it
    // off.
    debug=(s!=null) && s.equalsIgnoreCase("true");
  }

  /**
   * Start the Applet.
   */
  public void start() {
    // Only one service thread is ever started, however often start is called.
    if (thread==null) {
      thread=new DebugThread(this,toString());
      // A daemon thread does not keep the JVM alive by itself.
      thread.setDaemon(true);
      thread.start();
    }
  }

  /**
   * Whether the file lies in the working directory, the folder the servers serve, once links and
   * .. are resolved.
   */
  protected static boolean inWorkingDirectory(File file) throws IOException {
    String root = new File(System.getProperty("user.dir")).getCanonicalPath();
    String path = file.getCanonicalPath();
    return path.equals(root) || path.startsWith(root.endsWith(File.separator) ? root : root + File.separator);
  }

  /**
   * Close the socket.
   */
  public void destroy() {
    // Closing the socket makes a blocked receive throw, which ends the service loop in subclasses
    // that catch it.
    if (socket!=null)
      socket.close();
  }

}

/*
 * Shows formatted print output one line at a time on a till display. The display is a serial port,
 * a socket or a local window, chosen by type at start. Print events accepted by printNotification
 * become output jobs on printFifo, and the thread begun in start takes them off in run and
 * executes each one against this object as its output device. drawString and tab build one text
 * line in lineBuffer, and endOfLine swaps the euro character and hands the line to the helper. A
 * JMX bean reports the settings and the connection state, and can reopen the connection.
 */
package uk.co.calvanex.system.device;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;
import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ReflectionException;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.common.TimedSocket;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface2.IJMXManager;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.util.Fifo;

public class TillWatch extends BasicApplet
  implements IOutputDevice, IPrintListener, Runnable
{

  /**
   * Selects the helper in start by a case-insensitive match with Dummy, Serial or Socket; it must
   * be set before start and before the JMX info is read.
   */
  private String type;
  private String comPort;
  private String host;
  /**
   * Used only by the socket helper; inside SerialTillWatch the name port refers to that class's
   * SerialPort field instead.
   */
  private int port;
  private int baudRate;
  /**
   * Passed unchanged both to the socket connect call and to the serial port open call.
   */
  private int timeout;
  /**
   * When true, fixForEuro turns oldEuro characters into spaces instead of swapping them for
   * newEuro.
   */
  private boolean removeCurrencySymbols;

  /**
   * fixForEuro replaces every oldEuro in a finished line with newEuro before the line goes to the
   * helper.
   */
  protected char oldEuro = 0x20AC;
  protected char newEuro = 0x80;
  protected String langID = "";
  protected ILangInfo langInfo;
  protected IDisplayInterface displayInterface =
    Configuration.getDisplayInterface();
  /**
   * Job queue shared by printNotification, which pushes, and run, which pops; both touch it only
   * while holding this object's monitor.
   */
  protected Fifo printFifo = new Fifo();

  /**
   * Text of the line being built; endOfLine sends it and then replaces it with an empty buffer.
   */
  private StringBuffer lineBuffer = new StringBuffer();
  /**
   * Count of characters already appended to lineBuffer in the current line.
   */
  private int currentCharPos = 0;
  /**
   * Column where the next drawString output starts; tab can move it past currentCharPos, and
   * drawString fills the gap with spaces, after which the two are equal again.
   */
  private int nextCharPos = 0;
  /**
   * Null before start, after an invalid type, after stop and after a display failure in endOfLine;
   * every use checks it for null.
   */
  private ITillWatchHelper helper;
  /**
   * Handle returned by the JMX register call in start, passed back to unregister in stop.
   */
  private Object jmxHandle;

  public void start()
  {
    super.start();
    // Starts the thread that executes run and drains printFifo.
    Thread thread = new InstanceThread(this, true);
    thread.start();
    displayInterface.addPrintListener(this);
    jmxHandle = JMXManagerFactory.findJMXManager(InstanceThread.currentInstance()).register(
      new TillWatchManager());
    // Language info passed to the formatter for each job; langNotification refreshes it.
    langInfo = displayInterface.getLangInfo(langID);
    if(type.equalsIgnoreCase("Dummy"))
    {
      helper = new DummyTillWatch(this);
    }
    else if(type.equalsIgnoreCase("Serial"))
    {
      helper = new SerialTillWatch();
    }
    else if(type.equalsIgnoreCase("Socket"))
    {
      helper = new SocketTillWatch();
    }
    else
    {
      // An unknown type leaves helper null, so queued jobs still execute but endOfLine discards
      // every line.
      log.logError(
        new StringBuffer().append(
          "TillWatch type ").append(type).append(
          " not valid (use 'Dummy', 'Serial' or 'Socket')").toString());
      return;
    }
    try
    {
      // A failed open is only logged and the helper is kept, so a socket or serial helper with no
      // stream writes nothing and reports ConnectionOkay false until ReinitialiseConnection
      // succeeds.
      helper.initConnection();
    }
    catch(VException ve)
    {
      log.logError("", ve);
    }
  }

  public void stop()
  {
    super.stop();
    displayInterface.removePrintListener(this);
    if(helper != null)
    {
      try
      {
        helper.closeConnection();
      }
      catch(VException ve)
      {
        log.logError("", ve);
      }
      // With helper cleared, any later endOfLine discards its line.
      helper = null;
    }
    JMXManagerFactory.findJMXManager(InstanceThread.currentInstance()).unregister(
      jmxHandle);
  }

  public void langNotification(LanguageEvent e)
  {
    langInfo = displayInterface.getLangInfo(langID);
  }

  /*
   * IPrintListener methods
   */
  public synchronized void printNotification(PrinterEvent event)
  {
    // Only events that name this device are handled.
    if(!event.useDevice(getName()))
    {
      return;
    }
    String alias = event.getAlias();
    // An alias on the event takes the place of the device name when the output format is chosen.
    String name = alias != null ? alias : getName();
    // A null job means nothing is queued and the worker is not woken.
    IOutputJob job = FormatController.getOutputJob(name, event, langInfo);
    if(job != null)
    {
      printFifo.push(job);
      // Wakes the run thread waiting on this monitor; the push and the notify both happen while
      // the lock is held.
      notify();
    }
  }

  /**
   * Always true, and setAutomaticPrinting has no effect.
   */
  public boolean getAutomaticPrinting()
  {
    return true;
  }

  public void setAutomaticPrinting(boolean value)
  {
  }

  public synchronized void restoreNotification(PrinterEvent event)
  {
  }

  public synchronized void printBufferNotification(PrinterBufferEvent event)
  {
  }

  /*
   * IOutputDevice methods
   */

  /*
   * Appends the text to the line, padded or truncated to the given width
   * and aligned within it, after any spaces owed from a preceding tab.
   */
  public void drawString(
    String s, int r, int alignment, boolean truncate)
    throws PrinterException
  {
    char[] charArray = s.toCharArray();
    int offset = 0, charArrayLength = charArray.length;
    int spacesNeeded = 0;
    // offset stays 0, so the usable length is the whole text.
    int charArrayUsableLength = charArrayLength - offset;
    // r is the field width, and 0 means the text's own width. Text longer than r is cut to r
    // characters when truncate is true; otherwise r grows to fit the text.
    if(r == 0)
    {
      r = charArrayUsableLength;
    }
    else if(charArrayUsableLength > r)
    {
      if(truncate)
      {
        // Drops characters from the end one at a time until exactly r remain, so the right-hand
        // part of the text is lost.
        while(charArrayUsableLength > r)
        {
          --charArrayLength;
          charArrayUsableLength = charArrayLength - offset;
        }
      }
      else
      {
        r = charArrayUsableLength;
      }
    }
    else
    {
      // Padding that fills the field; in the other branches it stays 0 because r then equals the
      // text length.
      spacesNeeded = r - charArrayUsableLength;
    }
    // Spaces owed to a tab that moved past the text written so far. Example: "abc", r 6, RIGHT,
    // nextCharPos 10 and currentCharPos 4 give 6 gap spaces and 3 padding spaces, with the text at
    // positions 9 to 11 of a 12-character piece, and both positions end at 16.
    int spacesFromLastTab = nextCharPos - currentCharPos;
    char[] newArray = new char[
      spacesFromLastTab + charArrayUsableLength + spacesNeeded];
    // Filling with spaces first keeps the tab gap and the padding blank around the copied text.
    for(int i = 0 ; i < newArray.length ; ++i)
    {
      newArray[i] = ' ';
    }
    switch(alignment)
    {
      // LEFT and any unrecognised alignment place the text straight after the tab gap, with the
      // padding after it.
      default:
        System.arraycopy(
          charArray, offset, newArray, spacesFromLastTab, charArrayUsableLength);
        break;
      case IOutputDevice.CENTER:
        // Integer division sends an odd space to the right: 3 padding spaces give 1 before the
        // text and 2 after it.
        System.arraycopy(
          charArray, offset, newArray,
          spacesFromLastTab+(spacesNeeded/2), charArrayLength-offset);
        break;
      case IOutputDevice.RIGHT:
        // All of the padding goes before the text.
        System.arraycopy(
          charArray, offset, newArray,
          spacesFromLastTab+spacesNeeded, charArrayUsableLength);
        break;
    }
    // Both counters reach the old nextCharPos plus r, because the new piece covers the tab gap and
    // the full field width.
    nextCharPos += r;
    currentCharPos += newArray.length;
    lineBuffer.append(newArray);
  }

  public void tab(int x)
  {

    // Tabs only move forward; a tab to a column at or before nextCharPos is ignored, and the text
    // continues where it is.
    if(nextCharPos < x)
    {
      nextCharPos = x;
    }
  }

  public void endOfLine()
  {
    // An empty buffer sends nothing, so a line with nothing drawn produces no output.
    if(lineBuffer.length() > 0 && helper != null)
    {
      try
      {
        String line = fixForEuro(lineBuffer.toString());
        helper.displayLine(line);
      }
      catch(VException e)
      {
        log.logError("Error displaying line... Disabling TillWatch", e);
        // The device then stays silent, and ReinitialiseConnection returns null when there is no
        // helper, so only a new start brings a helper back.
        helper = null;
      }
    }
    // The reset runs whether or not the line was sent, so each line starts at column 0.
    lineBuffer = new StringBuffer();
    currentCharPos = 0;
    nextCharPos = 0;
  }

  protected String fixForEuro(String line)
  {
    if(!removeCurrencySymbols)
    {
      line = line.replace(oldEuro, newEuro);
    }
    else
    {
      line = line.replace(oldEuro, ' ');
    }
    return line;
  }

  public void command(String s)
  {
  }

  public void endOfJob()
  {
    // Sends any unfinished last line of the job.
    endOfLine();
  }

  public void setOutputFont(Font font) throws PrinterException
  {
  }

  public void setOutputColor(Color color) throws PrinterException
  {
  }

  public void setUnderlined(boolean underlined) throws PrinterException
  {
  }

  public void bitmap(String filename,
    int width, int height, int align)
    throws PrinterException
  {
  }

  public void barcode(String code,
    int width, int height, int align, String symbology)
    throws PrinterException
  {
  }

  /*
   * Runnable methods
   */
  public void run()
  {
    IOutputJob job;
    while(true)
    {
      try
      {
        synchronized(this)
        {
          // The loop rechecks the queue after every wake instead of trusting a single wait.
          while(printFifo.empty())
          {
            wait();
          }
          job = (IOutputJob)printFifo.pop();
        }
        // The job runs outside the lock, so printNotification can queue more jobs meanwhile; this
        // object is handed to the job as its output device.
        job.execute(this);
      }
      catch(ThreadDeath t)
      {
        log.logError(t.toString(), t);
        // ThreadDeath is logged and rethrown so the thread can still be stopped; any other failure
        // is logged and the loop moves on to the next job.
        throw t;
      }
      catch(Throwable t)
      {
        log.logError(t.toString(), t);
      }
    }
  }

  /*
   * Class methods
   */
  public boolean getRemoveCurrencySymbols()
  {
    return removeCurrencySymbols;
  }

  public void setRemoveCurrencySymbols(boolean newValue)
  {
    removeCurrencySymbols = newValue;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String newValue)
  {
    type = newValue;
  }

  public int getTimeout()
  {
    return timeout;
  }

  public void setTimeout(int newValue)
  {
    timeout = newValue;
  }

  public String getComPort()
  {
    return comPort;
  }

  public void setComPort(String newValue)
  {
    comPort = newValue;
  }

  public int getBaudRate()
  {
    return baudRate;
  }

  public void setBaudRate(int newValue)
  {
    baudRate = newValue;
  }

  public String getHost()
  {
    return host;
  }

  public void setHost(String newValue)
  {
    host = newValue;
  }

  public int getPort()
  {
    return port;
  }

  public void setPort(int newValue)
  {
    port = newValue;
  }

  /**
   * Contract shared by the connection types that TillWatch drives through the helper field.
   */
  private interface ITillWatchHelper
  {
    void displayLine(String line) throws VException;
    boolean connectionOkay();
    void initConnection() throws VException;
    void closeConnection() throws VException;
  }

  /**
   * Writes lines to a PrintStream set by a subclass's initConnection; a null os means there is no
   * connection, and displayLine then does nothing.
   */
  private abstract class BaseTillWatch
    implements ITillWatchHelper
  {
    protected PrintStream os;

    public boolean connectionOkay()
    {
      return os != null;
    }

    public void displayLine(String s) throws VException
    {
      if(os != null)
      {
        // Each line gets a carriage return before println's own line separator; the stream was
        // made with automatic flushing, so println pushes it out at once.
        os.println(new StringBuffer().append(s).append('\r').toString());
        // On a write error the connection is closed and reopened, and the line is written once
        // more. If that still fails, os is cleared so connectionOkay reports false, and the
        // VException makes endOfLine drop the helper.
        if(os.checkError())
        {
          closeConnection();
          initConnection();
          os.print(new StringBuffer().append(s).append('\r').toString());
          if(os.checkError())
          {
            os = null;
            throw new VException("Error displaying line");
          }
        }
      }
    }
  }

  /**
   * Connects over TCP through TimedSocket, using the outer host, port and timeout.
   */
  private class SocketTillWatch
    extends BaseTillWatch
    implements ITillWatchHelper
  {

    Socket socket;

    public void closeConnection() throws VException
    {
      try
      {
        // The stream is closed before the socket, and both fields are cleared, so a second
        // closeConnection does nothing.
        if(os != null)
        {
          os.close();
          os = null;
        }
        if(socket != null)
        {
          socket.close();
          socket = null;
        }
      }
      catch(IOException e)
      {
        throw new VException("Error closing Socket TillWatch", e);
      }
    }

    public void initConnection() throws VException
    {
      try
      {
        socket = TimedSocket.getSocket(
          host, port, timeout);
        os = new PrintStream(socket.getOutputStream(), true);
      }
      catch(IOException e)
      {
        throw new VException("Error initializing Socket TillWatch", e);
      }
    }
  }

  /**
   * Writes to the serial port named by comPort at baudRate, fixed at 8 data bits, 1 stop bit, no
   * parity and no flow control.
   */
  private class SerialTillWatch
    extends BaseTillWatch
    implements ITillWatchHelper
  {
    /**
     * Shadows the outer int port inside this class.
     */
    SerialPort port;

    public void closeConnection() throws VException
    {
      if(os != null)
      {
        os.close();
        os = null;
      }
      if(port != null)
      {
        port.close();
        port = null;
      }
    }

    public void initConnection() throws VException
    {
      try
      {
        CommPortIdentifier serialPort =
          CommPortIdentifier.getPortIdentifier(comPort);
        if(serialPort == null)
        {
          // A null identifier is logged with the port name before failing.
          log.logError(new StringBuffer().append(
            "Unable to get port ").append(comPort).toString());
          throw new VException("Error initializing Serial TillWatch");
        }
        // Opens the port under the owner name TillWatch, waiting up to timeout milliseconds if
        // another owner holds it.
        port = (SerialPort)serialPort.open("TillWatch", timeout);
        port.setSerialPortParams(baudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
          SerialPort.PARITY_NONE);
        port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
        // os is set last, so if any earlier step fails it stays null and connectionOkay reports
        // false.
        os = new PrintStream(port.getOutputStream(), true);
      }
      catch(NoSuchPortException e)
      {
        // Each failure is wrapped in a VException that carries the original exception.
        throw new VException("Error initializing Serial TillWatch", e);
      }
      catch(PortInUseException e2)
      {
        throw new VException("Error initializing Serial TillWatch", e2);
      }
      catch(UnsupportedCommOperationException e3)
      {
        throw new VException("Error initializing Serial TillWatch", e3);
      }
      catch(IOException e4)
      {
        throw new VException("Error initializing Serial TillWatch", e4);
      }
    }
  }

  /*
   * TillWatchManager class
   */
  public class TillWatchManager implements IJMXManager.NamedObject, DynamicMBean
  {

    /*
     * DynamicMBean methods
     */
    public MBeanInfo getMBeanInfo()
    {
      // The attribute list depends on type at the time the info is requested: two common
      // attributes, plus three more for Serial or Socket, all readable and none writable.
      Vector attribs = new Vector();
      attribs.addElement(
        new MBeanAttributeInfo("TillWatchType",
          "java.lang.String", "The type of the Till Watch interface",
          true, false, false));
      attribs.addElement(
        new MBeanAttributeInfo("ConnectionOkay",
          "boolean", "Whether the connection is currently okay",
          true, false, false));

      if(type.equalsIgnoreCase("Serial"))
      {
        attribs.addElement(
          new MBeanAttributeInfo("ComPort",
            "java.lang.String", "The port to connect to",
            true, false, false));
        attribs.addElement(
          new MBeanAttributeInfo("BaudRate",
            "int", "The baud rate",
            true, false, false));
        attribs.addElement(
          new MBeanAttributeInfo("Timeout",
            "int", "The timeout to use when connecting",
            true, false, false));
      }
      else if(type.equalsIgnoreCase("Socket"))
      {
        attribs.addElement(
          new MBeanAttributeInfo("Host",
            "java.lang.String", "The host to connect to",
            true, false, false));
        attribs.addElement(
          new MBeanAttributeInfo("Port",
            "int", "The port number to connect to",
            true, false, false));
        attribs.addElement(
          new MBeanAttributeInfo("Timeout",
            "int", "The timeout to use when connecting",
            true, false, false));
      }
      MBeanAttributeInfo[] attribsArray =
        new MBeanAttributeInfo[attribs.size()];
      attribs.copyInto(attribsArray);
      MBeanOperationInfo[] opers = new MBeanOperationInfo[1];
      // The single operation takes no parameters and returns a String.
      opers[0] = new MBeanOperationInfo("ReinitialiseConnection",
        "Reinitialise the connection", null,
        "java.lang.String", MBeanOperationInfo.ACTION);
      return new MBeanInfo(
        TillWatch.this.getClass().getName(), null,
        attribsArray, null, opers, null);
    }

    public String getName()
    {
      return TillWatch.this.getName();
    }

    public Object getAttribute(String attributeName)
      throws AttributeNotFoundException, MBeanException, ReflectionException
    {
      // Unmatched names give null rather than an exception, and the serial and socket settings are
      // returned whatever the type.
      if(attributeName.equals("ConnectionOkay"))
      {
        if(helper != null)
        {
          return new Boolean(helper.connectionOkay());
        }
        return Boolean.FALSE;
      }
      else if(attributeName.equals("TillWatchType"))
      {
        return TillWatch.this.getType();
      }
      else if(attributeName.equals("Timeout"))
      {
        return new Integer(TillWatch.this.getTimeout());
      }
      else if(attributeName.equals("ComPort"))
      {
        return TillWatch.this.getComPort();
      }
      else if(attributeName.equals("BaudRate"))
      {
        return new Integer(TillWatch.this.getBaudRate());
      }
      else if(attributeName.equals("Host"))
      {
        return TillWatch.this.getHost();
      }
      else if(attributeName.equals("Port"))
      {
        return new Integer(TillWatch.this.getPort());
      }
      return null;
    }

    /**
     * Writes are ignored; the info marks every attribute read-only.
     */
    public void setAttribute(Attribute attribute)
      throws AttributeNotFoundException, InvalidAttributeValueException,
        MBeanException, ReflectionException
    {
    }

    public AttributeList getAttributes(String[] attributes)
    {
      // Bulk reads and writes are not provided and return null.
      return null;
    }

    public AttributeList setAttributes(AttributeList attributes)
    {
      return null;
    }

    public Object invoke(String actionName, Object[] params, String[] signature)
      throws MBeanException, ReflectionException
    {
      if(actionName.equals("ReinitialiseConnection"))
      {
        try
        {
          // With no helper, the operation returns null and nothing is opened.
          if(helper == null)
          {
            return null;
          }
          // Closing first releases the old stream, socket, port or window before a new one is
          // opened.
          helper.closeConnection();
          helper.initConnection();
          return "Success";
        }
        catch(Throwable t)
        {
          log.logError("Error in ReinitialiseConnection", t);
          return new StringBuffer().append(
            "Error: ").append(getErrorMessage("", t)).toString();
        }
      }
      return null;
    }

    /**
     * Adds t's message to the prefix and, for a VException with a detail, recurses on that detail
     * with ": " appended; a VException A whose detail has message B yields A: B, which invoke
     * prefixes with Error: .
     */
    private String getErrorMessage(String message, Throwable t)
    {
      message = new StringBuffer().append(message).
        append(t.getMessage()).toString();
      if(t instanceof VException)
      {
        VException ve = (VException)t;
        if(ve.getDetail() != null)
        {
          message = getErrorMessage(
            new StringBuffer().append(message).append(": ").toString(),
            ve.getDetail());
        }
      }
      return message;
    }

  }

  /**
   * Shows lines in a local window instead of on a device; the class is static, so the owning
   * TillWatch is passed to the constructor.
   */
  static class DummyTillWatch
    implements ITillWatchHelper
  {

    private static final int MAX_LINES = 200;
    private static final int MAX_CHARS = 40;

    private Frame frame;
    PrinterList list;

    private final TillWatch tillWatch;
    
    private DummyTillWatch(TillWatch tillWatch)
    {
      this.tillWatch = tillWatch;
    }

    public boolean connectionOkay()
    {
      // Connected here means the window exists.
      return frame != null;
    }

    public void closeConnection() throws VException
    {
      if(frame != null)
      {
        list = null;
        frame.dispose();
        frame = null;
      }
    }

    public void initConnection() throws VException
    {
      list = new PrinterList(this);
      frame = new Frame();
      frame.setTitle("TillWatch");
      list.setFont(new Font("monospaced", Font.PLAIN, 12));
      frame.add(list);
      frame.pack();
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // The window is 325 by 400 pixels at the left edge with its top 428 pixels above the bottom
      // of the screen, and it starts minimised.
      frame.setBounds(0, dim.height-400-28, 325, 400);
      frame.setState(Frame.ICONIFIED);
      frame.show();
    }

    public void displayLine(String line)
    {
      // Trims the oldest lines only while the count is above MAX_LINES, so with 201 lines held one
      // is removed and one added, and 201 remain.
      for(int count = list.getItemCount() ; count > DummyTillWatch.MAX_LINES ; count--)
      {
        list.remove(0);
      }
      list.addItem(line);
    }

    /**
     * Scrollable text view backed by a canvas whose preferred height grows with the lines held in
     * items.
     */
    public static class PrinterList extends ScrollPane
    {

      Vector items;
      private Canvas canvas;
      boolean scrollNeeded;

      private final DummyTillWatch dummyTillWatch;

      public PrinterList(DummyTillWatch dummyTillWatch)
      {
        this.dummyTillWatch = dummyTillWatch;
        items = new Vector();
        canvas = new Canvas()
        {
          // Grows only once the lines no longer fit, which is what lets the scroll pane scroll.
          private Dimension preferredSize = new Dimension(0, 0);

          public Dimension getPreferredSize()
          {
              return preferredSize;
          }

          public void paint(Graphics g)
          {
            Dimension size = getSize();
            int pageLinesHeight = 0;
            FontMetrics fm = g.getFontMetrics();
            int lineHeight = fm.getHeight();
            // A vertical rule at MAX_CHARS widths of W marks where a 40-column line ends.
            int x = DummyTillWatch.MAX_CHARS*fm.charWidth('W');
            g.drawLine(x, 0, x, (int)size.getHeight());
            // items is read under the PrinterList lock, the same lock remove holds.
            synchronized(PrinterList.this)
            {
              int lineCount = items.size();
              if(lineCount >= 1)
              {
                pageLinesHeight = lineCount * lineHeight;
                // Bottom-aligns the text: 3 lines of 15 pixels on a 100-pixel canvas put the first
                // baseline at 55 plus ascent and leading.
                int y = (size.height - pageLinesHeight) +
                  fm.getAscent() + fm.getLeading();
                for(int i = 0; i < lineCount; i++)
                {
                  g.drawString((String) items.elementAt(i), 0, y);
                  y += lineHeight;
                }
              }
            }
            // When the text outgrows the canvas, the canvas takes the text height and the pane is
            // laid out again.
            if(pageLinesHeight > preferredSize.height)
            {
                preferredSize = new Dimension(size.width, pageLinesHeight);
                PrinterList.this.doLayout();
                scrollNeeded = true;
            }
            if(scrollNeeded)
            {
                // Scrolls to the bottom so the newest line stays in view after each change.
                setScrollPosition(0, preferredSize.height);
                scrollNeeded = false;
            }
          }
        };
        add(canvas);
      }
      public int getItemCount()
      {
        return items.size();
      }
      public void addItem(String s)
      {
        items.addElement(s);
        scrollNeeded = true;
        // Asks for a repaint within 1000 milliseconds, and that paint scrolls to the bottom.
        canvas.repaint(1000L);
      }
      public synchronized void remove(int i)
      {
        items.removeElementAt(i);
        scrollNeeded = true;
        canvas.repaint(1000L);
      }
    }
  }

}

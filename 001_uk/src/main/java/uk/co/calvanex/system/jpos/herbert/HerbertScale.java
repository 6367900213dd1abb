/*
 * Serial-port scale service that probes a port, reads the device's firmware version, and passes
 * all weighing and identity work to a plugin chosen by that version. testPort runs the probe and
 * stores the port, streams and version in fields; open then reads configuration, registers the
 * object with a JMX server and builds the plugin from those fields. The identity getters,
 * readLiveWeight and zeroScale delegate to the plugin, so they can only be used after a successful
 * open. readWeight loops over live readings to return one stable weight. The price, tare and text
 * display features report no capability and do nothing.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TooManyListenersException;

import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScaleConst;
import jpos.services.EventCallbacks;

import org.apache.log4j.Logger;

import uk.co.calvanex.system.jpos.SerialPortService;

public class HerbertScale extends SerialPortService implements
  LiveWeighScaleService, ScaleConst, SerialPortEventListener,
  HerbertScaleMBean
{
  /**
   * Set only when testPort succeeds, and handed to the plugin in open.
   */
  private SerialPort port;
  /**
   * The streams are assigned for every probed port, including ones that fail, and the plugin
   * receives whatever the last probe left here.
   */
  private InputStream inp;
  private OutputStream out;
  
  /**
   * -1 means no minimum is configured, which switches off the version check in open.
   */
  private int minFirmwareVersion = -1;
  /**
   * Reset to 0 at the start of each probe and built digit by digit from the reply.
   */
  private int firmwareVersion;
  
  private ScalePlugin plugin;
  
  /**
   * Lets readWeight avoid returning the same stable non-zero weight twice in a row.
   */
  private int lastReturnedWeight;

  private Logger log = Logger.getLogger(getClass());

  /**
   * Control codes used only by the fallback probe in testPort.
   */
  private static final int ENQ = 0x05;
  private static final int NAK = 0x15;
  private static final int NUL = 0x00;
  private static final int CAN = 0x18;
  private static final int ACK = 0x06;

  public void open(String logicalName, EventCallbacks cb) throws JposException
  {
    super.open(logicalName, cb);
    
    // May be configured as a number or a string; a string that is not an integer throws
    // NumberFormatException out of open.
    Object obj = configEntry.getPropertyValue("minFirmwareVersion");
    if (obj instanceof Number)
    {
      minFirmwareVersion = ((Number)obj).intValue();
    }
    else if (obj instanceof String)
    {
      minFirmwareVersion = Integer.parseInt((String)obj);
    }

    // Default JMX domain used to pick the server; the mbeanServerDomain property overrides it.
    String mbeanServerDomain = "Beanstore";
    obj = configEntry.getPropertyValue("mbeanServerDomain");
    if (obj instanceof String)
    {
      mbeanServerDomain = (String)obj;
    }

    try
    {
      MBeanServer server = null;
      ArrayList list = MBeanServerFactory.findMBeanServer(null);
      // The loop has no break, so if several servers share the domain the last one found wins.
      // With no match the first server is used, and with no server the service is not registered.
      for (int i=0; i<list.size(); i++)
      {
        MBeanServer tempServer = (MBeanServer)list.get(i);
        if (tempServer.getDefaultDomain().equals(mbeanServerDomain))
        {
          server = tempServer;
        }
      }
      if ((server==null) && (list.size() > 0))
      {
        server = (MBeanServer)list.get(0);
      }
      if (server!=null)
      {
        // Registered as HerbertScale:logicalName=<logicalName>. Any failure here, such as the name
        // already being registered, is swallowed so that open continues.
        server.registerMBean(this, 
          new ObjectName(
            "HerbertScale",
            "logicalName",logicalName
          )
        );
      }
    }
    catch (Exception e)
    {
      // Ignore
    }
    
    // Only logs; firmware older than the minimum still goes on to plugin selection.
    if ((minFirmwareVersion >= 0) && (firmwareVersion < minFirmwareVersion))
    {
      log.error("Firmware version " + firmwareVersion + 
        " less than minimum " + minFirmwareVersion);
    }
    
    // Exactly 121 selects one plugin. Any other value below 200, including the initial 0, fails
    // with JPOS_E_NOHARDWARE. 200 or higher selects the other plugin.
    if (firmwareVersion==121)
    {
      plugin = new CS500ScalePlugin(port, inp, out, log);
    }
    else if (firmwareVersion < 200)
    {
      throw new JposException(JposConst.JPOS_E_NOHARDWARE);
    }
    else
    {
      plugin = new CS510ScalePlugin(port, inp, out, log);
    }
  }

  public boolean getCapDisplay()
  {
    return false;
  }
  
  public String getPhysicalDeviceDescription()
  {
    return plugin.getPhysicalDeviceDescription();
  }

  public String getPhysicalDeviceName()
  {
    return plugin.getPhysicalDeviceName();
  }

  public int getMaximumWeight()
  {
    return plugin.getMaximumWeight();
  }

  public int getWeightUnit()
  {
    return SCAL_WU_GRAM;
  }

  public boolean getCapLiveWeight() throws JposException
  {
    return true;
  }

  public boolean getCapDetectOverweight()
  {
    return plugin.getCapDetectOverweight();
  }

  public String getMinimumWeightString() throws JposException
  {
    return plugin.getMinimumWeightString();
  }

  public String getMaximumWeightString() throws JposException
  {
    return plugin.getMaximumWeightString();
  }

  public String getWeightIntervalString() throws JposException
  {
    return plugin.getWeightIntervalString();
  }

  public String getDisplayMake() throws JposException
  {
    return plugin.getDisplayMake();
  }

  public String getDisplayModel() throws JposException
  {
    return plugin.getDisplayModel();
  }

  public String getManufacturer() throws JposException
  {
    return plugin.getManufacturer();
  }

  public String getSerialNumber() throws JposException
  {
    return plugin.getSerialNumber();
  }

  public String getHardwareSerialNumber() throws JposException
  {
    return plugin.getHardwareSerialNumber();
  }

  public String getFirmwareVersion() throws JposException
  {
    return plugin.getFirmwareVersion();
  }

  public String getFirmwareChecksum() throws JposException
  {
    return plugin.getFirmwareChecksum();
  }
  
  public synchronized void readLiveWeight(boolean ack, int[] weightData,
    boolean[] stable, boolean[] duplicate) throws JposException
  {
    plugin.readLiveWeight(ack, weightData, stable, duplicate);
  }
  
  public void readWeight(int[] weightData, int timeout) throws JposException
  {
    // A timeout of -1 waits forever. Otherwise the deadline is absolute, so a timeout of 0 makes
    // exactly one attempt before throwing JPOS_E_TIMEOUT.
    long target = timeout==-1 ? Long.MAX_VALUE : 
      System.currentTimeMillis()+timeout;
    boolean[] stable = new boolean[1];
    boolean[] duplicate = new boolean[1];
    for (;;)
    {
      // ack is always false here. readLiveWeight holds the object lock for each reading, not for
      // the whole loop.
      readLiveWeight(false, weightData, stable, duplicate);
      // A stable reading is accepted only if it is zero or differs from the last returned weight.
      // Example: after 250 is returned, further stable 250 readings keep looping until the
      // deadline; a stable 0 is returned and resets the memory, so the next 250 is accepted again.
      if (stable[0] && (weightData[0]==0 || 
        weightData[0]!=lastReturnedWeight))
      {
        break;
      }
      if (System.currentTimeMillis() >= target)
      {
        throw new JposException(JposConst.JPOS_E_TIMEOUT);
      }
    }
    lastReturnedWeight = weightData[0];
  }

  public boolean getAsyncMode()
  {
    return false;
  }
  
  public synchronized void zeroScale() throws JposException
  {
    plugin.zeroScale();
  }

  public void displayText(String data)
  {
  }

  public boolean getCapPriceCalculating()
  {
    return false;
  }

  public void setTareWeight(int tareWeight)
  {
  }

  public void setAsyncMode(boolean asyncMode)
  {
  }

  public boolean getCapTareWeight()
  {
    return false;
  }

  public long getSalesPrice()
  {
    return 0;
  }

  public void setUnitPrice(long unitPrice)
  {
  }

  public long getUnitPrice()
  {
    return 0;
  }

  public boolean getCapZeroScale()
  {
    return true;
  }

  public int getMaxDisplayTextChars()
  {
    return 0;
  }

  public boolean getCapDisplayText()
  {
    return false;
  }

  public int getTareWeight()
  {
    return 0;
  }

  /**
   * testPort asks for data-available events, but nothing is done with them here.
   */
  public void serialEvent(SerialPortEvent e)
  {
  }
  
  protected boolean testPort(SerialPort port)
  {
    // Expected reply to the V command. Each 'x' is a digit position that feeds firmwareVersion;
    // every other entry must match exactly.
    int[] version = {
      '\r','H','E','R','B','E','R','T',' ','x','x','x','M','\n'};

    try
    {
      log.debug("Test for scale on port " + port.getName());
      port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
      port.setSerialPortParams(9600, SerialPort.DATABITS_8,
        SerialPort.STOPBITS_1,SerialPort.PARITY_NONE);
      // The drain loops and the reply check treat a negative read as no data, which relies on this
      // receive timeout.
      port.enableReceiveTimeout(400);
      inp = port.getInputStream();
      out = port.getOutputStream();
      
      // Discard any pending input
      
      for (;;)
      {
        int i = inp.read(); 
        if (i < 0)
        {
          break;
        }
      }
      
      out.write('V');
      out.flush();
      
      boolean ok = true;
      firmwareVersion = 0;
      for (int i=0; i<version.length && ok; i++)
      {
        int j = inp.read();
        if (j < 0)
        {
          ok = false;
        }
        else
        {
          // Only the low 7 bits are compared, so a set top bit on a received byte is ignored.
          j = j & 0x7f;
          if (version[i]=='x')
          {
            // Digits accumulate in decimal: '2', '0', '5' in the three slots give 2, then 20, then
            // 205.
            firmwareVersion = firmwareVersion * 10 + j - '0';
          }
          else if (j != version[i])
          {
            ok = false;
          }
        }
      }
      
      if (!ok)
      {
        // Fallback probe at 2400 baud, 7 data bits, even parity. If ENQ gets one of the listed
        // control bytes back, something is answering with other settings, and this is logged as an
        // error. The port is rejected either way.
        log.debug("Scale not found on port " + port.getName());
        port.setSerialPortParams(2400, SerialPort.DATABITS_7,
          SerialPort.STOPBITS_1,SerialPort.PARITY_EVEN);
        
        // Clear receive buffer
        
        for (;;)
        {
          int i = inp.read(); 
          if (i < 0)
          {
            break;
          }
        }

        out.write(ENQ);
        out.flush();

        int j = inp.read();
        if ((j==NAK) || (j==NUL) || (j==CAN) || (j==ACK))
        {
          log.error("Incorrect scale configurartion");
        }
          
        return false;
      }
      
      log.debug("Scale found: firmware version " + firmwareVersion);
      try
      {
        // A port that already has a listener still counts as found, because
        // TooManyListenersException is ignored.
        port.addEventListener(this);
        port.notifyOnDataAvailable(true);
      }
      catch (TooManyListenersException e)
      {
      }
      // port is assigned only here, after every check has passed.
      this.port = port;
      return true;
    }
    catch (UnsupportedCommOperationException e)
    {
    }
    catch (IOException e)
    {
    }
    // Comm-setting errors and I/O errors both reject the port.
    return false;
  }
  
  protected String deviceName()
  {
    return "Herbert.Scale";
  }

  protected int deviceVersion()
  {
    return 1;
  }

  protected boolean isExclusive()
  {
    return true;
  }
}

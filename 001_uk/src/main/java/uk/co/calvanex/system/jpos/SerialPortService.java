package uk.co.calvanex.system.jpos;

import java.util.Enumeration;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * abstract BasicService class with support for serial port devices
 * <P>
 * This is the base device service class for all serial port devices in
 * the pos system.  It provides support for finding an available serial 
 * port when this device is opened.
 *
 */


public abstract class SerialPortService extends BasicService 
{

    
	// Search for a serial port
	private static final String names[] = {"port", "commPort"}; 

	// The serial port we're using
	protected SerialPort port;
	    

 
    
    // Check for/open/initialize serial port.
   	public void open(String logicalName, EventCallbacks cb) throws JposException 
	{
		// The base service is opened before any serial port is looked for or opened.
		super.open(logicalName, cb);
		try 
		{
			// Look for a port specification
			String portName = System.getProperty(logicalName + ".port");
			// A "<logicalName>.port" system property takes precedence. Otherwise config property
			// names are matched, ignoring case, against "port" and then "commPort". The first
			// match stops both loops.
			if (portName == null && configEntry != null) 
			{
				for (Enumeration eee = configEntry.getPropertyNames(); eee.hasMoreElements() && portName == null; ) 
				{
					String n = (String)eee.nextElement();
					for (int i = 0; i < names.length && portName == null; i++) 
					{
						if (n.equalsIgnoreCase(names[i])) 
						{
							Object obj = configEntry.getPropertyValue(n);
							if (obj instanceof String) 
							{
								try 
								{
									// A numeric value names a COM port, e.g. "2" becomes "COM2"
									// and a Number 3 becomes "COM3". A non-numeric string is used
									// as the port name unchanged. Values of any other type are
									// ignored.
									portName = "COM" + Integer.parseInt((String)obj);
								}
								catch (NumberFormatException e) 
								{
									portName = (String)obj;
								}
							}
							else if (obj instanceof Number) portName = "COM" + ((Number)obj).intValue();
						}
					}
				}
			}
			// Found a port specification
			if (portName != null) port = openPort(CommPortIdentifier.getPortIdentifier(portName));
			// Scan serial ports to find a match
			if (port == null) 
			{
				// The scan runs only when no named port was opened and javapos.allowSerialPortScan
				// is "true", ignoring case. Ports already in use are skipped, and the first serial
				// port whose test passes is kept.
				String allow = System.getProperty("javapos.allowSerialPortScan");
				if (allow != null) 
				{
					if (allow.equalsIgnoreCase("true")) 
					{
						Enumeration pids = CommPortIdentifier.getPortIdentifiers();
						while (pids.hasMoreElements()) 
						{
							CommPortIdentifier tmp = (CommPortIdentifier)pids.nextElement();
							if (tmp.getPortType() == CommPortIdentifier.PORT_SERIAL) 
							{
								try 
								{
									port = openPort(tmp);
									if (port != null) break;
								}
								catch (PortInUseException e) {}
							}
						}
					}
				}
			}
			// This is reached when the named port failed its test and no scanned port matched. A
			// named port that does not exist or is in use is reported as JPOS_E_FAILURE instead.
			if (port == null)
            {
				throw new JposException(JposConst.JPOS_E_NOHARDWARE, "Unable to open serial port");
            }
		}
		catch (NoSuchPortException e) 
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, 0, e.toString(), e);
		}
		catch (PortInUseException e) 
		{
			throw new JposException(JposConst.JPOS_E_FAILURE, 0, e.toString(), e);
		}
	}
	
	
    // Close a serial port
	public void close() throws JposException 
	{
	    // The port is released before the base service is closed.
	    port.close();
	    super.close();
	    port = null;
	}
	    

    // Conduct initial test on the serial port
	protected boolean testPort(SerialPort port)
	{
		// By default every port that can be opened is accepted.
		return true;
	}
    

  	// Protected - test a SerialPort to see if this device is connected
  	// to it.  Subclasses should override testPort() to provide device
  	// specific testing.  Returns SerialPort object if found or null if
  	// this SerialPort object does not appear to be connected to this
  	// device.
  	private SerialPort openPort(CommPortIdentifier portIdentifier) throws PortInUseException 
  	{ 
    	// Waits up to 1000 ms for ownership, registering deviceName() as the owner.
    	// PortInUseException goes to the caller.
    	SerialPort port = (SerialPort)portIdentifier.open(deviceName(), 1000);
  	
  		// Save port's current state so we can restore it if the test fails
  		int saveBaudRate = port.getBaudRate();
  		int saveDataBits = port.getDataBits();
  		int saveStopbits = port.getStopBits();
  		int saveParity = port.getParity();
  		int saveFlowControlMode = port.getFlowControlMode();
  		boolean saveDTR = port.isDTR();
  		boolean saveRTS = port.isRTS();
  		boolean saveTimeoutEnabled = port.isReceiveTimeoutEnabled();
  		int saveTimeout = port.getReceiveTimeout();
  		boolean saveThresholdEnabled = port.isReceiveThresholdEnabled();
  		int saveThreshold = port.getReceiveThreshold();
  		boolean saveFramingEnabled = port.isReceiveFramingEnabled();
  		int saveFramingByte = port.getReceiveFramingByte();
  		
  		// On success the port keeps whatever settings the test left. On failure every setting
  		// saved above is restored, ignoring unsupported ones, and the port is closed.
  		boolean rtn = testPort(port);
  		if (rtn) return port;
  		
  		// Restore port's original state
  		try 
  		{
  			port.setSerialPortParams(saveBaudRate, saveDataBits, saveStopbits, saveParity);
  			port.setFlowControlMode(saveFlowControlMode);
  			port.setDTR(saveDTR);
  			port.setRTS(saveRTS);
  			if (saveTimeoutEnabled) 
  			{
  				port.enableReceiveTimeout(saveTimeout);
  			}
  			else 
  			{
  				port.disableReceiveTimeout();
  			}
  			if (saveThresholdEnabled) 
  			{
  				port.enableReceiveThreshold(saveThreshold);
  			}
  			else
  			{
  				port.disableReceiveThreshold();
  			}
  			if (saveFramingEnabled) 
  			{
  				port.enableReceiveFraming(saveFramingByte);
  			}
  			else 
  			{
  				port.disableReceiveFraming();
  			}
  		}
  		catch (UnsupportedCommOperationException e) {}
  		
  		port.close();
  		return null;
	}
    
}

package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.InputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;

 /**
  * serial POMSR Magnetic Stripe Reader device service for JavaPOS
  * <P>
  * A serial port driver for MSRs that send their track data as a record
  * terminated by a carriage return.
  *
  */

  public class serialPOMSR extends SerialMSR implements Runnable
  {
  
	private InputStream inp;
	private volatile boolean running;
	private int draining;
	
	protected char leadinChar() { return '%'; }
	protected char leadoutChar() { return '?'; }

	public void close() throws JposException 
	{
		// running is cleared first so the reader thread stops looping once the stream is closed.
		running = false;
		try { inp.close(); }
		catch (IOException e) {}
		super.close();
	}
	
	public void setDeviceEnabled(boolean b) 
	{
		boolean old = getDeviceEnabled();
		super.setDeviceEnabled(b);
		// DTR is dropped on disable and raised on enable. After enabling, input is discarded until
		// a CR arrives or two read timeouts pass.
		if (!b && old) 
		{
			port.setDTR(false);
		}
		else if (b && !old) 
		{
			synchronized (this) { draining = 2; }
			port.setDTR(true);
		}
	}
		
	protected boolean testPort(SerialPort port) 
	{
		try 
		{
			port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
			// Reads block at most 500 ms. The loops here and in run() treat a -1 from read() as a
			// timeout.
			port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
			port.enableReceiveTimeout(500);
			String portname = port.getName();
			System.err.println(portname);
			inp = port.getInputStream();
			// Stale bytes are read off until the line is quiet, and then DTR is pulsed. Any port
			// that accepts these settings is taken. The daemon reader thread does not keep the JVM
			// alive.
			if (port.isDTR()) port.setDTR(false);
			for (;;) 
			{
				int i = inp.read();
				if (i < 0) break;		// clear out old data
			}
			port.setDTR(true);
			port.setDTR(false);
			running = true;
			Thread t = new Thread(this);
			t.setDaemon(true);
			t.start();
			return true;
		}
		catch (UnsupportedCommOperationException e) {}
		catch (IOException e) {}
		return false;
	}
	
	protected String deviceName() { return "serialPOMSR.MSR"; }

	protected int deviceVersion() { return 1; }


  	// A track with no end sentinel, or whose content is just "E",
  	// is reported as a decoding error.
  	void checkForErrors(String data) throws DecodingException 
	{
		// A track starts at '%', ';', '+' or '!'. For example, "%B1?;2?" passes, while "%E?" and
		// "%B1" both throw.
		int i = 0;
		while (i < data.length() ) 
		{
			char c = data.charAt(i++);
			if (c != '%' && c != ';' && c != '+' && c != '!') continue;
			int j = data.indexOf('?', i);
			if (j < 0 || data.substring(i, j).equals("E")) throw new DecodingException();
			i = j + 1;
		}
	}
	
	public void run() 
	{
		StringBuffer buff = null;
		while (running) 
		{
			try 
			{
				// A timeout partway through a record discards it, queuing an error if the device
				// is enabled. A CR ends the record, and a CR with nothing buffered is a decoding
				// error. An IOException stops the reader and queues an error if the device is
				// enabled.
				int i = inp.read();
				synchronized (this)
				{
					if (draining != 0) 
					{
						if  (i == '\r') draining = 0;
						else if (i < 0) draining--;
						continue;
					}
				}
				if (i < 0) 
				{
					if (buff != null) 
					{
						if (getDeviceEnabled()) 
						{
							queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JposConst.JPOS_E_FAILURE, 0));
						}
						buff = null;
					}
				}
				else if (i == '\r') 
				{
					if (getDeviceEnabled()) 
					{
						try 
						{
							if (buff == null) throw new DecodingException();
							String s = buff.toString();
							checkForErrors(s);
							helper.queueInput(s);
						}
						catch (DecodingException e) 
						{
							// No error event while an interactive health check is running
							if (healthDialog == null) queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JposConst.JPOS_E_FAILURE, 0));
						}
					}
					buff = null;
				}
				else if (i >= 0) 
				{
					if (buff == null) buff = new StringBuffer();
					buff.append((char)i);
				}
			}
			catch (IOException e)
			{
				if (running)
				{
					running = false;
					if (getDeviceEnabled()) queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JposConst.JPOS_E_FAILURE, 0));
				}
			}
		}
	}
	
  }

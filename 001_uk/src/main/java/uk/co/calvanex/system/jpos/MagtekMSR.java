package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.InputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposException;

/**
 * The Magtek implementation of a MSR service.
 * <p>
 * The service is attached to a serial port and uses the DTR signal line to
 * enable and disable the device.
 */
public class MagtekMSR extends SerialMSR implements Runnable {

/**
 * The input stream for this service.
 */
private InputStream inp;

/**
 * Flag indicating whether the device input monitoring thread is running.
 */
private volatile boolean running;

/**
 * The number of read timeouts to wait for while discarding stale input after
 * the peripheral is enabled.
 */
private int draining;

/**
 * Closes the service.
 */
@Override
public void close() throws JposException {
 // Clearing the flag ends the monitor loop. Closing the stream lets a blocked read return.
 running=false;
 try { inp.close(); } catch(IOException ignored) { }
 super.close();
}

/**
 * Sets the value for the DeviceEnabled property.
 * <p>
 * The service responds to setting of the property by sending the appropriate
 * level to the serial port's DTR signal line. On enabling, stale input from
 * the peripheral is discarded by the monitoring thread.
 * @param deviceEnabled the new property value
 */
@Override
public void setDeviceEnabled(boolean deviceEnabled){
 // The previous state is captured before super changes it, so DTR is driven only on a real
 // transition; setting the same value twice leaves the line alone.
 boolean wasEnabled=getDeviceEnabled();
 super.setDeviceEnabled(deviceEnabled);
 if(!deviceEnabled&&wasEnabled)
  port.setDTR(false);
 else if(deviceEnabled&&!wasEnabled) {
  // After enabling, input is discarded until a CR arrives or two read timeouts pass.
  synchronized(this) { draining=2; }
  port.setDTR(true);
 }
}

/**
 * Tests the suitability of the communications port for the service.
 * @param port the serial port to test
 * @return true if the port should be used with the service; false otherwise
 */
protected boolean testPort(SerialPort port) {
 try {

 // Set the serial communications parameters
  port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
  port.setSerialPortParams(9600,SerialPort.DATABITS_8,SerialPort.STOPBITS_1,
    SerialPort.PARITY_NONE);
  // read() returns -1 after 500 ms of silence. Both the discard loop and the monitor's
  // partial-input handling depend on this.
  port.enableReceiveTimeout(500);
  inp=port.getInputStream();

  // Make sure our DTR line reflects the device's enabled property
  if(port.isDTR())
   port.setDTR(false);

  // Discard bytes until we time out
  while(inp.read()>=0) ;
  port.setDTR(true);

  // Ensure the incoming data matches the serial string of this device.
  int val;
  // Raising DTR must produce exactly: digits at offsets 0-7, an upper-case letter at 8, digits at
  // 9-10, CR at 11, then silence. For example "00000000A00\r". Any extra byte rejects the port.
  for(int offset=0;offset<=12;offset++) {
   val=inp.read();
   switch(offset) {
   case 11:
    if(val!='\r')
     return(false);
    break;
   case 8:
    if(val<'A'||val>'Z')
     return(false);
    break;
   case 12:
    if(val>=0)
     return(false);
    break;
   default:
    if(val<'0'||val>'9')
     return(false);
   }
  }

  // Leave DTR low until the device is enabled
  port.setDTR(false);

  // Start thread to monitor the device
  running=true;
  // The monitor is a daemon, so it does not keep the JVM alive. It is started only once the port
  // has been accepted.
  Thread thread=new Thread(this);
  thread.setDaemon(true);
  thread.start();

  return(true);
 }
 catch(UnsupportedCommOperationException ignored) {
 }
 catch(IOException ignored) {
 }

 return(false);
}

/**
 * Returns the device name to be used for properties file lookup.
 * @return the device name
 */
@Override
protected String deviceName() { return("Magtek.MSR"); }

/**
 * Returns the device version to be used for properties file lookup.
 * @return the device version
 */
@Override
protected int deviceVersion() { return(1); }

/**
 * Scans track data and throws DecodingException if a track is unterminated
 * or consists solely of 'E'.
 * @param data the input to be scanned
 * @throws DecodingException thrown if a track error is found in the data
 */
void checkForErrors(String data) throws DecodingException {
 // Text outside a sentinel-started track is skipped. For example, ";1234?" passes, while "%E?" or
 // an unterminated "+12" throws.
 int offset=0;
 while(offset<data.length()) {
  char ch=data.charAt(offset++);
  if(ch=='%'||ch==';'||ch=='+'||ch=='!') {
   int nextOffset=data.indexOf('?',offset);
   if(nextOffset>=0&&!data.substring(offset,nextOffset).equals("E"))
    offset=nextOffset+1;
   else
    throw(new DecodingException());
  }
 }
}

/**
 * Monitors the device's input stream. The 500ms timeout on read ensures that
 * incomplete data is not retained unnecessarily.
 */
public void run() {
 StringBuffer buff=null;
 while(running) {
  try {
   int data=inp.read();
   if(drainInput(data)) {
    // Stale input is discarded.
   }
   else if(data<0) {
    // A timeout in the middle of a swipe drops the partial data. An error event is raised only
    // while the device is enabled.
    if(buff!=null)
    {
     if(getDeviceEnabled())
      queueErrorEvent(new DispatchedErrorEvent(getEventSource(),
	     JPOS_E_FAILURE,0));
     buff=null;
    }
   }
   else if(data==13) {
    // CR ends a swipe. Swipes completed while the device is disabled are discarded without an
    // event.
    if(getDeviceEnabled())
     try {
      if(buff==null)
       throw(new DecodingException());
      String data_s=buff.toString();
      checkForErrors(data_s);
      helper.queueInput(data_s);
     }
    catch(DecodingException e) { 
     // During an interactive check a bad swipe raises no error event.
     if(healthDialog==null)
      queueErrorEvent(new DispatchedErrorEvent(getEventSource(),
       JPOS_E_FAILURE,0));
    } 
    buff=null; 
   }
   else if(data>=0) {
    if(buff==null)
     buff=new StringBuffer();
    buff.append((char)data);
   }
  }
  catch(IOException e) {
   // A read failure ends monitoring. It is reported unless the service is closing.
   if(running)
    queueErrorEvent(new DispatchedErrorEvent(getEventSource(),
     JPOS_E_FAILURE,0));
   running=false;
  }
 }
}

/**
 * Updates the discard state for one read result.
 * @param data the value returned by read
 * @return true if the value is discarded as stale input
 */
private synchronized boolean drainInput(int data) {
 if(draining==0)
  return(false);
 if(data==13)
  draining=0;
 else if(data<0)
  draining--;
 return(true);
}

}

package uk.co.calvanex.util;

import java.util.Map;
import java.util.WeakHashMap;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

/**
 * Opening, closing and setting up serial ports through one place.
 */
public class SerialPortFix {
    /** Ports already closed here, so a second closePort (for example from finalize) does nothing. */
    private static final Map closed = new WeakHashMap();

    /**
     * Opens the port for appName, waiting up to timeout ms while another owner holds it.
     */
    public static CommPort openPort(CommPortIdentifier id, String appName, int timeout)
            throws PortInUseException {
        return id.open(appName, timeout);
    }

    /** Closes the port. Closing a port again does nothing. */
    public static void closePort(CommPort port) {
        synchronized (closed) {
            if (closed.containsKey(port))
                return;
            closed.put(port, Boolean.TRUE);
        }
        port.close();
    }

    /** Sets the flow control mode, a combination of the SerialPort.FLOWCONTROL_ values. */
    public static void setFlowcontrolMode(SerialPort port, int mode)
            throws UnsupportedCommOperationException {
        port.setFlowControlMode(mode);
    }
}

package uk.co.calvanex.system.jpos.lens;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

/**
 * The serial port shared by the Welch Allyn MICR and MSR readers of one unit. Each record the unit
 * sends ends with CR; its characters are handed to the key listeners of the two services as key
 * events, as a keyboard wedge would deliver them, all stamped with the time the record ended. A
 * listener that consumes an event keeps it from the listeners after it.
 * <p>
 * The port opens when the devices are first enabled and closes when the last user goes. It is the
 * port named by the system property uk.co.calvanex.system.jpos.lens.SharedPort.port. The readers
 * send only while DTR is raised.
 */
public class SharedPort
    implements Runnable
{
    private static final String PORT_PROPERTY = "uk.co.calvanex.system.jpos.lens.SharedPort.port";

    /**
     * The key events need a source; no window is involved.
     */
    private static final Component SOURCE = new Component()
    {
    };

    private static int users;
    private static SerialPort port;
    private static InputStream in;
    private static Vector keyListeners = new Vector();

    public static synchronized void addUser()
    {
        users++;
    }

    public static synchronized void removeUser()
    {
        if (--users <= 0)
        {
            users = 0;
            closePort();
        }
    }

    public static void addKeyListener(
        KeyListener listener)
    {
        keyListeners.addElement(listener);
    }

    public static void removeKeyListener(
        KeyListener listener)
    {
        keyListeners.removeElement(listener);
    }

    /**
     * Opens the port if need be and raises DTR.
     */
    public static synchronized void enableDevices()
        throws IOException
    {
        if (port == null)
        {
            openPort();
        }
        port.setDTR(true);
    }

    /**
     * Drops DTR; a port not yet opened needs nothing.
     */
    public static synchronized void disableDevices()
        throws IOException
    {
        if (port != null)
        {
            port.setDTR(false);
        }
    }

    private static void openPort()
        throws IOException
    {
        try
        {
            CommPortIdentifier id = CommPortIdentifier.getPortIdentifier(System.getProperty(PORT_PROPERTY));
            port = (SerialPort) id.open("WelchAllyn", 1000);
            port.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            in = port.getInputStream();
        }
        catch (IOException e)
        {
            closePort();
            throw e;
        }
        catch (Exception e)
        {
            // No such port, port in use or unsupported settings
            closePort();
            throw new IOException(e.toString());
        }
        Thread reader = new Thread(new SharedPort(), "WelchAllyn SharedPort");
        // A daemon, so the reader does not keep the VM running.
        reader.setDaemon(true);
        reader.start();
    }

    private static void closePort()
    {
        if (port != null)
        {
            port.close();
            port = null;
            in = null;
        }
    }

    /**
     * Reads records until the port it started on is closed.
     */
    public void run()
    {
        InputStream stream = in;
        StringBuffer record = new StringBuffer();
        try
        {
            int c;
            while ((c = stream.read()) >= 0)
            {
                record.append((char) c);
                if (c == '\r')
                {
                    dispatch(record.toString());
                    record.setLength(0);
                }
            }
        }
        catch (IOException e)
        {
            // The port was closed under the reader.
        }
    }

    private static void dispatch(
        String record)
    {
        long when = System.currentTimeMillis();
        for (int i = 0; i < record.length(); i++)
        {
            char c = record.charAt(i);
            dispatch(new KeyEvent(SOURCE, KeyEvent.KEY_PRESSED, when, 0, KeyEvent.VK_UNDEFINED, c));
            dispatch(new KeyEvent(SOURCE, KeyEvent.KEY_TYPED, when, 0, KeyEvent.VK_UNDEFINED, c));
            dispatch(new KeyEvent(SOURCE, KeyEvent.KEY_RELEASED, when, 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    private static void dispatch(
        KeyEvent e)
    {
        Object[] listeners = keyListeners.toArray();
        for (int i = 0; i < listeners.length && !e.isConsumed(); i++)
        {
            KeyListener l = (KeyListener) listeners[i];
            switch (e.getID())
            {
                case KeyEvent.KEY_PRESSED:
                    l.keyPressed(e);
                    break;
                case KeyEvent.KEY_TYPED:
                    l.keyTyped(e);
                    break;
                default:
                    l.keyReleased(e);
                    break;
            }
        }
    }
}

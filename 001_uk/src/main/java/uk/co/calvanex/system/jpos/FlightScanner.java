/*
 * Serial barcode-scanner service that decodes framed input on a background thread and turns each
 * complete frame into a JavaPOS data event. testPort configures the port and starts a daemon
 * reader thread, and that thread runs run until close clears running. run is a byte-driven state
 * machine that collects the text between two marker bytes; an unexpected byte, or a timeout in the
 * middle of a frame, resets it and queues an error event. The label is cut from the collected text
 * and carried by ScannerDataEvent, whose preDispatch copies its bytes into scanData for
 * getScanData and getScanDataLabel.
 */
package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.InputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScannerConst;
import jpos.services.ScannerService14;

public class FlightScanner
    extends SerialPortService
    implements ScannerService14, ScannerConst, Runnable
{
    /**
     * Opened in testPort and read only by the reader thread; the 500 ms receive timeout set there
     * makes read return -1 periodically, so the loop can notice running going false.
     */
    private InputStream inp;

    /**
     * Volatile because close clears it on the caller's thread while run polls it on the reader
     * thread.
     */
    private volatile boolean running;

    private boolean decodeData;

    /**
     * Label of the last event whose preDispatch ran; the reader thread never writes it directly.
     */
    private byte[] scanData;

    public void close()
        throws JposException
    {
        // Clearing running first lets the reader loop exit at its next timeout; if closing the
        // stream makes a pending read fail, the IOException branch in run also ends the loop.
        running = false;
        try
        {
            inp.close();
        }
        catch (IOException e)
        {
            ;
        }
        super.close();
    }

    protected boolean testPort(SerialPort port)
    {
        try
        {
            // No flow control, 9600 baud, 7 data bits, 1 stop bit, even parity; any failure here
            // returns false before a thread is started.
            port.setFlowControlMode(0);
            port.setSerialPortParams(9600, 7, 1, SerialPort.PARITY_EVEN);
            port.enableReceiveTimeout(500);
            inp = port.getInputStream();

            // running must be true before start, or the new thread would see it false and exit at
            // once; the daemon flag keeps this thread from holding the JVM open.
            running = true;
            Thread t = new Thread(this);
            t.setDaemon(true);
            t.start();

            return true;
        }
        catch (UnsupportedCommOperationException e)
        {
            ;
        }
        catch (IOException e)
        {
            ;
        }
        return false;
    }

    public boolean isExclusive()
    {
        return true;
    }

    public byte[] getScanData()
    {
        return scanData;
    }

    public byte[] getScanDataLabel()
    {
        return scanData;
    }

    public int getScanDataType()
    {
        return 0;
    }

    public boolean getDecodeData()
    {
        return decodeData;
    }

    public void setDecodeData(boolean value)
    {
        decodeData = value;
    }

    protected int deviceVersion()
    {
        return 0;
    }

    protected String deviceName()
    {
        return "FlightScanner";
    }

    public void run()
    {
        StringBuffer buff = null;
        int state = 0;
        while (running)
        {
            try
            {
                // Blocks up to the receive timeout, and -1 means nothing arrived; an idle timeout
                // is harmless, but a timeout inside a frame drops the frame and reports an error.
                int i = inp.read();
                if (i < 0) // timeout
                { // start again
                    if (state != 0)
                    {
                        error();
                        state = 0;
                    }
                    continue;
                }

                switch (state)
                {
                // While idle every byte other than 0x0e is discarded, so stray bytes between
                // frames raise no error.
                case 0: // reset
                    if (i == 0x0e)
                    {
                        buff = new StringBuffer();
                        state = 1;
                    }
                    break;
                case 1: // start of text 1
                    if (i == 0x02)
                    {
                        state = 2;
                    }
                    else
                    {
                        error();
                        state = 0;
                    }
                    break;
                // Printable bytes (0x20 and above) and 0x0d are skipped here until 0x11; none of
                // them are stored.
                case 2: // start of text 1
                    if (i == 0x11)
                    {
                        state = 3;
                    }
                    else if (i >= 0x20 || i == 0x0d)
                    {
                        ;
                    }
                    else
                    {
                        error();
                        state = 0;
                    }
                    break;
                // Only bytes between 0x11 and 0x12 are appended to buff; this is the text the
                // label is cut from.
                case 3: // start of text 2
                    if (i == 0x12)
                    {
                        state = 4;
                    }
                    else if (i >= 0x20 || i == 0x0d)
                    {
                        buff.append((char)i);
                    }
                    else
                    {
                        error();
                        state = 0;
                    }
                    break;
                // The sections up to 0x13 and then up to 0x03 are checked for printable content
                // but discarded.
                case 4: // start of text 2
                    if (i == 0x13)
                    {
                        state = 5;
                    }
                    else if (i >= 0x20 || i == 0x0d)
                    {
                        ;
                    }
                    else
                    {
                        error();
                        state = 0;
                    }
                    break;
                case 5: // end of text
                    if (i == 0x03)
                    {
                        state = 6;
                    }
                    else if (i >= 0x20 || i == 0x0d)
                    {
                        ;
                    }
                    else
                    {
                        error();
                        state = 0;
                    }
                    break;
                case 6: // shift in
                    if (i == 0x0f)
                    {
                        // A complete frame is dropped silently when the device is disabled, but
                        // the state still returns to idle.
                        if (getDeviceEnabled())
                        {
                            // The label is characters 7 to 14 of the collected text, so shorter
                            // text counts as a bad frame; e.g. "0123456 12 345 6789" gives " 12
                            // 345 ", trimmed to "12 345" and then stripped to "12345".
                            if (buff.length() >= 15)
                            {
                                String s = buff.substring(7, 15).trim();

                                // Removes every remaining inner space, one per pass, by splicing
                                // the string around it.
                                for (;;)
                                {
                                    int j = s.indexOf(' ');
                                    if (j < 0)
                                        break;
                                    s = s.substring(0, j) + s.substring(j + 1);
                                }

                                queueDataEvent(new ScannerDataEvent(this, s));
                            }
                            else
                            {
                                error();
                            }
                        }
                        state = 0;
                    }
                    else
                    {
                        error();
                        state = 0;
                    }
                    break;
                }
            }
            catch (IOException e)
            {
                // A read failure ends the reader loop; a frame in progress is reported as an error.
                if (state != 0)
                    error();
                state = 0;
                break;
            }
        }
    }

    /**
     * Errors are queued only while the device is enabled, so faults seen while it is disabled are
     * dropped.
     */
    private void error()
    {
        if (getDeviceEnabled())
            queueErrorEvent(new DispatchedErrorEvent(getEventSource(), JposConst.JPOS_E_FAILURE, 0));
    }

    /**
     * Carries one label from the reader thread to event delivery.
     */
    public static class ScannerDataEvent
        extends DispatchedDataEvent
    {
        private byte[] scanData;

        /**
         * transient keeps the owning service out of any serialized form of the event.
         */
        private transient FlightScanner owner;

        public ScannerDataEvent(FlightScanner owner, String rawData)
        {
            super(owner.getEventSource(), 0);
            this.owner = owner;
            // getBytes uses the platform default charset.
            scanData = rawData.getBytes();
        }

        protected void preDispatch()
        {
            // Copies this event's bytes into the service when preDispatch runs, so getScanData
            // reflects the event being dispatched rather than the newest frame read.
            owner.scanData = scanData;
        }
    }
}

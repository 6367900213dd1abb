/*
 * Four-row variant of the generic line display for a device that needs a handshake before use and
 * has its own cursor and currency codes. testPortImpl raises RTS, drains pending input and sends
 * an identify request. It accepts the port only if an 18-byte reply ending in 0x0d arrives, and
 * then enables RTS/CTS output flow control and stores the stream. checkHealth and directIO write
 * through that stored stream, which is set only after a successful handshake.
 */
package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;

public class IEELineDisplay
    extends GenericLineDisplay
{
    /**
     * Read with the 500 ms timeout set in testPortImpl, which lets the drain loops stop once no
     * more bytes arrive.
     */
    private InputStream inp;

    private OutputStream out;

    private SerialPort port;

    public void displayText(String data, int attribute)
        throws JposException
    {
        // Replaces the pound and euro signs with the octal codes 220 and 365 before the base class
        // writes each char's low byte.
        data = data.replace('\u00a3', '\220').replace('\u20ac', '\365');
        super.displayText(data, attribute);
    }

    public int getDeviceRows()
    {
        return 4;
    }

    public void checkHealth(int level)
        throws JposException
    {
        try
        {
            switch (level)
            {
            // Passes if, after stale input is discarded and 0x01 is sent, any byte answers within
            // the timeout.
            case JposConst.JPOS_CH_INTERNAL:
                // flush input
                while (inp.read() >= 0)
                    ;

                out.write(0x01);
                out.flush();
                if (inp.read() < 0)
                    throw new JposException(JposConst.JPOS_E_FAILURE);
                break;
            // Writes a fixed control sequence to the display and does not wait for a reply.
            case JposConst.JPOS_CH_EXTERNAL:
                out.write(0x0c);

                out.write(0x02);
                out.flush();

                out.write(0x0e);
                out.write(0x12);
                out.flush();
                break;
            default:
                super.checkHealth(level);
                break;
            }
        }
        catch (IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString());
        }
    }

    public void directIO(int command, int[] data, Object object)
        throws JposException
    {
        try
        {
            // Command 0 sends the low byte of each int unchanged; any other command is silently
            // ignored.
            if (command == 0)
            {
                for (int i = 0; i < data.length; i++)
                    out.write(data[i] & 0xff);
                out.flush();
            }
        }
        catch (IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    protected byte[] moveCursor(int row, int column)
    {
        // Column comes before row here, each one-based: row 0, column 0 gives 0x1f 0x24 0x01 0x01.
        return new byte[] { 0x1f, 0x24, (byte)(column + 1), (byte)(row + 1) };
    }

    protected boolean testPortImpl(SerialPort port, OutputStream out)
    {
        try
        {
            this.port = port;
            port.setRTS(true);

            port.enableReceiveTimeout(500);
            inp = port.getInputStream();

            // Initially flush the input
            while (inp.read() >= 0)
                ;

            // ESC ENQ 'I'
            out.write(0x1b);
            out.write(0x05);
            out.write('I');
            out.flush();

            int i = 0;

            // Read response (we expect 18 bytes!)
            for (int n = 0; n < 18; n++)
            {
                // Only the last of the 18 bytes is kept for the check below; a timeout on any of
                // them rejects the port.
                i = inp.read();

                if (i < 0) // timeout
                {
                    return false;
                }
            }

            if (i != 0x0d) // reply ends with carriage return
            {
                return false;
            }

            // Flow control is switched on only after the device has answered, and the three bytes
            // sent next are written under it.
            port.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_OUT);

            out.write(0x14);
            out.write(0x0e);
            out.write(0x12);
            out.flush();

            // Stored only on success, so checkHealth and directIO use this stream only for a port
            // that passed the handshake.
            this.out = out;

            return true;
        }
        catch (IOException e)
        {
            ;
        }
        catch (UnsupportedCommOperationException e)
        {
            ;
        }
        return false;
    }

    protected String deviceName()
    {
        return "IEE.LineDisplay";
    }
}

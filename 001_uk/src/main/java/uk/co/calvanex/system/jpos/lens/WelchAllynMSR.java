/*
 * Adapts a keyboard-style magnetic stripe reader to the MSR base class over the same shared port
 * as the MICR reader, holding a port user while the service is open. Unlike the MICR reader,
 * devices are enabled when input is hooked and disabled when it is unhooked, and port IOExceptions
 * in either step are ignored.
 */
package uk.co.calvanex.system.jpos.lens;

import java.awt.event.KeyEvent;
import java.io.IOException;

import jpos.JposException;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.jpos.MSR;

public class WelchAllynMSR extends
    MSR
{
    public void open(
        String logicalName, EventCallbacks cb)
        throws JposException
    {
        SharedPort.addUser();
        // The flag lets the finally block release the port user on any failure of the base open,
        // including throwables that are not exceptions.
        boolean opened = false;
        try
        {
            super.open(logicalName, cb);
            opened = true;
        }
        finally
        {
            if (!opened)
            {
                SharedPort.removeUser();
            }
        }
    }

    public void close()
        throws JposException
    {
        super.close();
        SharedPort.removeUser();
    }

    protected void hookInput()
    {
        SharedPort.addKeyListener(this);
        try
        {
            SharedPort.enableDevices();
        }
        catch (IOException e)
        {
        }
    }

    protected void unhookInput()
    {
        try
        {
            // Devices are disabled before the listener is removed, the reverse of the order in
            // hookInput.
            SharedPort.disableDevices();
        }
        catch (IOException e)
        {
        }
        SharedPort.removeKeyListener(this);
    }

    protected void redispatchEvent(
        KeyEvent e)
    {
    }

    protected String deviceName()
    {
        return "WelchAllyn.MSR";
    }

    protected int deviceVersion()
    {
        return 1;
    }

    protected char leadinChar()
    {
        return KeyEvent.CHAR_UNDEFINED;
    }

    protected char leadoutChar()
    {
        return '\r';
    }

    protected int maxTimeout()
    {
        return 0;
    }
}

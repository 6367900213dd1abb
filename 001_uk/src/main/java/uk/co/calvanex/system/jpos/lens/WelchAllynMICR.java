/*
 * Adapts a keyboard-style MICR check reader to the MICR base class. It listens for keys on the
 * shared port, reports a digit as the start of input and gives '\r' as the lead-out character.
 * Each completed line becomes a data event. Opening and closing keep the shared port's user count
 * in step, and the insertion and removal calls switch the port's devices on and off. Raw text is
 * split into transit, account and serial fields by its 't' and 'a' markers and a two-character
 * suffix.
 */
package uk.co.calvanex.system.jpos.lens;

import java.awt.event.KeyEvent;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICRConst;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.jpos.DecodingException;
import uk.co.calvanex.system.jpos.MICR;

public class WelchAllynMICR extends
    MICR
{
    public void open(
        String logicalName, EventCallbacks cb)
        throws JposException
    {
        // The user count is raised before the base open, so the port is held while the service
        // opens. Both failure paths below lower it again before rethrowing, so a failed open
        // leaves the count as it was.
        SharedPort.addUser();
        try
        {
            super.open(logicalName, cb);
        }
        catch (JposException e)
        {
            SharedPort.removeUser();
            throw e;
        }
        catch (RuntimeException e)
        {
            SharedPort.removeUser();
            throw e;
        }
    }

    public void close()
        throws JposException
    {
        // The port user is released only after the base close completes.
        super.close();
        SharedPort.removeUser();
    }

    public void beginInsertion(
        int timeout)
        throws JposException
    {
        // The timeout is not used; insertion only checks access and enables the port's devices. An
        // IOException from the port is reported as JPOS_E_FAILURE with the exception as its cause.
        checkAccess();
        try
        {
            SharedPort.enableDevices();
        }
        catch (IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, 0, e.toString(), e);
        }
    }

    public void beginRemoval(
        int timeout)
        throws JposException
    {
        // Mirror of beginInsertion: after the access check the port's devices are disabled, and
        // the timeout is likewise ignored.
        checkAccess();
        try
        {
            SharedPort.disableDevices();
        }
        catch (IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, 0, e.toString(), e);
        }
    }

    protected void hookInput()
    {
        SharedPort.addKeyListener(this);
    }

    protected void unhookInput()
    {
        SharedPort.removeKeyListener(this);
    }

    protected boolean isStartOfInput(
        char keyChar)
    {
        // Only '0' to '9' count as a start of input; letters such as the 't' and 'a' field markers
        // do not.
        return keyChar >= '0' && keyChar <= '9';
    }

    /**
     * The body is empty, so nothing is done with the event passed in.
     */
    protected void redispatchEvent(
        KeyEvent e)
    {
    }

    protected String deviceName()
    {
        return "WelchAllyn.MICR";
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

    protected void queueInput(
        String input)
        throws DecodingException
    {
        // If the raw line does not decode, the DecodingException from the constructor propagates
        // and no event is queued.
        queueDataEvent(new MICRDataEventEx(this, input));
    }

    public static class MICRDataEventEx extends
        MICRDataEvent
    {
        public MICRDataEventEx(
            MICR owner, String rawData)
            throws DecodingException
        {
            super(owner);
            // Input is folded to lower case first, so both 'D' and 'd' become '-'. The stored
            // rawData is this normalised text, not the input as read.
            rawData = rawData.toLowerCase().replace('d', '-');
            this.rawData = rawData;
            // Only the first 't' and the first 'a' act as field markers, and the last two
            // characters are taken as the suffix.
            int transitIndex = rawData.indexOf('t');
            int accountIndex = rawData.indexOf('a');
            int suffixIndex = rawData.length() - 2;
            // There must be a 't' with at least eight characters before it, the first 'a' must come
            // after it, and the 'a' must not fall in the last two characters. Any other layout
            // throws DecodingException.
            if (transitIndex >= 8 && accountIndex >= transitIndex &&
                suffixIndex > accountIndex)
            {
                // Example: "12345678T4455A12300" lowercases to 't' at 8 and 'a' at 13, with
                // suffixIndex 17. That gives transit "12345678", account "4455", serial "123" and
                // suffix "00".
                transitNumber = rawData.substring(0, transitIndex);
                accountNumber =
                    rawData.substring(transitIndex + 1, accountIndex);
                serialNumber = rawData.substring(accountIndex + 1, suffixIndex);
                // Characters 3 to 7 of the transit field form the bank number; the layout check
                // ensures at least eight transit characters, so this cannot go out of range. In
                // the example above it is "45678".
                bankNumber = transitNumber.substring(3, 8);
                String suffix = rawData.substring(suffixIndex);
                // The suffix picks the check type and country; only "00", "01", "08" and "15" are
                // accepted. Any other pair fails the decode after the fields above have already
                // been set.
                if (suffix.equals("00"))
                {
                    checkType = MICRConst.MICR_CT_PERSONAL;
                    countryCode = MICRConst.MICR_CC_USA;
                }
                else if (suffix.equals("01"))
                {
                    checkType = MICRConst.MICR_CT_UNKNOWN;
                    countryCode = MICRConst.MICR_CC_CANADA;
                }
                else if (suffix.equals("08"))
                {
                    checkType = MICRConst.MICR_CT_BUSINESS;
                    countryCode = MICRConst.MICR_CC_USA;
                }
                else if (suffix.equals("15"))
                {
                    checkType = MICRConst.MICR_CT_UNKNOWN;
                    countryCode = MICRConst.MICR_CC_USA;
                }
                else
                {
                    throw new DecodingException();
                }
            }
            else
            {
                throw new DecodingException();
            }
        }
    }
}

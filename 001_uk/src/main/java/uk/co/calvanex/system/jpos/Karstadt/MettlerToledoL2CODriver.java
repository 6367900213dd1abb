/*
 * Serves a serial-port scale through the JavaPOS ScaleService14 interface. open configures the
 * port from the jposEntry properties and attaches PortEventListener. The price, tare and text
 * setters each send one parameter frame through sendCommand, which writes bytes and blocks on
 * lockObj until the listener reports a reply or 15 seconds pass. readWeight sends pending
 * parameters, polls with EOT ENQ and returns actualWeight, which the listener's per-frame thread
 * fills in from the scale's answer. Status frames set scaleStatus and weighError, and checksum
 * requests are answered with rotated CRC words followed by a resend of the last parameter frame.
 */
package uk.co.calvanex.system.jpos.Karstadt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.ErrorEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;
import jpos.services.ScaleService14;

public class MettlerToledoL2CODriver extends DeviceService implements ScaleService14, JposServiceInstance
{
    /**
     * True once the current price/tare/text frame has been sent and answered. readWeight sends the
     * frame itself when this is false and clears it afterwards, so each weighing starts from
     * freshly sent parameters.
     */
    private boolean paramsSent = false;
    /**
     * When false, a scale-in-motion status (20) is not treated as an error; readWeight clears it
     * only while polling with a positive timeout.
     */
    private boolean throwMotionError = true;
    /**
     * Set by status() when the scale reports an error code, which ends readWeight's polling loop
     * early.
     */
    private boolean weighError = false;
    private boolean asyncMode = false;
    private boolean dataEventEnabled = true;
    private boolean autoDisable = false;

    /**
     * Held in the caller's units; sendAllParms divides it by 100 and rounds before sending, while
     * processWeighResult overwrites it with the unit-price field the scale returns.
     */
    private long unitPrice = 0;

    private int tareWeight = 0;

    private String displayTxt = "";

    /**
     * Value parsed from the first six characters of the last weigh result's sales-price field;
     * getSalesPrice multiplies it by 100.
     */
    private long salesPrice = 0;

    private String logicalName = "";

    private EventCallbacks cb;

    /**
     * Weight parsed from the last weigh-result frame; readWeight zeroes it before each weighing
     * and treats 0 as no result yet.
     */
    private int actualWeight = 0;
    /**
     * Text of the last status, checksum or NAK reply, used in exception messages.
     */
    private String scaleStatus = "";
    /**
     * Last parameter frame built by sendAllParms, resent by checksums() right after its checksum
     * frame.
     */
    private byte[] commandBuffer;
    private long timeout = 1000;
    /**
     * Set when the scale requests checksums and cleared only by a checksums-valid reply; while
     * set, readWeight refuses to weigh.
     */
    private boolean checksumsPending = false;
    /**
     * Guarded by lockObj: set by the listener when a reply arrives and consumed by sendCommand,
     * which waits for it.
     */
    private boolean notified = false;

    private CommPortIdentifier portId;
    private SerialPort port;
    private InputStream is;
    private OutputStream os;

    /**
     * Monitor shared by sendCommand and PortEventListener, so a reply signal cannot slip in
     * between checking notified and starting to wait.
     */
    public Object lockObj = new Object();

    /**
     * Characters of the frame being received, reset at each STX and read out at ETX.
     */
    StringBuffer inputBuffer = new StringBuffer();

    /**
     * ASCII control codes: STX and ETX wrap a record, ESC separates its fields, every outgoing
     * command starts with EOT, EOT ENQ is the weight poll, and ACK/NAK are single-byte replies
     * from the scale.
     */
    byte stx = 0x02;
    byte etx = 0x03;
    byte eot = 0x04;
    byte enq = 0x05;
    byte esc = 0x1B;
    byte ack = 0x06;
    byte nak = 0x15;

    public boolean getAsyncMode() throws JposException
    {
        return asyncMode;
    }

    public boolean getCapDisplayText() throws JposException
    {
        return true;
    }

    public boolean getCapPriceCalculating() throws JposException
    {
        return true;
    }

    public void setAsyncMode(boolean asyncMode) throws JposException
    {
        // Decides whether readWeight waits for replies and fills weightData, and whether it may
        // poll repeatedly.
        this.asyncMode = asyncMode;
    }

    public int getCapPowerReporting() throws JposException
    {
        return 0;
    }

    public boolean getCapTareWeight() throws JposException
    {
        return true;
    }

    public boolean getCapZeroScale() throws JposException
    {
        return false;
    }

    public int getDataCount() throws JposException
    {
        return 0;
    }

    public boolean getDataEventEnabled() throws JposException
    {
        return dataEventEnabled;
    }

    public boolean getAutoDisable() throws JposException
    {
        return autoDisable;
    }

    public void setAutoDisable(boolean autoDisable) throws JposException
    {
        this.autoDisable = autoDisable;
    }

    public void clearInput() throws JposException
    {
    }

    public long getSalesPrice() throws JposException
    {
        // Restores the factor of 100 that sendAllParms removes from prices, e.g. a scale value of
        // 245 is reported as 24500.
        return salesPrice * 100;
    }

    public int getTareWeight() throws JposException
    {
        return tareWeight;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException
    {
        this.dataEventEnabled = dataEventEnabled;
    }

    public int getMaxDisplayTextChars() throws JposException
    {
        // Matches the 13-character text field in the parameter frame built by sendAllParms.
        return 13;
    }

    public void setUnitPrice(long unitPrice) throws JposException
    {
        // The field is updated before the send, so it keeps the new value even if validation or
        // the send then fails; the current tare and text go out in the same frame.
        this.unitPrice = unitPrice;
        sendAllParms(true);
    }

    public int getPowerNotify() throws JposException
    {
        return 0;
    }

    public void setTareWeight(int tareWeight) throws JposException
    {
        this.tareWeight = tareWeight;
        // Sent immediately together with the current price and text, since the scale receives all
        // three in one frame.
        sendAllParms(true);
    }

    public long getUnitPrice() throws JposException
    {
        return unitPrice;
    }

    public void displayText(String displayTxt) throws JposException
    {
        this.displayTxt = displayTxt;
        sendAllParms(true);
    }

    /**
     * Validates and formats the three parameters, then builds a fixed 31-byte frame: EOT STX '0'
     * '5', then ESC before each of the six-digit price, four-digit tare and 13-character text,
     * then ETX. The frame is stored in commandBuffer and sent, waiting for a reply.
     */
    private void sendAllParms(boolean waitForResponse) throws JposException
    {
        if (displayTxt == null)
        {
            displayTxt = "";
        }

        // Forces the text to exactly 13 characters so the fixed charAt(0) to charAt(12) run below
        // cannot fail; the field itself keeps the adjusted text.
        if (displayTxt.length() > 13)
        {
            displayTxt = displayTxt.substring(0, 13);
        }
        else
        {
            displayTxt = pad(displayTxt, 13, ' ', false);
        }

        // Tare must fit the four-digit field; negatives are rejected here because padding "-5"
        // would give "00-5".
        if (tareWeight > 9999 || tareWeight < 0)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid tare weight");
        }

        String price;

        try
        {
            // Example: unitPrice 12345 becomes round(123.45) = 123 and is sent as 000123;
            // 100000000 gives 1000000, which exceeds six digits and is rejected.
            long templ = Math.round((double) unitPrice / (double) 100);

            if (templ > 999999L || templ < 0L)
            {
                throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid unit price");
            }

            price = pad((new Long(templ)).toString(), 6, '0', true);
        }
        catch (NumberFormatException e)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid unit price");
        }

        String tWeight;

        try
        {
            tWeight = pad((new Integer(tareWeight)).toString(), 4, '0', true);
        }
        catch (NumberFormatException e)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid tare weight");
        }

        byte[] command = new byte[31];

        command[0] = eot;
        command[1] = stx;
        command[2] = (byte) 0x30;
        command[3] = (byte) 0x35;
        command[4] = esc;

        command[5] = (byte) price.charAt(0);
        command[6] = (byte) price.charAt(1);
        command[7] = (byte) price.charAt(2);
        command[8] = (byte) price.charAt(3);
        command[9] = (byte) price.charAt(4);
        command[10] = (byte) price.charAt(5);

        command[11] = esc;

        command[12] = (byte) tWeight.charAt(0);
        command[13] = (byte) tWeight.charAt(1);
        command[14] = (byte) tWeight.charAt(2);
        command[15] = (byte) tWeight.charAt(3);

        command[16] = esc;
        command[17] = (byte) displayTxt.charAt(0);
        command[18] = (byte) displayTxt.charAt(1);
        command[19] = (byte) displayTxt.charAt(2);
        command[20] = (byte) displayTxt.charAt(3);
        command[21] = (byte) displayTxt.charAt(4);
        command[22] = (byte) displayTxt.charAt(5);
        command[23] = (byte) displayTxt.charAt(6);
        command[24] = (byte) displayTxt.charAt(7);
        command[25] = (byte) displayTxt.charAt(8);
        command[26] = (byte) displayTxt.charAt(9);
        command[27] = (byte) displayTxt.charAt(10);
        command[28] = (byte) displayTxt.charAt(11);
        command[29] = (byte) displayTxt.charAt(12);

        command[30] = etx;

        // Kept so checksums() can resend exactly this frame after answering a checksum request.
        commandBuffer = command;
        sendCommand(command, waitForResponse);
        // Reached only if sendCommand returned, meaning the scale replied within the wait; a
        // timeout leaves paramsSent false.
        paramsSent = true;
    }

    public void setPowerNotify(int powerNotify) throws JposException
    {
    }

    public int getPowerState() throws JposException
    {
        return JposConst.JPOS_PS_UNKNOWN;
    }

    /**
     * Clears the values locally. readWeight calls this with false, so the next weighing sends zero
     * price and tare with blank text unless a setter runs first.
     */
    private void resetValues(boolean send) throws JposException
    {
        tareWeight = 0;
        unitPrice = 0;
        displayTxt = "";
        paramsSent = false;

        if (send)
        {
            sendAllParms(true);
        }
    }

    /**
     * Implemented as an ordinary parameter frame carrying zero tare, zero price and blank text.
     */
    public void zeroScale() throws JposException
    {
        tareWeight = 0;
        unitPrice = 0;
        displayTxt = "";
        sendAllParms(true);
    }

    public boolean getCapDisplay() throws JposException
    {
        return true;
    }

    public int getMaximumWeight() throws JposException
    {
        return 6000;
    }

    public int getWeightUnit() throws JposException
    {
        return 2;
    }

    /**
     * With a positive timeout in synchronous mode it polls until a nonzero weight arrives, a
     * status error is reported or the timeout in milliseconds runs out. Otherwise it sends one EOT
     * ENQ request and, when synchronous, returns whatever weight that reply set, possibly 0. In
     * asynchronous mode weightData is left untouched.
     */
    public void readWeight(int[] weightData, int timeout) throws JposException
    {
        // -1 and 0 are accepted, and both take the single-request branch below.
        if (timeout < -1)
        {
            throw new JposException(JposConst.JPOS_E_ILLEGAL, "Invalid timeout");
        }

        if (!paramsSent)
        {
            sendAllParms(true);
        }

        // Cleared here so the next readWeight sends parameters again even if no setter is called
        // in between.
        paramsSent = false;

        scaleStatus = "";
        actualWeight = 0;
        weighError = false;

        this.timeout = timeout;

        // Gives the scale one more poll to finish a pending checksum exchange; if checksumsPending
        // is still set after that reply, weighing is refused.
        if (checksumsPending)
        {
            sendCommand(new byte[] {eot, enq}, true);
        }

        if (checksumsPending)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, "Checksum Failure");
        }

        if (timeout > 0 && !asyncMode)
        {
            // While polling, the scale may still be settling, so a motion status must not end the
            // loop as an error.
            throwMotionError = false;

            long time = System.currentTimeMillis();

            sendCommand(new byte[] {eot, enq}, !asyncMode);

            // Weight 0 counts as not yet received. With timeout 500 the loop repeats the poll, its
            // reply wait and a pause of up to 100 ms until 500 ms have passed.
            while (((System.currentTimeMillis() - time) <= timeout) && actualWeight == 0 && !weighError)
            {
                sendCommand(new byte[] {eot, enq}, !asyncMode);

                synchronized (this)
                {
                    try
                    {
                        wait(100);
                    }
                    catch (InterruptedException ex)
                    {
                    }
                }
            }

            // A status error raised on the frame thread is not thrown here; it only sets
            // weighError, so both an error and a timeout end in this JPOS_E_TIMEOUT carrying the
            // last status text.
            if (actualWeight == 0)
            {
                throwMotionError = true;
                throw new JposException(JposConst.JPOS_E_TIMEOUT, "Scale timeout, zero weight, or error, status=" + scaleStatus);
            }
            else
            {
                weightData[0] = actualWeight;
            }

            throwMotionError = true;
        }
        else
        {
            sendCommand(new byte[] {eot, enq}, !asyncMode);

            if (!asyncMode)
            {
                // The weight is already parsed when sendCommand returns, because the listener
                // signals only after the frame handler has finished.
                weightData[0] = actualWeight;
            }
        }

        // Makes the next weighing start from zero price and tare and blank text.
        resetValues(false);
    }

    public int getDeviceServiceVersion() throws JposException
    {
        // Encodes version 1.4.0 as major×1,000,000 + minor×1,000 + build, matching ScaleService14.
        return 1004000;
    }

    /**
     * Opens the serial port named by the portName property, configures it, attaches the event
     * listener and sets a 30 ms receive timeout. Every failure after the port is opened closes it
     * before throwing.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException
    {
        this.logicalName = logicalName;
        this.cb = cb;

        try
        {
            String portName = jposEntry.getPropertyValue("portName").toString();
            portId = CommPortIdentifier.getPortIdentifier(portName);
        }
        catch (NoSuchPortException e)
        {
            e.printStackTrace(System.out);
            throw new JposException(JposConst.JPOS_E_FAILURE, "Invalid port name: " + jposEntry.getPropertyValue("portName") + "\n" + e.getMessage());
        }

        try
        {
            // Waits up to 30 s for another owner to release the port.
            port = (SerialPort) portId.open("MettlerToledo", 30000);
        }
        catch (PortInUseException e)
        {
            e.printStackTrace(System.out);
            throw new JposException(JposConst.JPOS_E_FAILURE, e.getMessage());
        }

        try
        {
            // Any exception while reading or applying the properties falls back to 9600 baud, 7
            // data bits, 1 stop bit, odd parity and no flow control. This covers a non-numeric
            // value, an unknown parity or flow-control name, or a setting the port rejects. Only a
            // failure of those defaults reaches the outer catch.
            try
            {
                int baudRate = (new Integer(jposEntry.getPropertyValue("baudRate").toString())).intValue();
                int dataBits = (new Integer(jposEntry.getPropertyValue("dataBits").toString())).intValue();
                float stopBits = (new Float(jposEntry.getPropertyValue("stopBits").toString())).floatValue();
                String parity = jposEntry.getPropertyValue("parity").toString().toLowerCase();
                String flowControl = jposEntry.getPropertyValue("flowControl").toString().toLowerCase();
                int intDataBits = dataBits;
                float intStopBits = stopBits;
                int intParity = SerialPort.PARITY_NONE;
                int intFlowControl = SerialPort.FLOWCONTROL_NONE;

                // Values outside 5 to 8 are passed through unchanged to setSerialPortParams.
                switch (dataBits)
                {
                    case 5:
                        intDataBits = SerialPort.DATABITS_5;
                        break;
                    case 6:
                        intDataBits = SerialPort.DATABITS_6;
                        break;
                    case 7:
                        intDataBits = SerialPort.DATABITS_7;
                        break;
                    case 8:
                        intDataBits = SerialPort.DATABITS_8;
                        break;
                }

                // Parsed as a float so 1.5 can be given; any other value is passed through and
                // truncated by the int cast below.
                if (stopBits == (float) 1)
                {
                    intStopBits = SerialPort.STOPBITS_1;
                }
                else if (stopBits == (float) 1.5)
                {
                    intStopBits = SerialPort.STOPBITS_1_5;
                }
                else if (stopBits == (float) 2)
                {
                    intStopBits = SerialPort.STOPBITS_2;
                }

                if (parity.equals("odd"))
                {
                    intParity = SerialPort.PARITY_ODD;
                }
                else if (parity.equals("even"))
                {
                    intParity = SerialPort.PARITY_EVEN;
                }
                else if (parity.equals("none"))
                {
                    intParity = SerialPort.PARITY_NONE;
                }
                else if (parity.equals("mark"))
                {
                    intParity = SerialPort.PARITY_MARK;
                }
                else if (parity.equals("space"))
                {
                    intParity = SerialPort.PARITY_SPACE;
                }
                else
                {
                    throw new Exception("Parity not set properly, using default settings");
                }

                if (flowControl.equals("none"))
                {
                    intFlowControl = SerialPort.FLOWCONTROL_NONE;
                }
                else if (flowControl.equals("hardware"))
                {
                    intFlowControl = SerialPort.FLOWCONTROL_RTSCTS_OUT;
                }
                else if (flowControl.equals("software"))
                {
                    intFlowControl = SerialPort.FLOWCONTROL_XONXOFF_OUT;
                }
                else
                {
                    throw new Exception("Flow control not set properly, using default settings");
                }

                port.setSerialPortParams(baudRate, intDataBits, (int) intStopBits, intParity);
                port.setFlowControlMode(intFlowControl);
            }
            catch (Exception exception)
            {
                port.setSerialPortParams(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_1, SerialPort.PARITY_ODD);
                port.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            }
        }
        catch (UnsupportedCommOperationException e)
        {
            e.printStackTrace(System.out);
            port.close();
            throw new JposException(JposConst.JPOS_E_FAILURE, "Unable to initialize port: " + e.getMessage());
        }

        try
        {
            os = port.getOutputStream();
            is = port.getInputStream();
        }
        catch (IOException e)
        {
            e.printStackTrace(System.out);
            port.close();
            throw new JposException(JposConst.JPOS_E_FAILURE, "Unable to initialize port: " + e.getMessage());
        }

        try
        {
            port.addEventListener(new PortEventListener());
        }
        catch (TooManyListenersException e)
        {
            e.printStackTrace(System.out);
            port.close();
            throw new JposException(JposConst.JPOS_E_FAILURE, "Unable to initialize port: " + e.getMessage());
        }

        // Only data-available and break events are requested, and the listener acts on data events
        // alone.
        port.notifyOnDataAvailable(true);
        port.notifyOnBreakInterrupt(true);

        try
        {
            // Bounds each is.read() in the listener to 30 ms, so its read loop, which runs until
            // read returns -1, does not block indefinitely.
            port.enableReceiveTimeout(30);
        }
        catch (UnsupportedCommOperationException e)
        {
            e.printStackTrace(System.out);
            port.close();
            throw new JposException(JposConst.JPOS_E_FAILURE, "Unable to initialize port: " + e.getMessage());
        }
    }

    public void close() throws JposException
    {
        port.close();
        super.close();
    }

    /**
     * Returns s unchanged when null or already at least length long; otherwise it adds padChar on
     * the chosen side until it reaches length, e.g. pad("123", 6, '0', true) gives "000123".
     */
    private String pad(String s, int length, char padChar, boolean padLeft)
    {
        int i;

        if (s != null)
        {
            if (length > s.length())
            {
                int padCount = length - s.length();

                if (padLeft)
                {
                    for (i = 0; i < padCount; i++)
                    {
                        s = padChar + s;
                    }
                }
                else
                {
                    for (i = 0; i < padCount; i++)
                    {
                        s += padChar;
                    }
                }
            }
        }

        return s;
    }

    /**
     * Handles one frame's text (the bytes between STX and ETX): the first two characters select
     * the record type and the third, a separator, is skipped. It runs on the per-frame thread
     * started by the listener, which signals sendCommand's waiter only after this returns.
     */
    private void processInputCommand(String command) throws JposException
    {
        // Each received frame is answered with a lone EOT before it is interpreted, without
        // waiting for a reply.
        sendCommand(new byte[] {eot}, false);

        if (command.startsWith("02")) // 02 = weigh result
        {
            processWeighResult(command.substring(3));
        }
        else if (command.startsWith("09")) // 09 = status
        {
            // Takes the two status digits after the separator, e.g. "09" + ESC + "20" gives "20".
            status(command.substring(3, 5));
        }
        else if (command.startsWith("11")) // checksum request
        {
            // Character 3 carries the checksum state; a request also needs the two hex digits at
            // positions 4 and 5.
            if (command.length() > 3)
            {
                byte response = (byte) command.charAt(3);

                if (response == (byte) 0x32 && command.length() > 5) // 2=checksums requested
                {
                    checksumsPending = true;
                    checksums(response, (byte) command.charAt(4), (byte) command.charAt(5));
                }
                else if (response == (byte) 0x30) // 0=invalid
                {
                    scaleStatus = "checksums invalid";
                }
                else if (response == (byte) 0x31) // 1=valid
                {
                    checksumsPending = false;
                    scaleStatus = "checksums valid";
                }
            }
        }
    }

    /**
     * Writes the bytes and, when asked, blocks on lockObj for up to 15 s until the listener sets
     * notified, then consumes the flag. The listener sets it on ACK, on NAK, or after a full frame
     * has been handled. No reply in time gives JPOS_E_TIMEOUT; with waitForResponse false it only
     * writes.
     */
    private void sendCommand(byte[] command, boolean waitForResponse) throws JposException
    {
        // A reply left over from an earlier command must not count as the reply to this one.
        if (waitForResponse)
        {
            synchronized (lockObj)
            {
                notified = false;
            }
        }

        try
        {
            os.write(command);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new JposException(JposConst.JPOS_E_FAILURE);
        }

        if (waitForResponse)
        {
            synchronized (lockObj)
            {
                try
                {
                    // The reply may already have arrived between the write and this block;
                    // checking first avoids waiting 15 s for a signal already given.
                    if (!notified)
                    {
                        lockObj.wait(15000);
                    }
                }
                catch (InterruptedException e)
                {
                }
                // An interrupt or a wakeup without notified set ends the same way as a timeout.
                if (!notified)
                {
                    throw new JposException(JposConst.JPOS_E_TIMEOUT, "Scale timeout, check configuration and connections");
                }
                else
                {
                    notified = false;
                }
            }
        }
    }

    /**
     * Splits the weigh-result text at ESC and needs at least four fields. The first is ignored,
     * then weight, unit price and the first six characters of the sales price are parsed. E.g.
     * fields [x, "1234", "000199", "000245"] give weight 1234, unitPrice 199 and salesPrice 245.
     */
    private void processWeighResult(String result) throws JposException
    {
        StringTokenizer tok = new StringTokenizer(result, new String(new char[] {(char) esc}));

        if (tok.countTokens() < 4)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE);
        }

        tok.nextToken();
        actualWeight = (new Integer(tok.nextToken())).intValue();
        unitPrice = (new Long(tok.nextToken())).longValue();
        salesPrice = (new Long(tok.nextToken().substring(0, 6))).longValue();
    }

    /**
     * Maps a two-digit status code to scaleStatus. Every code except 0, and except 20 while
     * throwMotionError is false, sets weighError and throws. Codes not listed keep the previous
     * text but still count as errors. The exception is caught on the frame thread and fired as an
     * error event rather than reaching readWeight.
     */
    private void status(String status) throws JposException
    {
        int currentStatus = (new Integer(status)).intValue();
        boolean throwError = true;

        switch (currentStatus)
        {
            case 0:
                scaleStatus = "no error";
                throwError = false;
                break;
            case 1:
                scaleStatus = "general error";
                break;
            case 2:
                scaleStatus = "parity error or buffer overflow";
                break;
            case 10:
                scaleStatus = "invalid recordno.";
                break;
            case 11:
                scaleStatus = "invalid unitprice";
                break;
            case 12:
                scaleStatus = "invalid tarevalue";
                break;
            case 13:
                scaleStatus = "invalid text";
                break;
            case 20:
                scaleStatus = "scale in motion";
                if (!throwMotionError)
                {
                    throwError = false;
                }
                break;
            case 21:
                scaleStatus = "scale not in motion since last operation";
                break;
            case 22:
                scaleStatus = "measurement not yet finished";
                break;
            case 30:
                scaleStatus = "weight is less than minimum";
                break;
            case 31:
                scaleStatus = "scale less than 0";
                break;
            case 32:
                scaleStatus = "scale overcrowded";
                break;
        }

        if (throwError)
        {
            weighError = true;
            throw new JposException(JposConst.JPOS_E_FAILURE, scaleStatus);
        }
    }

    /**
     * Answers a checksum request with a frame starting EOT STX '1' '0' ESC, followed by a random
     * number of 32-bit words. Each word pairs a random 16-bit CS with its CRC remainder KW,
     * rotated according to z. The frame is sent waiting for a reply, then the last parameter frame
     * is resent.
     */
    private void checksums(byte response, byte z1, byte z2) // response should
    // be 2
    {
        char[] temp = new char[] {(char) 0x30, (char) 0x78, (char) z1, (char) z2};
        // Reads the two request characters as one hex byte, e.g. '3' and 'A' give "0x3A" = 58.
        int z = (Integer.decode(new String(temp))).intValue();

        if (response == (byte) 0x32) // 2
        {
            int randomInt_1_to_5 = (int) Math.ceil(Math.random() * 5); // 1-5

            // Five header bytes, eight hex characters per word and the closing ETX: three words
            // give 6 + 24 = 30 bytes.
            byte[] command = new byte[6 + (randomInt_1_to_5 * 8)];

            int j = 0;

            command[j++] = eot;
            command[j++] = stx;
            command[j++] = (byte) 0x31;
            command[j++] = (byte) 0x30;
            command[j++] = esc;

            String checksum = "";

            for (int i = 0; i < randomInt_1_to_5; i++)
            {
                // Each word is a random CS with its CRC-derived KW, both
                // rotated by the two hex digits of z and sent as 8 hex chars
                long CS = (long) (Math.random() * 65535);
                long KW = checkCSKW(CS);

                long CSKW = encodeCSKW(CS, KW, z);

                // Padded to eight hex digits because small words would otherwise be shorter, e.g.
                // 0x8A8E1 is sent as 0008A8E1.
                checksum = pad(Long.toHexString(CSKW).toUpperCase(), 8, '0', true);

                command[j++] = (byte) checksum.charAt(0);
                command[j++] = (byte) checksum.charAt(1);
                command[j++] = (byte) checksum.charAt(2);
                command[j++] = (byte) checksum.charAt(3);
                command[j++] = (byte) checksum.charAt(4);
                command[j++] = (byte) checksum.charAt(5);
                command[j++] = (byte) checksum.charAt(6);
                command[j++] = (byte) checksum.charAt(7);
            }

            command[j++] = etx;

            try
            {
                sendCommand(command, true);
                // send the original command again now
                sendCommand(commandBuffer, true);
            }
            catch (JposException e)
            {
                // checksums() declares no checked exceptions, so a failed send or resend becomes
                // an output error event here.
                cb.fireErrorEvent(new ErrorEvent(this, e.getErrorCode(), e.getErrorCodeExtended(), JposConst.JPOS_EL_OUTPUT, JposConst.JPOS_ER_RETRY));
                e.printStackTrace();
            }
        }
        else if (response == (byte) 0x30) // 0=invalid
        {
            scaleStatus = "checksums invalid";
        }
        else if (response == (byte) 0x31) // 1=valid
        {
            scaleStatus = "checksums valid";
        }
    }

    /**
     * Polynomial division mod 2: CS is moved to bits 31..16, and from the top bit down the
     * generator is XORed in wherever the current bit is set, with mask and generator sliding right
     * together. After 16 steps the upper half is zero and the 16-bit remainder is returned; e.g. 1
     * gives 0x10000 ^ 0x186A3 = 0x86A3, and 0 gives 0.
     */
    static long checkCSKW(long ulCSKW)
    {
        long ulPolynome = 0xC3518000L;
        long ulMask = 0x80000000L;
        ulCSKW <<= 16;
        for (char bIndex = 0; bIndex <= 15; bIndex++)
        {
            if ((ulCSKW & ulMask) != 0)
            {
                ulCSKW ^= ulPolynome;
            }
            ulPolynome >>>= 1;
            ulMask >>>= 1;
        }
        return (ulCSKW & 0xFFFFFFFFL);
    }

    /**
     * z's high nibble rotates CS left and its low nibble rotates KW right, each within 16 bits,
     * and CS is packed into the upper half with KW in the lower. E.g. z = 0x3A, CS = 1, KW =
     * 0x86A3: CS becomes 8. KW keeps 0x86A3 >>> 10 = 0x21 and moves its low ten bits 0x2A3 up by
     * six to 0xA8C0, giving 0xA8E1 and the word 0x0008A8E1.
     */
    private static long encodeCSKW(long CS, long KW, int z)
    {
        int csLeft = z >>> 4;
        int kwRight = z - (csLeft << 4);

        CS = ((CS << csLeft) | (CS >>> (16 - csLeft))) & 0xffff;
        long KWtemp = KW >>> kwRight;
        // Shift binds tighter than |, so this is KWtemp | (low kwRight bits << (16 - kwRight)).
        KW = ((KWtemp) | (KW - (KWtemp << kwRight)) << (16 - kwRight)) & 0xffff;

        return ((CS << 16) | KW) & 0xffffffffL;
    }

    public void deleteInstance() throws JposException
    {
    }

    /**
     * Holds lockObj for each whole event, so its notify calls pair with the waits in sendCommand.
     */
    public class PortEventListener implements SerialPortEventListener
    {

        public void serialEvent(SerialPortEvent event)
        {
            synchronized (lockObj)
            {
                int newData = 0;

                switch (event.getEventType())
                {
                    case SerialPortEvent.BI:
                    case SerialPortEvent.OE:
                    case SerialPortEvent.FE:
                    case SerialPortEvent.PE:
                    case SerialPortEvent.CD:
                    case SerialPortEvent.CTS:
                    case SerialPortEvent.DSR:
                    case SerialPortEvent.RI:
                    case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                        break;

                    case SerialPortEvent.DATA_AVAILABLE:

                        // Reads byte by byte until read returns -1, which the 30 ms receive
                        // timeout set in open brings about once the line goes quiet.
                        while (newData != -1)
                        {
                            try
                            {
                                newData = is.read();

                                // STX starts a new frame and discards any partial text collected
                                // before it.
                                if (newData == stx)
                                {
                                    inputBuffer = new StringBuffer();
                                } // stx
                                else if (newData == etx)
                                {
                                    final String frame = inputBuffer.toString();
                                    // The frame is handled on its own thread because handling may
                                    // itself send and wait for a reply, as a checksum answer does.
                                    // Waiting here would block this listener, so the ACK ending
                                    // that wait could never be read. notified is set only after
                                    // handling, so a caller waiting in sendCommand already sees
                                    // the parsed weight or status.
                                    new Thread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            try
                                            {
                                                processInputCommand(frame);
                                            }
                                            catch (JposException e)
                                            {
                                                cb.fireErrorEvent(new ErrorEvent(MettlerToledoL2CODriver.this, e.getErrorCode(), e.getErrorCodeExtended(), JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_RETRY));
                                                e.printStackTrace();
                                            }

                                            synchronized (lockObj)
                                            {
                                                notified = true;
                                                lockObj.notify();
                                            }
                                        }
                                    }).start();
                                } // etx
                                else if (newData == ack)
                                {
                                    // ACK releases the waiting sendCommand directly and is
                                    // answered with a lone EOT.
                                    notified = true;
                                    lockObj.notify();

                                    try
                                    {
                                        sendCommand(new byte[] {eot}, false);
                                    }
                                    catch (JposException e)
                                    {
                                        cb.fireErrorEvent(new ErrorEvent(MettlerToledoL2CODriver.this, e.getErrorCode(), e.getErrorCodeExtended(), JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_RETRY));
                                        e.printStackTrace();
                                    }
                                } // ack
                                else if (newData == nak)
                                {
                                    // NAK also releases the waiter, so sendCommand returns
                                    // normally and the rejection shows only in scaleStatus; the
                                    // listener then sends an "08" record without waiting.
                                    scaleStatus = "NAK";

                                    notified = true;
                                    lockObj.notify();

                                    try
                                    {
                                        sendCommand(new byte[] {eot, stx, 0x30, 0x38, etx}, false);
                                    }
                                    catch (JposException e)
                                    {
                                        cb.fireErrorEvent(new ErrorEvent(MettlerToledoL2CODriver.this, e.getErrorCode(), e.getErrorCodeExtended(), JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_RETRY));
                                        e.printStackTrace();
                                    }
                                } // nak
                                else
                                {
                                    inputBuffer.append((char) newData);
                                } // data
                            }
                            catch (IOException ex)
                            {
                                // fire an error event
                                cb.fireErrorEvent(new ErrorEvent(MettlerToledoL2CODriver.this, 111, 114, JposConst.JPOS_EL_INPUT, JposConst.JPOS_ER_RETRY));
                                ex.printStackTrace();
                                // Abandons the rest of this event after reporting the read
                                // failure; later bytes wait for the next data event.
                                return;
                            }
                        } // while

                        break;
                    default:
                        break;
                } // switch
            }
        } // serialEvent()
    } // inner class
}

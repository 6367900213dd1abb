/*
 * Opens and owns the two byte channels, printer (0) and scanner (1), used by the toy device
 * services. The static initialiser builds the single instance. Its constructor tries a reflective
 * virtual serial port, then javax.comm serial ports, then a NetworkPort, and keeps the first that
 * succeeds. When both channels use one stream, shared is set and a daemon thread copies every byte
 * from channel 0 into a Fifo, which read() drains instead of the stream. Writers serialise on
 * lockObject(). A thread awaiting a reply calls lockRead(true), so other threads' shared reads get
 * -1 until it calls lockRead(false).
 */
package uk.co.calvanex.system.toy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Properties;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.SerialPortFix;

/************************************************************************
 *
 * Shared printer and scanner ports for the toy devices.
 *
 ************************************************************************/

public class SharedPort implements Runnable {

    /**
     * Channel indexes into in, out, serialPort and serialPortUnwanted.
     */
    public static final int PRINTER_PORT = 0;
    public static final int SCANNER_PORT = 1;

    /**
     * The only instance; it also serves as the write lock returned by lockObject.
     */
    private static SharedPort thePort;

    /**
     * True when both channel indexes hold one stream pair; it selects the Fifo path in read and
     * starts the reader thread.
     */
    private static boolean shared;
    /**
     * Both entries may refer to the same SerialPort object.
     */
    private static SerialPort serialPort[];
    /**
     * An entry is true only where the configuration named the port "null". write then drops
     * output, and unshared read returns -1.
     */
    private static boolean serialPortUnwanted[];
    private static NetworkPort networkPort;
    private static InputStream in[];
    private static OutputStream out[];
    /**
     * volatile because lockRead sets it on one thread while read checks it on others.
     */
    private static volatile Thread lockingThread;
    /**
     * Created only in shared mode.
     */
    private static Fifo fifo;


    static {

        // The constructor runs during class initialisation, so a failure to open any port surfaces
        // on the first use of SharedPort.
        thePort = new SharedPort();
        lockingThread = null;

    }

    private SharedPort() {

        // On JVM exit, calls finalize to close whatever ports were opened.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                try {
                    SharedPort.this.finalize();
                }
                catch (Throwable t) {
                    // Ignoring these errors
                }
            }
        });

        in = new InputStream[2];
        // Allocated before any open attempt because each opener fills these arrays.
        out = new OutputStream[2];

        try {

            // Each opener is tried in turn, and the first that returns without throwing wins.
            openJavastationPorts();

        }
        catch (Throwable t1) {

            try {

                openCommPorts();

            }
            catch (Throwable e2) {

                try {

                    openNWS1000Ports();

                }
                catch (Throwable t3) {

                    // The javax.comm failure is the one wrapped, not the first or the third.
                    throw new FatalError(e2);

                }

            }

        }

        // A reader thread is needed only when one stream serves both channels; as a daemon it does
        // not keep the JVM alive.
        if (shared) {

            fifo = new Fifo();

            Thread thread = new DebugThread(this, "SharedPort");
            thread.setDaemon(true);
            thread.start();

        }

    }

    protected void finalize() throws Throwable {

        // serialPort stays null unless openCommPorts ran. When both entries hold one object,
        // closePort is called on it twice.
        for (int i=0; i<2; i++) {
            if (serialPort != null && serialPort[i] != null) {
                SerialPortFix.closePort(serialPort[i]);
            }
        }

        if (networkPort != null) {
            networkPort.closePort();
        }

        super.finalize();

    }

    private void openJavastationPorts() throws Exception {

        serialPortUnwanted = new boolean[2];

        // If this class cannot be loaded, Class.forName throws and the constructor falls through
        // to javax.comm.
        Class theClass = Class.forName("com.obs.serialmux.VirtualSerialPort");
        for (int i=0; i<2; ++i) {

            Class [] paramClasses = new Class[1];
            paramClasses[0] = String.class;

            Constructor constructor = theClass.getConstructor(paramClasses);

            Object[] params = new Object[1];
            // Produces "vsport1" for the printer and "vsport2" for the scanner. shared stays
            // false, so reads go straight to the streams.
            params[0] = "vsport" + (i+1);

            Object virtualPort = constructor.newInstance(params);

            Method method = theClass.getMethod("getInputStream");
            in[i] = (InputStream) method.invoke(virtualPort);

            method = theClass.getMethod("getOutputStream");
            out[i] = (OutputStream) method.invoke(virtualPort);

        }

    }

    private void openCommPorts() throws IOException {

        final int[] DEF_BAUD = {
            19200,                          // printer
             9600                           // scanner
        };

        final int[] DEF_PARITY = {
            SerialPort.PARITY_NONE,         // printer
            SerialPort.PARITY_EVEN          // scanner
        };

        final int[] DEF_BITS = {
            SerialPort.DATABITS_8,          // printer
            SerialPort.DATABITS_8,          // scanner
        };

        final int[] DEF_STOP = {
            SerialPort.STOPBITS_1,          // printer
            SerialPort.STOPBITS_1,          // scanner
        };

        int baud    [] = DEF_BAUD;
        int parity  [] = DEF_PARITY;
        int bits    [] = DEF_BITS;
        int stop    [] = DEF_STOP;

        // We allocate arrays for 2 serial ports, but if the printer and scanner are connect to the same port,
        // we get a single port and use it for both

        serialPort = new SerialPort[2];          // Printer and scanner ports
        serialPortUnwanted = new boolean[2];

        String[] forceName = new String[2];

        // Override the defaults if found in the configuration file

        try {

            // A missing file raises IOException and every default is kept. A non-numeric value
            // raises NumberFormatException, which this catch does not handle, so openCommPorts
            // fails and the network port is tried.
            InputStream in = new ConfigFile("javapos.properties").getBufferedInputStream();

            Properties properties = new Properties();
            try {
                properties.load(in);
            }
            finally {
                in.close();
            }

            forceName   [0] = properties.getProperty("ToyPrinterPort");
            forceName   [1] = properties.getProperty("ToyScannerPort");

            // The default is used when the key is absent; parity, bits and stop are javax.comm
            // integer constants.
            baud[0] = Integer.parseInt(properties.getProperty("ToyPrinterBaud",   Integer.toString(baud  [0])));
            baud[1] = Integer.parseInt(properties.getProperty("ToyScannerBaud",   Integer.toString(baud  [1])));

            parity[0] = Integer.parseInt(properties.getProperty("ToyPrinterParity", Integer.toString(parity[0])));
            parity[1] = Integer.parseInt(properties.getProperty("ToyScannerParity", Integer.toString(parity[1])));

            bits[0] = Integer.parseInt(properties.getProperty("ToyPrinterBits",   Integer.toString(bits  [0])));
            bits[1] = Integer.parseInt(properties.getProperty("ToyScannerBits",   Integer.toString(bits  [1])));

            stop[0] = Integer.parseInt(properties.getProperty("ToyPrinterStop",   Integer.toString(stop  [0])));
            stop[1] = Integer.parseInt(properties.getProperty("ToyScannerStop",   Integer.toString(stop  [1])));

            System.out.println("javapos.properties");
            properties.list(System.out);

        }
        catch (IOException e) {

            // Use all the defaults

        }

        // See if the specific ports were requested

        if (forceName[0] != null) {
            // The name "null", in any letter case, marks the channel as unwanted and skips opening
            // it.
            if (forceName[0].equalsIgnoreCase("null")) {
                serialPortUnwanted[0] = true;
            }
            else {
                try {
                    // A failed open is only logged; the slot stays null, so the scan below may
                    // fill it.
                    serialPort[0] = (SerialPort) SerialPortFix.openPort(CommPortIdentifier.getPortIdentifier(forceName[0]), "toy", 1000);
                }
                catch (Exception t) {
                    System.out.println("Failed to open port " + forceName[0]);
                    System.out.println(t.getMessage());
                }
            }
        }

        // When the scanner name equals the printer name, the same SerialPort object is reused,
        // which later makes the channels shared.
        if (forceName[1] != null) {
            if (forceName[1].equalsIgnoreCase("null")) {
                serialPortUnwanted[1] = true;
            }
            else if (forceName[1].equals(forceName[0])) {
                // Use the same port as the printer
                serialPort[1] = serialPort[0];
            }
            else {
                try {
                    serialPort[1] = (SerialPort) SerialPortFix.openPort(CommPortIdentifier.getPortIdentifier(forceName[1]),  "toy", 1000);
                    System.out.println("Opened port " + forceName[1]);
                }
                catch (Exception t) {
                    System.out.println("Failed to open port " + forceName[1]);
                    System.out.println(t.getMessage());
                }
            }
        }

        // Scanning happens only when some wanted channel is still unopened.
        if ((serialPort[0]==null && !serialPortUnwanted[0]) || (serialPort[1]==null && !serialPortUnwanted[1])) {

            Enumeration portIds = CommPortIdentifier.getPortIdentifiers();

            while (portIds.hasMoreElements()) {

                CommPortIdentifier portId = (CommPortIdentifier) portIds.nextElement();

                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {

                    try {
                             // The first serial port that opens goes to the printer and the next
                             // to the scanner; the scan stops once both are filled. Ports already
                             // open by name may be tried again, and that failure is logged.
                             if (serialPort[0] == null && !serialPortUnwanted[0]) {
                                serialPort[0] = (SerialPort) SerialPortFix.openPort(portId, "toy", 1000);
                                System.out.println("Opened port " + portId.getName());
                            }
                       else if (serialPort[1] == null && !serialPortUnwanted[1]) {
                                serialPort[1] = (SerialPort) SerialPortFix.openPort(portId, "toy", 1000);
                                System.out.println("Opened port " + portId.getName());
                            }
                       else {
                            break;
                       }
                    }
                    catch (Exception t) {
                        System.out.println("Failed to open port " + portId.getName());
                        System.out.println(t.getMessage());
                    }

                }

            }

        }

        // Example: with a single port found for the printer, the scanner slot stays null, and the
        // copy below points both slots at that port.
        if (serialPort[0] == null && serialPort[1] == null) {
            throw new IOException("Unable to open any comm ports");
        }

        if (serialPort[0] == null && !serialPortUnwanted[0]) {
            serialPort[0] = serialPort[1];
        }

        if (serialPort[1] == null && !serialPortUnwanted[1]) {
            serialPort[1] = serialPort[0];
        }

        // Errors while applying settings are ignored. The 5000 ms receive timeout limits how long
        // a stream read blocks.
        for (int i=0; i<2; i++) {
            if (!serialPortUnwanted[i]) {
                try {
                    serialPort[i].setSerialPortParams(baud[i], bits[i], stop[i], parity[i]);
                    serialPort[i].enableReceiveTimeout(5000);
                }
                catch (Exception e) {
                    // Ignoring these errors
                }
            }
        }

        // One SerialPort object means one stream pair placed at both indexes.
        if (serialPort[0] == serialPort[1]) {
            in[0] = in[1] = serialPort[0].getInputStream();
            out[0] = out[1] = serialPort[0].getOutputStream();
            shared = true;
        }
        else {
            for (int i=0; i<2; i++) {
                if (!serialPortUnwanted[i]) {
                    in[i] = serialPort[i].getInputStream();
                    out[i] = serialPort[i].getOutputStream();
                }
            }
        }

        // An unwanted channel prints "null" instead of its settings.
        System.out.println("Printer port: " + (

            serialPortUnwanted[0] ? "null"   // printer
            :   serialPort[0].getName() + " set to " +
                serialPort[0].getBaudRate() + "," +
                parity(serialPort[0])       + "," +
                serialPort[0].getDataBits() + "," +
                serialPort[0].getStopBits())
        );

        System.out.println("Scanner port: " + (

            serialPortUnwanted[1] ? "null"  // scanner
            :   serialPort[1].getName() + " set to " +
                serialPort[1].getBaudRate() + "," +
                parity(serialPort[1])       + "," +
                serialPort[1].getDataBits() + "," +
                serialPort[1].getStopBits())
        );

    }

    private void openNWS1000Ports() throws IOException {
        serialPortUnwanted = new boolean[2];
        networkPort = new NetworkPort();
        // The network port always provides a single stream pair, so this path is always shared.
        in[0] = in[1] = networkPort.getInputStream();
        out[0] = out[1] = networkPort.getOutputStream();
        shared = true;
    }

    /**
     * Turns a javax.comm parity constant into a letter for the log line; other parities such as
     * mark or space print "?".
     */
    private String parity(SerialPort port) {
        switch(port.getParity()) {
            case SerialPort.PARITY_NONE: return "N";
            case SerialPort.PARITY_ODD : return "O";
            case SerialPort.PARITY_EVEN: return "E";
        }
        return "?";
    }

    public void run() {
        while (true) {
            try {
                while (true) {
                    // Only channel 0 is read, which in shared mode is the same stream as channel
                    // 1. A result of -1 leads to a 100 ms sleep. An IOException exits the inner
                    // loop and the outer loop restarts it.
                    int chr = serialPortUnwanted[0] ? 0 : in[0].read();
                    if (chr >= 0) {
                        // notifyAll wakes any reader waiting in read().
                        synchronized (fifo) {
                            fifo.push(new Integer(chr));
                            fifo.notifyAll();
                        }
                    }
                    else {
                        try {
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            // Ignoring these errors
                        }
                    }
                }
            }
            catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Services wrap multi-part sequences, such as bar-code lead-in, data and lead-out, in a block
     * on this object. write locks it again inside, which Java's reentrant monitors allow.
     */
    public static Object lockObject() {
        // Only one thing can print to the printer port and we must
        // put a lock in place to ensure this.
        return thePort;
    }

    /**
     * Unwanted channels drop output. IOExceptions are swallowed, so callers never learn that a
     * write failed.
     */
    public static void write(byte[] outbuf, int portNumber) {
        if (!serialPortUnwanted[portNumber]) {
            synchronized(lockObject()) {
                try {
                    out[portNumber].write(outbuf);
                    // We give the printer a tiny reprieve
                    // after reach write operation
                    try {
                        // A zero-length sleep that only offers to yield the thread.
                        Thread.sleep(0);
                    }
                    catch (InterruptedException e) {
                        // Ignoring these errors
                    }
                }
                catch (IOException e) {
                    // Ignoring these errors
                }
            }
        }
    }

    public static int read(int portNumber) {

        // -1 means no byte: a timeout, an unwanted channel, an IOException, or a read lock held by
        // another thread.
        int retcode = -1;

        if (shared) {
            synchronized(fifo) {
                try {
                    if (fifo.empty()) {
                        // Waits at most 5 s, once; if the Fifo is still empty, pop raises
                        // EmptyFifoException and -1 is returned.
                        fifo.wait(5000);
                    }
                    // While another thread holds the read lock, the byte stays in the Fifo for
                    // that thread.
                    if (lockingThread==null || lockingThread==Thread.currentThread()) {
                        retcode = ((Integer) fifo.pop()).intValue();
                    }
                }
                catch (EmptyFifoException e) {
                    // Ignoring Fifo errors
                }
                catch (InterruptedException e) {
                    // Ignoring these errors
                }
            }
        }
        else {
            try {
                // In unshared mode portNumber picks the stream directly, and the Fifo is not used.
                retcode = serialPortUnwanted[portNumber] ? -1 : in[portNumber].read();
            }
            catch (IOException e) {
                // Ignoring these errors
            }
        }

        return retcode;
    }

    public static void lockRead(boolean flag) {
        // Call with true before writing a request and with false after reading its reply, as
        // IBM4610POSPrinter.printBitmap does. A second lockRead(true) simply takes the lock over.
        lockingThread = flag ? Thread.currentThread() : null;
    }

}

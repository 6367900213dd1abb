/*
 * A JavaPOS scanner service in which one object serves every logical name. Open starts a
 * DebugThread that runs this object's run loop. That loop reads bytes from a shared port and
 * collects them until CR, LF or 3 ends a label. It then stores the text in scan and fires a data
 * event. The scan-data getters read that stored label, while most other properties return fixed
 * values.
 */
package uk.co.calvanex.system.toy;

import jpos.ScannerConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.ScannerService14;

import uk.co.calvanex.util.DebugThread;

/**
 * Reads bytes from serial port.
 */
public class SymbolScanner implements
        ScannerService14,
        ScannerConst,
        JposServiceInstanceFactory,
        JposServiceInstance,
        Runnable {
    private EventCallbacks callbacks;
    private volatile boolean dataEventEnabled;
    /**
     * The loop in run keeps going only while this field refers to the running thread, so replacing
     * or clearing it stops that loop.
     */
    private volatile DebugThread reader;
    private boolean decodeData;
    private String scan;

    public JposServiceInstance createInstance(
            String logicalName,
            JposEntry matchEntry) {
        /*
         * Jpos instancing: this instance serves every request
         */
        return this;
    }

    public void deleteInstance() {
    }

    /**
     * Every call starts a reader thread, which close stops.
     */
    public void open(String logicalName, EventCallbacks cb) {
        callbacks = cb;

        // A second open replaces the reader, so the earlier thread fails its loop test and exits
        // after its pending read.
        reader = new DebugThread(this);
        reader.start();
    }

    public void close() {
        // Run's loop test fails once this is null, ending the reader after the read it is blocked
        // in.
        reader = null;
    }

    public void checkHealth(int level) {
    }

    public void claim(int timeout) {
    }

    public void clearInput() {
    }

    public void directIO(int command, int[] pData, Object pString) {
    }

    public void release() {
    }

    public int getBinaryConversion() {
        return 0;
    }

    public void setBinaryConversion(int binaryConversion) {
    }

    public String getCheckHealthText() {
        return "";
    }

    public boolean getClaimed() {
        return false;
    }

    public boolean getDataEventEnabled() {
        return dataEventEnabled;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) {
        this.dataEventEnabled = dataEventEnabled;
    }

    public String getPhysicalDeviceDescription() {
        return "";
    }

    public boolean getDeviceEnabled() {
        return false;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
    }

    public String getPhysicalDeviceName() {
        return "";
    }

    public boolean getFreezeEvents() {
        return false;
    }

    public void setFreezeEvents(boolean freezeEvents) {
    }

    public int getResultCode() {
        return 0;
    }

    public int getResultCodeExtended() {
        return 0;
    }

    public String getDeviceServiceDescription() {
        return getClass().getName();
    }

    public int getDeviceServiceVersion() {
        // JavaPOS encodes versions as major times 1000000 plus minor times 1000, so this reports
        // 1.4.0.
        return 1004000;
    }

    public int getState() {
        return 0;
    }

    public boolean getAutoDisable() {
        return false;
    }

    public void setAutoDisable(boolean autoDisable) {
    }

    public int getDataCount() {
        return 0;
    }

    public boolean getDecodeData() {
        return decodeData;
    }

    public void setDecodeData(boolean decodeData) {
        this.decodeData = decodeData;
    }

    public byte[] getScanData() {
        return scan.getBytes();
    }

    public byte[] getScanDataLabel() {
        if (!decodeData) {
            return new byte[0];
        } else {
            // Keeps only the digits of the stored label, e.g. scan "X12-34" yields the bytes of
            // "1234".
            StringBuffer b = new StringBuffer();
            for (int i=0;i<scan.length();i++) {
                char c = scan.charAt(i);
                if (Character.isDigit(c)) {
                    b.append(c);
                }
            }
            return b.toString().getBytes();
        }
    }

    public int getScanDataType() {
        if (!decodeData) {
            return 0;
        } else {
            /*
             * See jpos.ScannerConst; SCAN_SDT_xxx
             */
            int scanDataType = SCAN_SDT_EAN13;
            // Whenever decoding is on, the type is reported as EAN-13 whatever the label contains.
            return scanDataType;
        }
    }

    public int getCapPowerReporting() {
        return 0;
    }

    public int getPowerNotify() {
        return 0;
    }

    public void setPowerNotify(int powerNotify) {
    }

    public int getPowerState() {
        return 0;
    }

    public void run() {
        StringBuffer buffer = new StringBuffer();
        while ((Object) reader == Thread.currentThread()) {
            int i = SharedPort.read(SharedPort.SCANNER_PORT);
            // Bytes read while data events are disabled are dropped, not buffered, so a label
            // arriving then is lost.
            if (dataEventEnabled) {
                // A negative value means no byte was read, and it is skipped.
                if (i >= 0) {
                    // For example 0x8D becomes 0x0D, so it is treated as CR.
                    i &= 0x7f;      // just in case parity is set
                    if (i != '\r' && i != '\n' && i != 3) {
                        buffer.append((char)i);
                    } else if (buffer.length() > 0) {
                        // Scan is set before the event fires so a listener calling getScanData
                        // sees this label, and the next label overwrites it.
                        scan = buffer.toString();
                        callbacks.fireDataEvent(new DataEvent(this, 0));
                        buffer = new StringBuffer();
                    }
                }
            }
        }
    }
}

/*
 * Wraps a JavaPOS scanner as an event-driven input device. openJpos registers this object for data
 * and error events, claims and enables the scanner, and turns on decoding and data events. Each
 * data event then becomes a Data item in the fifo, after which data events are switched back on.
 * setEnabled turns scanning on in device-then-events order and off in the reverse order,
 * remembering the last state it reached.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposException;
import jpos.ScannerControl12;
import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IScannerInput;
import uk.co.calvanex.system.util.InputQueue;

public class Scanner extends BasicInputDevice
implements DataListener {
    //======================================================================
    public static class Data extends Input implements IScannerInput
    ,Cloneable {
        //==================================================================
        String scanData;
        String scanDataLabel;
        int scanDataType;
        //------------------------------------------------------------------
        public Data(String sourceName, boolean visible
                   ,ScannerControl12 scannerDriver, String data)
        throws JposException {
            super(sourceName,data,true,visible);
            // Byte arrays from the driver are turned into strings using the platform default
            // charset.
            scanData = new String(scannerDriver.getScanData());
            scanDataLabel = new String(scannerDriver.getScanDataLabel());
            scanDataType = scannerDriver.getScanDataType();
        }
        //------------------------------------------------------------------
        public Data(String sourceName, Object value, boolean changed
                   ,boolean visible) {
            super(sourceName,value,changed,visible);
            // For values not read from a scanner: a non-String value gives empty scan data, the
            // label copies the scan data and the type is 0.
            scanData = value instanceof String ? (String)value : "";
            scanDataLabel = scanData;
            scanDataType = 0;
        }

        public String getScanData() {
            return scanData;
        }

        public String getScanDataLabel() {
            return scanDataLabel;
        }

        public int getScanDataType() {
            return scanDataType;
        }

        public Object clone() {
            try {
                // Shallow copy; the fields are strings and an int, so the copy shares nothing
                // mutable with the original.
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new FatalError(e);
            }
        }
    }

    //======================================================================
    ScannerControl12 scannerDriver; // assigned by openJpos()
    /**
     * Matches the state openJpos leaves the driver in; it changes only after a full switch
     * succeeds.
     */
    private boolean enabled = true;
    //----------------------------------------------------------------------
    public Scanner() {
    }

    //----------------------------------------------------------------------
    public void destroy() {
        super.destroy();
        // The driver reference is dropped after the base class has run, so later setEnabled calls
        // return early.
        scannerDriver = null;
        return;
    }

    //----------------------------------------------------------------------
    public void setEnabled(boolean enabled) {
        // Does nothing when the state is unchanged or no driver is open; in the latter case the
        // flag is not updated either.
        if (this.enabled == enabled) {
            return;
        }
        if (scannerDriver == null) {
            return;
        }
        try {
            // The device is enabled before data events are, and data events are disabled before
            // the device is.
            if (enabled) {
                scannerDriver.setDeviceEnabled(enabled);
            }
            scannerDriver.setDataEventEnabled(enabled);
            if (! enabled) {
                scannerDriver.setDeviceEnabled(enabled);
            }
            this.enabled = enabled;
        } catch (JposException e) {
            // On failure the error is queued and the flag keeps its old value, so the same call
            // can be made again.
            queueError(e);
        }
    }

    //----------------------------------------------------------------------
    protected String deviceName() {
        return "Scanner";
    }

    //----------------------------------------------------------------------
    protected BaseControl openJpos()
    throws JposException {
        scannerDriver = (ScannerControl12)
                        controlLoader.openControl
                        (getLogicalName(), "Scanner");
        scannerDriver.addDataListener(this);
        scannerDriver.addErrorListener(this);
        scannerDriver.claim(1000);
        scannerDriver.setDeviceEnabled(true);
        // Asks the driver to fill in the decoded label that dataOccurred uses as the input value.
        scannerDriver.setDecodeData(true);
        scannerDriver.setDataEventEnabled(true);
        return scannerDriver;
    }

    //----------------------------------------------------------------------
    public void dataOccurred(DataEvent e) {
        super.dataOccurred(e);
        try {
            // copy data from driver to fifo
            String s = new String(scannerDriver.getScanDataLabel());
            debug(DEBUG_NORMAL, "queue input " + s);
            Data data = new Data(getName(), getInputVisible(), scannerDriver, s);
            fifo.push(data);
            // JavaPOS turns data events off after delivering one; re-arming them with the current
            // flag keeps scanning going unless the scanner was disabled in the meantime.
            scannerDriver.setDataEventEnabled(enabled);
            InputQueue.tellListener();
        } catch (JposException ex) {
            queueError(ex);
        }
    }
}

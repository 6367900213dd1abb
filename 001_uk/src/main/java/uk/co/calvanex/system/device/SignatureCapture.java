/*
 * Wraps a JavaPOS signature capture control as an input device that turns captured signatures and
 * direct IO events into queued inputs. openJpos opens, claims and enables the driver and registers
 * this object for its data, error and direct IO events. Each data event builds a Data input from
 * the driver's point array, mirrored on either axis if set, pushes it to the fifo and turns data
 * events back on. Direct IO events are queued as DirectIOData. Driver errors in the pass-through
 * methods are queued as errors, not thrown.
 */
package uk.co.calvanex.system.device;

import java.awt.Point;

import jpos.BaseControl;
import jpos.JposException;
import jpos.SignatureCaptureControl12;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IDevice;
import uk.co.calvanex.system.iface.ISignatureCaptureDirectIOInput;
import uk.co.calvanex.system.iface.ISignatureCaptureInput;
import uk.co.calvanex.system.util.InputQueue;

public class SignatureCapture extends BasicInputDevice implements DataListener, DirectIOListener, IDevice {
    SignatureCaptureControl12	sigCapDriver;
    /**
     * The state last applied by setEnabled, starting true; postData uses it to turn data events
     * back on.
     */
    private boolean             enabled = true;
    private boolean             started = false;
    /**
     * Set by clearAhead while the driver is unclaimed and consumed by the next setEnabled(true).
     */
    private boolean             clearPending = false;
    
    private boolean             invertYAxis = false;
    private boolean             invertXAxis = false;
    private boolean 		    endCaptureWhileInactiveError = false;
    /**
     * Coordinates of the point that marks a pen lift; points equal to it are left out of the axis
     * inversion. Both default to 0xffff.
     */
    private int                 liftPointX = 0xffff;
    private int                 liftPointY = 0xffff;
    /**
     * Built from liftPointX and liftPointY by start or by the first getLiftPoint call, or replaced
     * by setLiftPoint.
     */
    private Point               liftPoint = null;
    
    public void start() {
        super.start();
        // The superclass start runs on every call, but the lift point is built only on the first.
        if (started) {
            return;
        }
        started = true;
        liftPoint = new Point(liftPointX, liftPointY);
    }
    
    public void destroy() {
        super.destroy();
        sigCapDriver = null;
    }
    
    public void clearAhead() {
        try {
            if (sigCapDriver.getClaimed()) {
                sigCapDriver.clearInput();
            } else {
                clearPending = true; // clear when next enabled
            }
        } catch (JposException e) {
            queueError(e);
        }
        super.clearAhead();
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled == enabled)
        return;
        // Returns without recording the new state, so the same request is still applied by a later
        // call once the driver exists.
        if (sigCapDriver == null) { // device not yet opened
            return;
        }
        try {
            // The device is enabled before the pending clear and before data events are switched
            // on, so input left from the unclaimed period is dropped first. enabled changes only
            // if every step succeeds.
            sigCapDriver.setDeviceEnabled(enabled);
            if (enabled && clearPending) {
                sigCapDriver.clearInput();
                clearPending = false;
            }
            sigCapDriver.setDataEventEnabled(enabled);
            this.enabled = enabled;
        } catch (JposException e) {
            queueError(e);
        }
    }
    
    public boolean getEnabled() {
        try {
            return sigCapDriver.getDeviceEnabled();
        } catch (JposException e) {
            queueError(e);
            return false;
        }
    }
    
    /**
     * Returns a shallow copy of the points with the chosen axes mirrored about the largest
     * coordinate seen; lift points are excluded from the maximum and left unmirrored. Example:
     * with only Y inverted, points (10,5), (30,20) and a lift point give a maximum y of 20, so
     * they become (10,15), (30,0) and the unchanged lift point.
     */
    private Point[] invert(Point[] points) {
        Point[] newPoints = points.clone();
        if (invertXAxis || invertYAxis) {
            // find maximum logical x and y
            Point liftPoint = getLiftPoint();
            int sigMaxX = 0;
            int sigMaxY = 0;
            for (int i = 0; i < points.length; i++) {
                if (!points[i].equals(liftPoint)) {
                    if (points[i].x > sigMaxX)
                    sigMaxX = points[i].x;
                    if (points[i].y > sigMaxY)
                    sigMaxY = points[i].y;
                }
            }
            
            // now invert all points (except liftPoints)
            for (int i = 0; i < points.length; i++) {
                if (!points[i].equals(liftPoint)) {
                    newPoints[i] = new Point(invertXAxis ? sigMaxX - points[i].x : points[i].x,
                                             invertYAxis ? sigMaxY - points[i].y : points[i].y);
                }
            }
        }
        return newPoints;
    }
    
    protected String deviceName() {
        return "SignatureCapture";
    }
    
    protected BaseControl openJpos() throws JposException {
        // The claim waits up to 1000 ms. endCapture then stops any capture left running on the
        // device; if none is active it only logs.
        sigCapDriver = (SignatureCaptureControl12)controlLoader.openControl(getLogicalName(), "SignatureCapture");
        sigCapDriver.addDataListener(this);
        sigCapDriver.addErrorListener(this);
        sigCapDriver.claim(1000);
        sigCapDriver.setDeviceEnabled(true);
        sigCapDriver.addDirectIOListener(this);
        try {
            sigCapDriver.endCapture();
        } catch (JposException e) {
            log.logError(getName() + ".endCapture(), no capture in progress!");
        }
        return sigCapDriver;
    }
    
    public void dataOccurred(DataEvent e) {
        super.dataOccurred(e);
        postData();
    }
    
    public void directIOOccurred(DirectIOEvent e) {
        super.directIOOccurred(e);
        debug(DEBUG_NORMAL, "queue input: " + getName() + "DirectIO" + e.toString());
        // Direct IO inputs are named after the device plus "DirectIO" and are never visible,
        // unlike signature data, which follows getInputVisible.
        Input   data = new DirectIOData(getName() + "DirectIO", false, e);
        fifo.push(data);
        InputQueue.tellListener();
    }
    
    private void postData() {
        try {
            debug(DEBUG_NORMAL, "queue input: SignatureCapture");
            Data data = new Data(getName(), getInputVisible(), sigCapDriver);
            fifo.push(data);
            // JavaPOS clears DataEventEnabled after delivering a data event, so it is set back to
            // the current enabled state to receive the next signature.
            sigCapDriver.setDataEventEnabled(enabled);
            InputQueue.tellListener();
        } catch (JposException ex) {
            queueError(ex);
        }
    }
    
    public void beginCapture(String formName) {
        try {
            sigCapDriver.beginCapture(formName);
        } catch (JposException ex) {
            queueError(ex);
        }
    }
    
    public void endCapture() {
        try {
            sigCapDriver.endCapture();
        } catch (JposException ex) {
            log.logError(getName() + ": called endCapture() while no capture was active:  " + ex.getMessage());
            // A call with no active capture is always logged, but is reported as an input error
            // only when endCaptureWhileInactiveError is set.
            if (endCaptureWhileInactiveError) {
                queueError(ex);
            }
        }
    }
    
    public int getMaximumX() {
        // Returns 0 after queuing the error when the driver call fails; the getters below likewise
        // fall back to 0, null or false.
        int max = 0;
        try {
            max = sigCapDriver.getMaximumX();
        } catch (JposException ex) {
            queueError(ex);
        }
        return max;
    }
    
    public int getMaximumY() {
        int max = 0;
        try {
            max = sigCapDriver.getMaximumY();
        } catch (JposException ex) {
            queueError(ex);
        }
        return max;
    }
    
    public Point[] getPointArray() {
        Point[] pointArray = null;
        try {
            pointArray =sigCapDriver.getPointArray();
        } catch (JposException ex) {
            queueError(ex);
        }
        return pointArray;
    }
    
    public byte[] getRawData() {
        byte[] rawData = null;
        try {
            rawData = sigCapDriver.getRawData();
        } catch (JposException ex) {
            queueError(ex);
        }
        return rawData;
    }
    
    public boolean getRealTimeDataEnabled() {
        boolean enabled = false;
        try {
            enabled = sigCapDriver.getRealTimeDataEnabled();
        } catch (JposException ex) {
            queueError(ex);
        }
        return enabled;
    }
    
    public void setRealTimeDataEnabled(boolean realTimeDataEnabled) {
        try {
            sigCapDriver.setRealTimeDataEnabled(realTimeDataEnabled);
        } catch (JposException ex) {
            queueError(ex);
        }
    }
    
    public void directIO(int command, int[] data, Object object) {
        try {
            sigCapDriver.directIO(command, data, object);
        } catch (JposException ex) {
            queueError(ex);
        }
    }

    /**
     * Static because it needs only the event; it exposes the event's data, number and object as a
     * direct IO input.
     */
    public static class DirectIOData extends Input implements ISignatureCaptureDirectIOInput {
        private DirectIOEvent  e = null;
        
        public DirectIOData(String sourceName, boolean visible, DirectIOEvent e) {
            super(sourceName, e, true, visible);
            this.e = e;
        }
        
        public int getData() {
            return e.getData();
        }
        
        public int getEventNumber() {
            return e.getEventNumber();
        }
        
        public Object getObject() {
            return e.getObject();
        }
    }

    /**
     * Inner class because it uses the enclosing device's inversion settings and lift point. The
     * superclass gets one inverted copy of the driver's point array and the field keeps another,
     * both read when the input is built.
     */
    public class Data extends Input implements ISignatureCaptureInput, Cloneable {
        Point[]	pointArray;
        
        public Data(String sourceName, boolean visible, SignatureCaptureControl12 sigCapDriver) throws JposException {
            super(sourceName, invert(sigCapDriver.getPointArray()), true, visible);
            this.pointArray = invert(sigCapDriver.getPointArray());
        }
        
        public Point[] getPointArray() {
            return this.pointArray;
        }
        
        public Object clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                // Data declares Cloneable, so this exception is not expected and is turned into
                // FatalError.
                throw new FatalError(e);
            }
        }
        
        // Signature data has no text representation
        public String toString() {
            return "";
        }
        
        public String stringValue() {
            return "";
        }
        
        public Point getLiftPoint() {
            // Delegates to the enclosing device, so consumers see its current lift point, not one
            // stored with the data.
            return SignatureCapture.this.getLiftPoint();
        }
    }
    
    public boolean getInvertYAxis() {
        return invertYAxis;
    }
    
    public void setInvertYAxis(boolean reverseY) {
        this.invertYAxis = reverseY;
    }
    
    public boolean getEndCaptureWhileInactiveError() {
        return endCaptureWhileInactiveError;
    }
    
    public void setEndCaptureWhileInactiveError(boolean endCaptureWhileInactiveError) {
        this.endCaptureWhileInactiveError = endCaptureWhileInactiveError;
    }
    
    public boolean getInvertXAxis() {
        return invertXAxis;
    }
    
    public void setInvertXAxis(boolean invertXAxis) {
        this.invertXAxis = invertXAxis;
    }
    
    public int getLiftPointX() {
        return liftPointX;
    }
    
    public void setLiftPointX(int liftPointX) {
        this.liftPointX = liftPointX;
    }
    
    public int getLiftPointY() {
        return liftPointY;
    }
    
    public void setLiftPointY(int liftPointY) {
        this.liftPointY = liftPointY;
    }
    
    /**
     * Built on first use so a lift point exists even before start; once built it is kept until
     * setLiftPoint replaces it.
     */
    public Point getLiftPoint() {
        if (liftPoint == null) {
            liftPoint = new Point(liftPointX, liftPointY);
        }
        return liftPoint;
    }
    
    public void setLiftPoint(Point liftPoint) {
        this.liftPoint = liftPoint;
    }

}

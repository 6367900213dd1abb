/*
 * Gives input devices a first-in first-out buffer: getInput pops from it, clearAhead empties it
 * and inputTimestamp peeks at its head. The first start registers the device with InputQueue,
 * leaving it disabled. JavaPOS error events become DeviceExceptions on the input queue, and data
 * events are forwarded to InputQueue only when the subclass also implements DataListener.
 */
package uk.co.calvanex.system.device;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * This class is an extension of the standard bean devices for input devices,
 * which keep their input in a fifo.
 */
public abstract class BasicInputDevice extends BasicDevice implements IInpDeviceEx, ErrorListener {
    protected Fifo fifo = new Fifo();
    protected boolean inputVisible = true;
    private boolean started = false;
    
    public boolean getInputVisible() { return inputVisible; }
    public void setInputVisible(boolean value) { inputVisible = value; }
    public String sourceName() { return getName(); }

    @Override
    public void start() { 
        super.start();
        // super.start() runs before this guard, so only the registration below is held to the
        // first call.
        if(started) return;
        started = true;
        setEnabled(false);
        InputQueue.registerDevice(this); 
    }

    public Object getInput() throws EmptyFifoException { return fifo.pop(); }

    public void clearAhead() { 
        if(!fifo.empty()) debug(DEBUG_NORMAL, "thrown away queued input"); 
        fifo.removeAllElements();
    } 

    public long inputTimestamp() { 
        try {
            Object obj = fifo.peek();
            // Gives -1 both for an empty fifo and for a head item without a timestamp.
            return (obj instanceof IInputTimestamp) ? ((IInputTimestamp)obj).inputTimestamp() : -1;
        } catch (EmptyFifoException e) { 
            return -1; 
        }
    }
    
    @Override 
    public void errorOccurred(ErrorEvent e) {
        int errorCode = e.getErrorCode();
        // An extended error is described by its extended code, which errorDescription reports as
        // "Unknown" unless it matches a standard JavaPOS code.
        if (errorCode == JposConst.JPOS_E_EXTENDED) {
            errorCode = e.getErrorCodeExtended();
        }
        DeviceException de = new DeviceException(getName(), errorDescription(errorCode), null);
        InputQueue.queueError(de, false);
        log.logAlert("DeviceException occurred: " + de + " error code: " + errorCode, de);
    }    
   
    @Override
    public void dataOccurred(DataEvent e) {
        if(!(this instanceof DataListener)) return; // forget it
        InputQueue.dataOccurred(e);
    };
}

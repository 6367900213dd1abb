/*
 * Wraps a JavaPOS scale as an input device that either answers direct weight requests or queues a
 * weight read in the background. openJpos opens and claims the control, enables it and caches its
 * weight unit, and the other driver calls depend on that having run. getWeight reads synchronously
 * and reports the result or error to the test input manager of the current instance. run performs
 * one read on a daemon thread, which setEnabled starts on each off-to-on change, and pushes the
 * result into the fifo. JposException is rethrown as PosException or queued as an error, and the
 * timeout is kept in milliseconds but set and read in seconds.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposException;
import jpos.ScaleConst;
import jpos.ScaleControl13;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.IScale;
import uk.co.calvanex.system.iface.IScaleInput;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.DebugThread;

public class Scale extends BasicInputDevice implements IScale,Runnable {
    //======================================================================
    public static class Data extends Input implements IScaleInput {
        //==================================================================
        int weight;
        int weightUnit;
        //------------------------------------------------------------------
        public Data(String sourceName, boolean visible, int weight, int weightUnit) {
            super(sourceName,new Integer(weight),true,visible);

            this.weight = weight;
            this.weightUnit = weightUnit;
        }

        public int getWeightUnit() {
            return this.weightUnit;
        }

        public int getWeight() {
            return this.weight;
        }
    }

    //======================================================================
    private ScaleControl13 scaleDriver; // assigned by openJpos()
    /**
     * Read timeout for readWeight in milliseconds, 5000 by default.
     */
    private int timeout = 5000;
    /**
     * Unit read from the driver in openJpos; it is passed to the test input manager and stored in
     * queued Data.
     */
    private int weightUnit;
    /**
     * Previous enabled flag, so that a read thread starts only on a change from disabled to
     * enabled.
     */
    private boolean wasEnabled;
    //----------------------------------------------------------------------
    public Scale() {
        inputVisible = false;
    }

    //----------------------------------------------------------------------
    public int getTimeout() {
        // Integer division: the default 5000 reads back as 5, and values set through setTimeout
        // are whole seconds that read back unchanged.
        return timeout/1000;
    }
    //----------------------------------------------------------------------
    public void setTimeout(int value) {
        timeout = value*1000;
    }
    //----------------------------------------------------------------------
    public void zeroScale()
    throws PosException {
        try {
            if (scaleDriver == null) {
                // This PosException passes straight out, because the catch only wraps
                // JposException.
                throw new PosException("No scale driver");
            }
            scaleDriver.zeroScale();
        } catch (JposException e) {
            throw new PosException(getName(),"Zero",e,null);
        }
    }

    //----------------------------------------------------------------------
    public int getWeightUnit() {
        // Returns the JavaPOS kilogram constant, whatever unit the driver reported in openJpos.
        return ScaleConst.SCAL_WU_KILOGRAM;
    }

    //----------------------------------------------------------------------
    public synchronized int getWeight()
    throws PosException {
        // Synchronized with run, so a call made during a background read first waits for that read
        // to finish and then waits for its own, up to two timeouts in all.
        try {
            // Read the weight and report it to the test input manager.
            if (scaleDriver == null) {
                throw new PosException("No scale driver");
            }
            int[] weightData = new int[1];
            // Blocks for up to timeout milliseconds; the driver fills element 0 of the one-slot
            // array.
            scaleDriver.readWeight(weightData,timeout);
            int weight = weightData[0];

            // The test input manager is looked up on each call, for the instance returned by
            // InstanceThread.currentInstance().
            ITestInputManager testInputManager = TestInputManagerFactory.
                findTestInputManager(InstanceThread.currentInstance());

            testInputManager.writeWeight(weight,weightUnit);
            return weight;
        } catch (JposException e) {
            ITestInputManager testInputManager = TestInputManagerFactory.
                findTestInputManager(InstanceThread.currentInstance());
            // Any JposException, not only a timeout, is recorded with its error codes and then
            // reported as Timeout.
            testInputManager.writeWeightError(e.getErrorCode(),e.getErrorCodeExtended());
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Timeout", e, null);
        }
    }
        
    //----------------------------------------------------------------------
    public long getSalesPrice()
    throws PosException {
        try {
            if (scaleDriver == null) {
                throw new PosException("No scale driver");
            }
            return scaleDriver.getSalesPrice();
        } catch (JposException e) {
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Cannot get salesPrice from Scale",e, null);
        }
    }

    //----------------------------------------------------------------------
    public int getTareWeight()
    throws PosException {
        try {
            // There is no null check here, unlike in zeroScale and getSalesPrice, so this requires
            // openJpos to have set scaleDriver; otherwise a NullPointerException results.
            return scaleDriver.getTareWeight();
        } catch (JposException e) {
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Cannot get tareWeight from Scale", e, null);
        }
    }

    //----------------------------------------------------------------------
    public void setTareWeight(int tareWeight)
    throws PosException {
        try {
            scaleDriver.setTareWeight(tareWeight);
        } catch (JposException e) {
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Cannot set tareWeight on Scale", e, null);
        }
    }

    //----------------------------------------------------------------------
    public long getUnitPrice()
    throws PosException {
        try {
            return scaleDriver.getUnitPrice();
        } catch (JposException e) {
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Cannot get unitPrice from Scale", e, null);
        }
    }

    //----------------------------------------------------------------------
    public void setUnitPrice(long unitPrice)
    throws PosException {
        try {
            scaleDriver.setUnitPrice(unitPrice);
        } catch (JposException e) {
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Cannot set unitPrice on Scale", e, null);
        }
    }

    //----------------------------------------------------------------------
    public void displayText(String displayTxt)
    throws PosException {
        try {
            scaleDriver.displayText(displayTxt);
        } catch (JposException e) {
            e.printStackTrace(System.out);
            throw new PosException(getName(), "Cannot set displayText on Scale", e, null);
        }
    }

    //----------------------------------------------------------------------
    public String getChecksum()
    throws PosException {
        JposException ex = null;
        try {
            String desc = scaleDriver.getDeviceServiceDescription();
            String cks = "Checksum:";
            // Returns everything after the marker: a description ending in Checksum:1234 yields
            // 1234.
            int i = desc.indexOf(cks);
            if (i >= 0) {
                return desc.substring(i + cks.length());
            }
        } catch (JposException e) {
            ex = e;
        }
        // Reached when the marker is absent, in which case the cause is null, or when the driver
        // call failed.
        throw new PosException(getName(),"Cannot get driver checksum",ex,null);
    }

    //----------------------------------------------------------------------
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Starting the thread only on the off-to-on change keeps repeated enable calls from
        // queuing extra reads.
        if (enabled && ! wasEnabled) {
            Thread thread = new DebugThread(this, getName());
            thread.setDaemon(true);
            thread.start();
        }
        wasEnabled = enabled;
    }

    //----------------------------------------------------------------------
    public synchronized void run() {
        // Performs a single read and then exits. The weight goes into the fifo with the driver's
        // unit, and InputQueue is told that new input is waiting; without a driver it does
        // nothing.
        try {
            int[] data = new int[1];
            if (scaleDriver != null) {
                scaleDriver.readWeight(data, timeout);
                fifo.push(new Data(getName(),getInputVisible(),data[0],weightUnit));
                InputQueue.tellListener();
            }
        } catch (JposException e) {
            queueError(e);
        }
    }

    //----------------------------------------------------------------------
    protected String deviceName() {
        return "Scale";
    }

    //----------------------------------------------------------------------
    public String toString() {
        StringBuffer buffer = new StringBuffer("uk.co.calvanex.system.device.Scale[");
        buffer.append("scaleDriver=").append(scaleDriver != null ?
                                                scaleDriver.getClass().getName() :
                                                "");
        buffer.append(",timeout="+timeout);
        buffer.append(",weightUnit="+weightUnit);
        buffer.append(",wasEnabled="+wasEnabled);
        buffer.append("]");
        
        return buffer.toString();
    }

    //----------------------------------------------------------------------
    protected BaseControl openJpos()
    throws JposException {
        // Prints the current call stack to standard output; nothing is thrown.
        new Exception().printStackTrace(System.out);
        // The loader may return null. In that case nothing is claimed and the null is returned, so
        // the weight methods report that there is no driver.
        scaleDriver = (ScaleControl13)
            controlLoader.openControl(getLogicalName(), "Scale");
        if (scaleDriver != null) {
            // The claim waits up to 1000 ms; a JavaPOS device must be claimed before it can be
            // enabled and before its weight unit is read.
            scaleDriver.claim(1000);
            scaleDriver.setDeviceEnabled(true);
            weightUnit = scaleDriver.getWeightUnit();
        }
        return scaleDriver;
    }
}

/*
 * Acts as a JavaPOS cash drawer that is opened through the shared printer port and watched by
 * polling. Each logical name gets this same instance, because it is its own factory product. open
 * keeps the event callbacks and starts a polling thread. openDrawer marks the drawer open, writes
 * the subclass's ESC_OPEN bytes and pauses for 500 ms. While that mark is set, run asks
 * getDrawerOpened every 500 ms and fires one drawer-closed event when the answer turns false.
 */
package uk.co.calvanex.system.toy;

import jpos.CashDrawerConst;
import jpos.config.JposEntry;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.CashDrawerService14;
import jpos.services.EventCallbacks;

import uk.co.calvanex.util.DebugThread;

/**
 * Basic JavaPOS toy cash drawer
 *
 */
public abstract class BasicCashDrawer implements CashDrawerService14,
        JposServiceInstanceFactory, JposServiceInstance, Runnable {

    private EventCallbacks callbacks;
    /**
     * Set to true by openDrawer and cleared by run; both read or write it only while holding this
     * object's monitor.
     */
    private boolean opened;
    /**
     * Volatile so the polling thread sees the new value when open replaces the thread or close
     * clears it.
     */
    private volatile Thread poller;

    // JposServiceInstanceFactory methods

    public JposServiceInstance createInstance(String logicalName, JposEntry matchEntry) {
        // Returns itself, so every caller shares the same callbacks, flag and poller.
        return this;
    }

    public void deleteInstance() {
    }

    // JposServiceInstance methods

    public void open(String logicalName, EventCallbacks cb) {
        callbacks = cb;
        // Each open starts a polling thread, which exits once close or a later open replaces it.
        poller = new DebugThread(this);
        poller.start();
    }

    public void close() {
        // run checks this field on each pass, so the thread leaves after its current sleep and
        // poll.
        poller = null;
    }

    public void checkHealth(int level) {
    }

    public void claim(int timeout) {
    }

    public void directIO(int command, int[] pData, Object pString) {
    }

    public void release() {
    }

    // BaseService methods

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
        return 1004000;
    }

    public int getState() {
        return 0;
    }

    // CashDrawerService14 methods

    public boolean getCapStatus() {
        return true;
    }

    public synchronized void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) {
    }

    /**
     * Called only from run, under this monitor, and only while the opened flag is true.
     */
    public abstract boolean getDrawerOpened();

    public synchronized void openDrawer() {
        // This object's lock is taken before SharedPort's lock, and both are held through the
        // pause, so run cannot poll during the 500 ms.
        synchronized (SharedPort.lockObject()) {
            opened = true;
            SharedPort.write(ESC_OPEN(), SharedPort.PRINTER_PORT);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Nothing to do here
            }
        }
    }

    public int getCapPowerReporting() {
        return 0;
    }

    public int getPowerNotify() {
        return 0;
    }

    public void setPowerNotify(int i) {
    }

    public int getPowerState() {
        return 0;
    }

    public void run() {
        while (Thread.currentThread() == poller) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Nothing to do here
            }
            boolean closed = false;
            synchronized (this) {
                if (opened) {
                    opened = getDrawerOpened();
                    closed = !opened;
                }
            }
            // Example: after openDrawer, polls reading open, open, closed fire one event on the
            // third pass. Later passes skip the sensor because opened is then false.
            if (closed) {
                // Status 0: drawer closed
                callbacks.fireStatusUpdateEvent(
                        new StatusUpdateEvent(this, CashDrawerConst.CASH_SUE_DRAWERCLOSED));
            }
        }
    }

    /**
     * Device bytes that openDrawer writes to the printer port.
     */
    protected abstract byte[] ESC_OPEN();

}

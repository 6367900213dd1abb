/*
 * Gives applications a traffic counter control that forwards its calls to a service object
 * obtained from the JavaPOS service loader. open must come first: it finds and connects a service
 * connection by device name and stores the service, which all methods except the fixed description
 * and version getters use. close closes the service, drops the reference and disconnects, so
 * afterwards the forwarding methods have no service to call. Only getState catches failures, so it
 * can be asked before open or after close.
 */
package uk.co.calvanex.system.jpos.services;

import jpos.JposConst;
import jpos.JposException;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceLoader;

/**
 *
 * Device control for a traffic counter which delegates to the service
 * found by the JavaPOS service loader.
 *
 */
public class TrafficCounter implements TrafficCounterControl12, JposConst {

    /**
     * Set by open, which disconnects it again if the service fails to open; close disconnects it
     * after the service is closed.
     */
    private JposServiceConnection serviceConnection;
    /**
     * Cast from the connection's service in open; null before open and after a close that
     * completes.
     */
    private TrafficCounterService12 service;

    public int getDoors()
            throws JposException {
        return service.getDoors();
    }

    public int getCount(int door)
            throws JposException {
        return service.getCount(door);
    }

    public void resetAll()
            throws JposException {
        service.resetAll();
    }

    public String getCheckHealthText()
            throws JposException {
        return service.getCheckHealthText();
    }

    public boolean getClaimed()
            throws JposException {
        return service.getClaimed();
    }

    public String getDeviceControlDescription() {
        return "JavaPOS TrafficCounter Device Control";
    }

    public int getDeviceControlVersion() {
        // JavaPOS encodes versions as major * 1000000 + minor * 1000 + build, so 1002000 reads as
        // 1.2.0.
        return 1002000;
    }

    public boolean getDeviceEnabled()
            throws JposException {
        return service.getDeviceEnabled();
    }

    public void setDeviceEnabled(boolean enabled)
            throws JposException {
        service.setDeviceEnabled(enabled);
    }

    public String getDeviceServiceDescription()
            throws JposException {
        return service.getDeviceServiceDescription();
    }

    public int getDeviceServiceVersion()
            throws JposException {
        return service.getDeviceServiceVersion();
    }

    public boolean getFreezeEvents()
            throws JposException {
        return service.getFreezeEvents();
    }

    public void setFreezeEvents(boolean freeze)
            throws JposException {
        service.setFreezeEvents(freeze);
    }

    public String getPhysicalDeviceDescription()
            throws JposException {
        return service.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName()
            throws JposException {
        return service.getPhysicalDeviceName();
    }

    public int getState() {
        try {
            return service.getState();
        } catch (Exception e) {
            // no usable service: report the closed state
            return 1;
        }
    }

    public void claim(int timeout)
            throws JposException {
        service.claim(timeout);
    }

    public void close()
            throws JposException {
        service.close();
        // Cleared before disconnecting, so later calls other than getState throw
        // NullPointerException instead of reaching a closed service, even if disconnect throws.
        service = null;
        // disconnect from the service connection
        serviceConnection.disconnect();
    }

    public void checkHealth(int level)
            throws JposException {
        service.checkHealth(level);
    }

    public void directIO(int command, int[] data, Object object)
            throws JposException {
        service.directIO(command, data, object);
    }

    public void open(String deviceName)
            throws JposException {
        // connect to the service found for this device name
        serviceConnection = JposServiceLoader.findService(deviceName);
        serviceConnection.connect();
        // Becomes true only once getService, the cast and the service open have all succeeded,
        // which lets the finally block tell failure from success without catching and rethrowing.
        boolean opened = false;
        try {
            // If the loader returns a service of another type, the ClassCastException here is also
            // handled as a failed open.
            service = (TrafficCounterService12) serviceConnection.getService();
            service.open(deviceName, null);
            opened = true;
        } finally {
            // Only a failed open undoes the connect; a successful one leaves the connection in
            // place for close.
            if (!opened) {
                try {
                    serviceConnection.disconnect();
                } catch (JposException ignored) {
                    // keep the exception from the failed open
                }
            }
        }
    }

    public void release()
            throws JposException {
        service.release();
    }
}

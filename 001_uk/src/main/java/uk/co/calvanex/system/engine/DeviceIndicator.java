/*
 * Drives one indicator on another applet instead of drawing anything itself. Setting the device
 * name looks up an applet of that name in the same applet context. Each notification turns the
 * computed value into an on, off or blink state and sends it to that device at the set index.
 */
package uk.co.calvanex.system.engine;

import java.applet.Applet;
import java.beans.Beans;

import uk.co.calvanex.system.iface.IDeviceIndicators;

public class DeviceIndicator extends ScaledIndicator {

    private String deviceName;
    private int index;
    private IDeviceIndicators device;
	
    public String getDeviceName() {

        return deviceName;
    }

    public void setDeviceName(String value) {

        deviceName = value;
        // The lookup runs only when the name is set. If no applet of that name implements
        // IDeviceIndicators, device keeps its earlier value, which may be null.
        Applet applet = getAppletContext().getApplet(deviceName);
        if (applet instanceof IDeviceIndicators)
            device = (IDeviceIndicators)applet;
    }
  
    public int getIndex() {

        return index;
    }

    public void setIndex(int value) {

        index = value;
    }
    
    protected void notification(Object data, boolean languageChange) {

        // Map the value onto an indicator state: 0 at or below the
        // minimum, 2 at or above the maximum, 1 in between
        int value = calculateValue(data);
        int state;
        // The maximum is tested first, so when the bounds meet or cross, a value that satisfies
        // both gives ON. With a minimum of 0 and a maximum of 10, a value of 5 gives BLINK.
        if (value >= maxValue)
            state = IDeviceIndicators.ON;
        else if (value <= minValue)
            state = IDeviceIndicators.OFF;
        else
            state = IDeviceIndicators.BLINK;

        // With no device resolved, the state is worked out and then dropped.
        if (device != null)
            device.setIndicator(index, state);
    }
    
    public void setBounds(int x, int y, int w, int h) {

        // Takes no screen space outside design time
        if (Beans.isDesignTime())
            super.setBounds(x, y, w, h);
        else
            super.setBounds(x, y, 0, 0);
    }
}

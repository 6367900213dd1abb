/*
 * Device support whose health checks throw DeviceException, and which reports whether a null
 * device is loaded.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.DeviceException;

public interface IDevice extends ISupport {

    public void checkHealth() throws DeviceException;

    public void checkHealth(boolean okResponse) throws DeviceException;

    public boolean isNullDeviceLoaded();

} // IDevice

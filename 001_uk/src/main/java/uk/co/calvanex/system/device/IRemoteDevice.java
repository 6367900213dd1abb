/*
 * Contract that yields a JavaPOS BaseControl from a logical name and device type, or throws
 * JposException.
 */
package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposException;

public interface IRemoteDevice {

    BaseControl openControlImpl(String logicalName, String deviceType) throws JposException;
}

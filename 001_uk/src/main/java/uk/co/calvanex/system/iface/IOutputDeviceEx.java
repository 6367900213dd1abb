/*
 * An output device with an extra named command that carries a Hashtable of parameters.
 */
package uk.co.calvanex.system.iface;

import java.util.Hashtable;

import uk.co.calvanex.system.error.PrinterException;

public interface IOutputDeviceEx extends IOutputDevice {
    public void commandEx(String command, Hashtable params)
	throws PrinterException;
}

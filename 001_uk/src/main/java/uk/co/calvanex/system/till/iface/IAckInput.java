/*
 * Input contract exposing a host name and a long acknowledgement value.
 */
package uk.co.calvanex.system.till.iface;

import uk.co.calvanex.system.iface.IInputEx;

public interface IAckInput extends IInputEx {

	public String getHostName();
	
	public long getAck();
}

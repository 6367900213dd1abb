/*
 * Identifies a single till by its host name.
 */
package uk.co.calvanex.system.till.iface;

public interface ITillInfo {

	public String getHostName();
		
}

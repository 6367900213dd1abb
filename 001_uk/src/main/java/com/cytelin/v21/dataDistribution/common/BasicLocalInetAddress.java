/*
 * Resolves the local InetAddress once and caches it, either from a configured address string or,
 * when none is set, from the local host. setAddress clears the cache, so the next getLocalAddress
 * call resolves the address again.
 */
package com.cytelin.v21.dataDistribution.common;

import java.net.InetAddress;
import java.net.UnknownHostException;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class BasicLocalInetAddress extends BasicSupport implements ILocalInetAddress{
	private static final ILogHandler  log = IDebug.debug.getLogHandler(BasicLocalInetAddress.class.getName());

	private String      address;
	private InetAddress theAnswer;

	public InetAddress getLocalAddress() throws VException {
		try {
			if (theAnswer == null) {
				if (address == null) {
					// Resolves the local host's textual address again by name to produce the
					// cached InetAddress.
					theAnswer	= InetAddress.getByName(InetAddress.getLocalHost().getHostAddress());
				}
				else {
					theAnswer	= InetAddress.getByName(address);
				}
				log.logTrace("tillID is "+theAnswer.getHostName());
			} 
		    return theAnswer;
		} catch (UnknownHostException e) {
			// UnknownHostException reaches callers only as a VException.
			throw new VException("",e);
		}
	}
	
	public void setAddress(String address) {
		this.address = address;
		// Clearing the cache here makes the next lookup use the new address.
		theAnswer    = null;
	}
	
	public String getAddress() {
		return address;
	}
}

/*
 * Supplies the local network address, wrapping lookup failures in VException.
 */
package com.cytelin.v21.dataDistribution.common;

import java.net.InetAddress;

import uk.co.calvanex.system.error.VException;

public interface ILocalInetAddress {	
	
	public abstract InetAddress getLocalAddress() throws VException;

}

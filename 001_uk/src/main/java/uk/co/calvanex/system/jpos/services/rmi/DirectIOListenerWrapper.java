/*
 * Adapts a remote IDirectIOListenerEx to jpos DirectIOListener, forwarding each direct IO event
 * across RMI to the helper.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class DirectIOListenerWrapper extends BasicRmiClient 
									 implements DirectIOListener {
	private IDirectIOListenerEx helper;
	
	public DirectIOListenerWrapper(IDirectIOListenerEx helper) {
		this.helper = helper;
	}

	@Override
	public void directIOOccurred(DirectIOEvent e) {
		try {
			helper.directIOOccurred(e);
		} catch (RemoteException ex) {
			// directIOOccurred declares no checked exceptions, so the RemoteException's detail
			// cause, or the exception itself when detail is null, is rethrown as FatalError.
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}
}

/*
 * Adapts a remote IErrorListenerEx to jpos ErrorListener, so that error events reaching this
 * listener are forwarded over RMI.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class ErrorListenerWrapper extends BasicRmiClient 
									 implements ErrorListener {
	private IErrorListenerEx helper;

	public ErrorListenerWrapper(IErrorListenerEx helper) {
		this.helper = helper;
	}

	@Override
	public void errorOccurred(ErrorEvent e) {
		try {
			helper.errorOccurred(e);
		} catch (RemoteException ex) {
			// errorOccurred cannot throw checked exceptions, so the nested detail cause, or the
			// RemoteException when detail is null, is rethrown as FatalError.
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}
}

/*
 * Exports a local ErrorListener as a remote IErrorListenerEx and forwards each errorOccurred call
 * to it. After the RMI runtime calls unreferenced because no remote references remain, every
 * further call is refused.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.iface.server.IUnreferenced;

public class ErrorListenerWrapperEx extends UnicastRemoteObject 
		                            implements IErrorListenerEx, Unreferenced {
	private ErrorListener helper;
	private boolean       dead;
	
	/**
	 * The implicit UnicastRemoteObject constructor exports this object, which can throw
	 * RemoteException.
	 */
	public ErrorListenerWrapperEx(ErrorListener helper) throws RemoteException {
		this.helper = helper;
	}

	@Override
	public void unreferenced() {
		// The flag is set once here and never cleared.
		dead = true;
		if (helper instanceof IUnreferenced)
			((IUnreferenced)helper).unreferenced();
	}
	
	@Override
	public void errorOccurred(ErrorEvent e) throws RemoteException {
		// NoSuchObjectException tells a stale caller that this object no longer serves calls.
		if (dead) throw new NoSuchObjectException(toString());
		helper.errorOccurred(e);
	}
}

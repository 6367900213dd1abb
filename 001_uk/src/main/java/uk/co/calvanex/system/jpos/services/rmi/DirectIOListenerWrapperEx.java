/*
 * Exports a local DirectIOListener as a remote IDirectIOListenerEx and forwards incoming
 * directIOOccurred calls to it. Once the RMI runtime calls unreferenced because no remote
 * references remain, the object refuses further calls.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.iface.server.IUnreferenced;

public class DirectIOListenerWrapperEx extends UnicastRemoteObject
		                               implements IDirectIOListenerEx, 
		                                          Unreferenced {
	private DirectIOListener helper;
	private boolean          dead;
	
	/**
	 * The implicit UnicastRemoteObject constructor exports the object, hence the declared
	 * RemoteException.
	 */
	public DirectIOListenerWrapperEx(DirectIOListener helper) throws RemoteException {
		this.helper = helper;
	}
	
	@Override
	public void unreferenced() {
		// The flag is never reset, so the wrapper stays unusable after this point.
		dead = true;
		// The notice is passed on only when the helper implements IUnreferenced.
		if (helper instanceof IUnreferenced)
			((IUnreferenced)helper).unreferenced();
	}

	@Override
	public void directIOOccurred(DirectIOEvent e) throws RemoteException {
		// Late callers get NoSuchObjectException rather than reaching the helper.
		if (dead) throw new NoSuchObjectException(toString());
		helper.directIOOccurred(e);
	}
}

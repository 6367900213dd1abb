/*
 * Exports a local DataListener as a remote IDataListenerEx object and forwards each incoming
 * dataOccurred call to it. Forwarding stops once the RMI runtime reports, through unreferenced,
 * that no remote references remain.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.events.DataEvent;
import jpos.events.DataListener;

import uk.co.calvanex.system.iface.server.IUnreferenced;

public class DataListenerWrapperEx extends UnicastRemoteObject
		                           implements IDataListenerEx, Unreferenced {
	private DataListener helper;
	private boolean      dead;
	
	/**
	 * The implicit UnicastRemoteObject constructor exports this object, which is why the
	 * constructor can throw RemoteException.
	 */
	public DataListenerWrapperEx(DataListener helper) throws RemoteException {
		this.helper = helper;
	}

	@Override
	public void unreferenced() {
		// The flag is set here and never cleared, so every later dataOccurred call is refused.
		dead = true;
		if (helper instanceof IUnreferenced)
			((IUnreferenced)helper).unreferenced();
	}
	
	@Override
	public void dataOccurred(DataEvent e) throws RemoteException {
		// A caller still holding a reference gets NoSuchObjectException instead of reaching the
		// helper.
		if (dead) throw new NoSuchObjectException(toString());
		helper.dataOccurred(e);
	}
}

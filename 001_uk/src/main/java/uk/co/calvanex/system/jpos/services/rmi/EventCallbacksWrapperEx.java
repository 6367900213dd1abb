/*
 * Exports a local jpos EventCallbacks as a remote IEventCallbacksEx, so that a remote caller can
 * fire data, direct IO, error, output-complete and status-update events and ask for the event
 * source. Every event method and getEventSource first checks the dead flag. unreferenced sets that
 * flag when the RMI runtime finds no remote references left, and from then on those calls fail
 * with NoSuchObjectException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.iface.server.IUnreferenced;

public class EventCallbacksWrapperEx extends UnicastRemoteObject 
									 implements IEventCallbacksEx, Unreferenced {
	private EventCallbacks helper;
	private boolean        dead;
	
	/**
	 * The implicit UnicastRemoteObject constructor exports the object, which is why
	 * RemoteException is declared.
	 */
	public EventCallbacksWrapperEx(EventCallbacks helper) throws RemoteException {
		this.helper = helper;
	}
	
	@Override
	public void unreferenced() {
		dead = true;
		// The notice is passed on only when the wrapped callbacks implement IUnreferenced.
		if (helper instanceof IUnreferenced) 
			((IUnreferenced)helper).unreferenced();
	}
	
	@Override
	public void fireDataEvent(DataEvent e) throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString());
		helper.fireDataEvent(e);
	}
	
	@Override
	public void fireDirectIOEvent(DirectIOEvent e) throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString());
		helper.fireDirectIOEvent(e);
	}
	
	@Override
	public void fireErrorEvent(ErrorEvent e) throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString());
		helper.fireErrorEvent(e);
	}
	
	@Override
	public void fireOutputCompleteEvent(OutputCompleteEvent e) throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString());
		helper.fireOutputCompleteEvent(e);
	}
	
	@Override
	public void fireStatusUpdateEvent(StatusUpdateEvent e) throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString());
		helper.fireStatusUpdateEvent(e);
	}
	
	@Override
	public BaseControl getEventSource() throws RemoteException {
		// The event source query is guarded as well, so no part of the wrapper works after
		// unreferencing.
		if (dead) throw new NoSuchObjectException(toString());
		return helper.getEventSource();
	}
}

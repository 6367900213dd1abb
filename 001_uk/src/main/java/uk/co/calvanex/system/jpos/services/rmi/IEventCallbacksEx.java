/*
 * Remote callback target through which a server sends JavaPOS events back to a client. Each fire
 * method carries one event type, and getEventSource names the control that the events belong to.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;

/**
 * Interface required to support server based event call backs.
 */
public interface IEventCallbacksEx extends Remote {
	
	/**
	 * The returned BaseControl crosses RMI like any other return value.
	 */
	public BaseControl getEventSource() throws RemoteException;
	
	/** Fire Event Handling */
	public void fireDataEvent(DataEvent event) throws RemoteException;
	public void fireDirectIOEvent(DirectIOEvent event) throws RemoteException;
	public void fireErrorEvent(ErrorEvent event) throws RemoteException;
	public void fireOutputCompleteEvent(OutputCompleteEvent event) throws RemoteException;
	public void fireStatusUpdateEvent(StatusUpdateEvent event) throws RemoteException; 

}

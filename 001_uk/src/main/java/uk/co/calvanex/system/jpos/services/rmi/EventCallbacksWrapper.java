/*
 * Adapts a remote IEventCallbacksEx to jpos EventCallbacks, forwarding each of the five fire
 * methods and getEventSource to the remote helper. Every method handles failure the same way: a
 * RemoteException becomes an unchecked FatalError, because the EventCallbacks methods declare no
 * checked exceptions.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import jpos.BaseControl;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

public class EventCallbacksWrapper extends BasicRmiClient 
		                           implements EventCallbacks {
	private IEventCallbacksEx helper;
	
	public EventCallbacksWrapper(IEventCallbacksEx helper) {
		this.helper = helper;
	}

	@Override
	public void fireDataEvent(DataEvent e) {
		try {
			helper.fireDataEvent(e);
		} catch (RemoteException ex) {
			// Using detail when present makes FatalError report the underlying exception rather
			// than the RMI wrapper; with no detail, the RemoteException itself is used.
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}

	@Override
	public void fireDirectIOEvent(DirectIOEvent e) {
		try {
			helper.fireDirectIOEvent(e);
		} catch (RemoteException ex) {
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}

	@Override
	public void fireErrorEvent(ErrorEvent e) {
		try {
			helper.fireErrorEvent(e);
		} catch (RemoteException ex) {
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}

	@Override
	public void fireOutputCompleteEvent(OutputCompleteEvent e) {
		try {
			helper.fireOutputCompleteEvent(e);
		} catch (RemoteException ex) {
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}

	@Override
	public void fireStatusUpdateEvent(StatusUpdateEvent e) {
		try {
			helper.fireStatusUpdateEvent(e);
		} catch (RemoteException ex) {
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}

	@Override
	public BaseControl getEventSource() {
		try {
			return helper.getEventSource();
		} catch (RemoteException ex) {
			throw new FatalError(ex.detail == null ? ex : ex.detail);
		}
	}
}

package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.events.ErrorEvent;

/**
 * The extension of the IErrorListener for RMI
 */
public interface IErrorListenerEx extends Remote {

	/**
	 * This is invoked over RMI with a serialized copy of the ErrorEvent.
	 */
	public void errorOccurred(ErrorEvent event) throws RemoteException;
	
}

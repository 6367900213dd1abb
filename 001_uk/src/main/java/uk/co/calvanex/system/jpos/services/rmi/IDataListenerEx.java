package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.events.DataEvent;

/**
 * The extension of the IDataListener for RMI
 */
public interface IDataListenerEx extends Remote {

	/**
	 * The service calls this over RMI. The event arrives as a serialized copy without its
	 * transient source.
	 */
	public void dataOccurred(DataEvent event) throws RemoteException;
	
}

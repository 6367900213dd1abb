package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.events.DirectIOEvent;

/**
 * The extension of the IDirectIOListener for RMI
 */
public interface IDirectIOListenerEx extends Remote {

	/**
	 * This is called remotely for each DirectIO event and may throw RemoteException when the
	 * client is gone.
	 */
	public void directIOOccurred (DirectIOEvent event) throws RemoteException;
	
}

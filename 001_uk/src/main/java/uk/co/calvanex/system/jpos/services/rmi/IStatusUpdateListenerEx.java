package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.events.StatusUpdateEvent;

/**
 * RMI extension of the StatusUpdateListener interface.
 *  
 */

public interface IStatusUpdateListenerEx extends Remote  {

    /**
     * Called when the Status Update Event occurs.
     * 
     * @param event The status update event.
     */

    public void statusUpdateOccurred(StatusUpdateEvent event) throws RemoteException;

}

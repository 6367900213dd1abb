/*
 * Callback a remote client implements to receive JavaPOS output-complete events, sent by
 * serialization.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.events.OutputCompleteEvent;

public interface IOutputCompleteListenerEx extends Remote {
    void outputCompleteOccurred(OutputCompleteEvent event) throws RemoteException;
}

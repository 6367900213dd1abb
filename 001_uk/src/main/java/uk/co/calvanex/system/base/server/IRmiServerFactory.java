/*
 * Remote RMI factory whose newServer call returns a server object or throws RemoteException.
 */
package uk.co.calvanex.system.base.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface IRmiServerFactory extends Remote {

   Object newServer () throws RemoteException;

}

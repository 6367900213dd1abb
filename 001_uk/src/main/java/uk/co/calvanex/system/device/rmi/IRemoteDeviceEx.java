/*
 * Remote interface through which a client asks a server to open a JavaPOS control by logical name
 * and device type.
 */
package uk.co.calvanex.system.device.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

public interface IRemoteDeviceEx
  extends Remote {

  public Object openControlImpl(String logicalName, String device)
    throws JposException, RemoteException;

}

package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;

/**
 * Remote view of a dataset handle: callers read one object or a Vector block at a time, then close
 * it.
 */
public interface IHandleEx extends Remote {
    public Object fetchNext() throws VException,RemoteException;
    public Vector fetchBlock() throws VException,RemoteException;
    public void fetchClose() throws VException,RemoteException;
}

package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;

import uk.co.calvanex.system.error.PosException;

/**
 * Remote contract for an online server that reports its name and answers hostAuthorization, taking
 * pcname and a Hashtable and returning a Hashtable.
 */
public interface IOnlineServerEx extends Remote {
    public abstract String getName() throws PosException,RemoteException;
    public abstract Hashtable hostAuthorization(String pcname,Hashtable data) throws PosException,RemoteException;
}

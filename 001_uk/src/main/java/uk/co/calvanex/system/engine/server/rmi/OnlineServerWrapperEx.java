/*
 * Exports a local IOnlineServer over RMI as an IOnlineServerEx, following the same pattern as
 * HandleWrapperEx for the getName and hostAuthorization calls. Each call first checks the dead
 * flag and then delegates to the helper. A PosException is rethrown unchanged, and any other
 * Throwable is wrapped in ServerException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.iface.server.IOnlineServer;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class OnlineServerWrapperEx extends UnicastRemoteObject implements IOnlineServerEx,Unreferenced {
    private IOnlineServer helper;
    private boolean dead;

    public OnlineServerWrapperEx(IOnlineServer helper) throws RemoteException {
        super();
        this.helper = helper;
    }

    public void unreferenced() {
        // Once the RMI runtime reports that no client reference is left, later calls through stale
        // stubs fail with NoSuchObjectException instead of reaching the helper.
        dead = true;
        if (helper instanceof IUnreferenced) {
            ((IUnreferenced)helper).unreferenced();
        }
    }

    public String getName() throws PosException,RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        try {
            return helper.getName();
        } catch (PosException e) {
            throw e;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    public Hashtable hostAuthorization(String pcname,Hashtable data) throws PosException,RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        try {
            return helper.hostAuthorization(pcname,data);
        } catch (PosException e) {
            throw e;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }
}

/*
 * Exports a local IHandle over RMI as an IHandleEx, the server-side counterpart that a client
 * HandleWrapper calls; the UnicastRemoteObject constructor exports the object when it is built.
 * Once the RMI runtime reports that no client still holds a reference, every call is refused.
 * Until then each call delegates to the local handle, rethrowing VException unchanged and wrapping
 * any other Throwable in ServerException, so the client sees one of the declared types.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Vector;

import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * Server-side remote object exporting a handle onto a dataset.
 */
public class HandleWrapperEx extends UnicastRemoteObject implements IHandleEx,Unreferenced {
    private IHandle helper;
    /**
     * Only unreferenced() sets this, and nothing clears it, so after that callback each fetch
     * method fails with NoSuchObjectException.
     */
    private boolean dead;

    public HandleWrapperEx(IHandle helper) throws RemoteException {
        super();
        this.helper = helper;
    }

    public void unreferenced() {
        dead = true;
        // The wrapped handle also gets the callback to release its own resources, but only if it
        // opts in by implementing IUnreferenced.
        if (helper instanceof IUnreferenced) {
            ((IUnreferenced)helper).unreferenced();
        }
    }

    public Object fetchNext() throws VException,RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        try {
            return helper.fetchNext();
        } catch (VException e) {
            throw e;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    public Vector fetchBlock() throws VException,RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        try {
            return helper.fetchBlock();
        } catch (VException e) {
            throw e;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    public void fetchClose() throws VException,RemoteException {
        if (dead) throw new NoSuchObjectException(toString());
        try {
            helper.fetchClose();
        } catch (VException e) {
            throw e;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }
}

/*
 * Exports a local StatusUpdateListener over RMI as IStatusUpdateListenerEx, so that a remote
 * caller can pass it status update events. Once the RMI runtime calls unreferenced, the object is
 * marked dead and further events fail with NoSuchObjectException. The same notice is passed on to
 * the listener when it implements IUnreferenced.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.iface.server.IUnreferenced;

public class StatusUpdateListenerWrapperEx extends UnicastRemoteObject
                                           implements IStatusUpdateListenerEx,
                                                      Unreferenced {
    private StatusUpdateListener helper;
    private boolean dead;

    public StatusUpdateListenerWrapperEx(StatusUpdateListener helper)
        throws RemoteException {

        this.helper = helper;
    }

    public void unreferenced() {
        dead = true;
        if (helper instanceof IUnreferenced) {
            ((IUnreferenced)helper).unreferenced();
        }
    }

    public void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent) throws RemoteException {
        // Being a RemoteException, this reaches a StatusUpdateListenerWrapper caller as a
        // FatalError.
        if (dead) throw new NoSuchObjectException(toString());
        helper.statusUpdateOccurred(statusUpdateEvent);
    }
}

/*
 * Adapts a remote IHandleEx stub to the local IHandle interface, so callers can fetch one item or
 * a block, or close the handle, without handling RemoteException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IHandle;

/**
 * Client-side wrapper around a remote handle onto a dataset.
 */
public class HandleWrapper extends BasicRmiClient implements IHandle {
    private IHandleEx helper;

    public HandleWrapper(IHandleEx helper) {
        this.helper = helper;
    }

    public Object fetchNext() throws VException {
        try {
            return helper.fetchNext();
        } catch (RemoteException e) {
            // Transport failures become a VException through the inherited cookException, while a
            // VException raised on the server side is declared by the stub and passes straight
            // through.
            throw cookException(e);
        }
    }

    public Vector fetchBlock() throws VException {
        try {
            return helper.fetchBlock();
        } catch (RemoteException e) {
            throw cookException(e);
        }
    }

    public void fetchClose() throws VException {
        try {
            helper.fetchClose();
        } catch (RemoteException e) {
            throw cookException(e);
        }
    }
}

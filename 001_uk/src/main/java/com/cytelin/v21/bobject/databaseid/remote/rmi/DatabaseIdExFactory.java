/*
 * Creates the RMI-side client for the id service and serves calls through the remote server found
 * by the base factory. A null hostname yields an in-process DatabaseIdEx instead of a remote
 * client. A NetworkException from a call makes zapServer run before the error is rethrown,
 * including one produced by cookException.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.DatabaseIdEx;
import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;

public class DatabaseIdExFactory extends BasicRmiFactory implements IDatabaseIdEx {
    public static IDatabaseIdEx newDatabaseIdEx(String hostname) {
        try {
            if (hostname == null) {
                return new DatabaseIdEx();
            } else {
                return new DatabaseIdExFactory(hostname);
            }
        } catch (Throwable t) {
            // Construction failures are printed and turned into null, so the caller receives no
            // client.
            t.printStackTrace();
            return null;
        }
    }

    private DatabaseIdExFactory(String hostname) {
        super(hostname, "com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx");
    }

    /**
     * Nothing to reattach: the interface has no listener methods.
     */
    protected void restoreListeners(Object server) throws VException, RemoteException {
    }

    public IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(RemoteSupportHelper helper, String sequenceName) throws VException {
        try {
            try {
                IDatabaseIdEx.GetDatabaseIdReply value;

                value = ((IDatabaseIdExEx) findServer()).getDatabaseId(helper, sequenceName);

                // Only a completed call reports the host as alive.
                keepalive.hostIsAlive();

                return value;
            } catch (RemoteException exception) {
                throw cookException(exception);
            }
        } catch (NetworkException exception) {
            zapServer();
            throw exception;
        }

    }
}

package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.DatabaseIdEx;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;

public class DatabaseIdExServer extends BasicRmiServer implements IRmiServerFactory {
    public static void main(String args[]) {
        new DatabaseIdExServer();
    }

    public DatabaseIdExServer() {
        super("com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx");
    }

    protected Object newServerImpl() throws RemoteException {
        return new DatabaseIdExWrapperEx(new DatabaseIdEx());
    }
}

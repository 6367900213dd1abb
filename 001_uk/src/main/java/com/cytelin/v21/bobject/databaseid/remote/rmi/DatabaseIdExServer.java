/*
 * Standalone RMI entry point for the id service. main loads the service page, then each
 * newServerImpl builds a DatabaseIdEx on a stub over that page, starts it and returns it wrapped
 * for export.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.DatabaseIdEx;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.viewer.browser.Loader;

public class DatabaseIdExServer extends BasicRmiServer implements IRmiServerFactory {
    /**
     * Started alone, the id service's page (loaded, not started), whose support DatabaseId each
     * DatabaseIdEx finds when it starts.
     */
    private static final String PAGE = "pcms/databaseid.phtm";
    private static Loader page;

    public static void main(String args[]) throws Exception {
        // page must be set before the server is built, since newServerImpl reads it.
        page = new Loader(PAGE);
        new DatabaseIdExServer();
    }

    public DatabaseIdExServer() {
        super("com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx");
    }

    protected Object newServerImpl() throws RemoteException {
        DatabaseIdEx server = new DatabaseIdEx();
        try {
            server.setStub(new Loader.Stub(page, null, PAGE));
        } catch (MalformedURLException e) {
            // A malformed page URL is reported to the RMI caller, with the page path as the
            // message.
            throw new RemoteException(PAGE, e);
        }
        server.start();
        return new DatabaseIdExWrapperEx(server);
    }
}

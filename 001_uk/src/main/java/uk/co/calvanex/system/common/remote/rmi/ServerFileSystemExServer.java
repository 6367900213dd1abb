/*
 * Hosts the IServerFileSystemEx service over RMI: the constructor passes the interface name to
 * BasicRmiServer, and newServerImpl supplies the object it serves.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.common.remote.ServerFileSystemEx;

public class ServerFileSystemExServer extends BasicRmiServer implements IRmiServerFactory {

    public ServerFileSystemExServer() {
        super("uk.co.calvanex.system.common.remote.IServerFileSystemEx"); // NOI18N
    }

    @Override
    protected Object newServerImpl() throws RemoteException {

        // Each call builds a new ServerFileSystemEx inside its own wrapper, so separate calls
        // share no instance.
        Object server = new ServerFileSystemExWrapperEx(new ServerFileSystemEx());

        return server;
    }

    /**
     * Entry point to the Server application
     */
    public static void main(String[] arg) {
        new ServerFileSystemExServer();
    }
}

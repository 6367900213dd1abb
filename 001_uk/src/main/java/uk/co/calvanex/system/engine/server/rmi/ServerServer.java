package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;

/**
 * The main rmi server for the Server. It starts up
 * and creates server objects for each client that
 * connects.
 */

public class ServerServer extends BasicRmiServer implements IRmiServerFactory
{
    /**
     * Constructing the server is the whole start-up; the base class receives the interface name.
     */
    public static void main(String[] args) {
        new ServerServer();
    }
    
    public ServerServer() {
        super("uk.co.calvanex.system.iface.server.IServer");
    }

    /**
     * Called once for each connecting client, so each client gets its own Server instance behind a
     * ServerWrapperEx.
     */
    protected Object newServerImpl() throws RemoteException {
        // RMI calls arrive on threads with no instance, and a Server is built in one (as
        // GeneralSession does for EJB calls).
        if (InstanceThread.currentInstance() == null)
            InstanceThread.registerInstance(Instance.createNewInstance());
        return new ServerWrapperEx(new Server());
    }
}

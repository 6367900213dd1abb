package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.common.remote.ServerPropertiesSupportEx;

/**
 * Remote server control program
 */
public class ServerPropertiesSupportExServer extends BasicRmiServer implements IRmiServerFactory {

    /**
     * main
     *
     * @param args String[]
     */
    public static void main(String[] args) {
        // The constructor does all the work, and main keeps no reference to the instance it
        // creates.
        new ServerPropertiesSupportExServer();
    }

    /**
     * Constructor
     */
    public ServerPropertiesSupportExServer() {
    	// This name must match the one ServerPropertiesSupportExFactory passes to BasicRmiFactory.
    	super("uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx");
    }

    /**
     * newServerImpl
     * 
     * Construct the server interface wrapped for remote access
     *
     * @throws RemoteException RemoteException
     */
    protected Object newServerImpl() throws RemoteException {
		// Each call builds a fresh ServerPropertiesSupportEx, wrapped for remote access by
		// ServerPropertiesSupportExWrapperEx.
		return new ServerPropertiesSupportExWrapperEx(
		        new ServerPropertiesSupportEx() );
    }
}

/*
 * Exports each instance over RMI and binds it under the given name in a registry on the configured
 * port, creating that registry or reusing one already there. Remote callers then reach newServer,
 * which forwards to the subclass's newServerImpl.
 */
package uk.co.calvanex.system.base.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import uk.co.calvanex.system.engine.server.KeepaliveServer;
import uk.co.calvanex.system.engine.server.RmiTimeout;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface2.IConfigManager;

public abstract class BasicRmiServer extends BasicRmiClient implements Remote {
	private static KeepaliveServer keepaliveServer;

	private static IConfigManager.IntegerConfig port = RmiTimeout.port;

	public BasicRmiServer(String name) {
		this(name, true);
	}

	/**
	 * keepaliveServer is static, so only the first instance built with alive true sets it.
	 */
	public BasicRmiServer(String name, boolean alive) {
		if (alive && keepaliveServer == null)
			keepaliveServer = KeepaliveServer.keepaliveServer;
		try {
			Registry registry;
			try {
				registry = LocateRegistry.createRegistry(port.value);
			}
			catch (RemoteException e) {
				// a registry already runs on this port
				registry = LocateRegistry.getRegistry(port.value);
			}
			// Port 0 lets RMI pick any free port; rebind replaces an existing binding under this
			// name.
			UnicastRemoteObject.exportObject(this, 0);
			registry.rebind(name, this);
		}
		catch (RemoteException e) {
			// Failure ends construction with an unchecked FatalError.
			throw new FatalError(e);
		}
	}

	public Object newServer() throws RemoteException {
		return newServerImpl();
	}

	protected abstract Object newServerImpl() throws RemoteException;
}

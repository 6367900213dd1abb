/*
 * Routes online-server calls to a server held in a static table keyed by name, logging
 * host-authorization requests and replies at verbose debug level. Registering a server records it
 * under its name and also remembers it as the most recent one. A lookup uses that most recent
 * server when exactly one is registered, and needs a class name to pick an entry when several are.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IOnlineServer;

public class OnlineServer implements IOnlineServer
{
	private static Hashtable registeredServers = new Hashtable();

	private static IOnlineServer theServer = null;
	
	/**
	 * Registering a name again replaces its entry, and any failure, including one from getName, is
	 * rethrown as FatalError.
	 */
	public static void registerOnlineServer(IOnlineServer server)
	{
		try
		{
			registeredServers.put(server.getName(), server);
			theServer = server;
		}
		catch (Exception e)
		{
			throw new FatalError(e);
		}
	}

	/**
	 * Returns null until a server has been registered.
	 */
	public String getName() throws PosException
	{
		return theServer == null ? null : theServer.getName();
	}

	public Hashtable hostAuthorization(String className, Hashtable data) throws PosException
	{
		IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Host authorization " + className);
		if ((IDebug.debug.getDebugLevel() & IDebug.DEBUG_VERBOSE) != 0)
		{
			for (Enumeration keys = data.keys(); keys.hasMoreElements();)
			{
				Object key = keys.nextElement();
				IDebug.debug.getDebugWriter().println("  " + key + "=" + data.get(key));
			}
		}

		// The reply table replaces the request, so the second dump shows what the chosen server
		// returned.
		data = findOnlineServer(className).hostAuthorization(className, data);
		IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Host reply");
		if ((IDebug.debug.getDebugLevel() & IDebug.DEBUG_VERBOSE) != 0)
		{
			for (Enumeration keys = data.keys(); keys.hasMoreElements();)
			{
				Object key = keys.nextElement();
				IDebug.debug.getDebugWriter().println("  " + key + "=" + data.get(key));
			}
		}
		return data;
	}

	private IOnlineServer findOnlineServer(String className) throws PosException
	{
		if (registeredServers.size() == 0) 
			throw new ServerException(new PosException("NoRegisteredServer"));

		// With one entry the class name is ignored, so any name, even null or an unknown one,
		// reaches the only registered server.
		if (registeredServers.size() == 1) 
			return theServer;

		if (registeredServers.size() > 1 && className == null)
			throw new ServerException(new PosException("ServerNotSpecified"));

		IOnlineServer server = (IOnlineServer) registeredServers.get(className);
		if (server == null)
			throw new ServerException(new PosException("ServerMainServerNotFound" ,className));
		return server;
	}

	public boolean isAlive(){
		try{
			// Passing null finds a server only when exactly one is registered.
			return findOnlineServer(null).isAlive();
		}catch(PosException pe){
			IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "OnlineServer", 
				"Cannot find server: "+pe.getMessage());
			return false;
		}
	}
	
	public String getHealthCheckText(){
		try{
			return findOnlineServer(null).getHealthCheckText();
		}catch(PosException pe){
			IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "OnlineServer", 
					"Cannot find server: "+pe.getMessage());
			return null;
		}	
	}
	

}

/*
 * Client-side IOnlineServer that reaches a remote online server over RMI when given a host, or
 * builds a local OnlineServer when not. Each remote method gets the server from findServer, calls
 * the same method on it as an IOnlineServerEx, and reports success to keepalive. cookException
 * turns a RemoteException into an exception to throw. Any NetworkException that results leads to
 * zapServer before it is rethrown.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.engine.server.OnlineServer;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IOnlineServer;

public class OnlineServerFactory extends BasicRmiFactory implements IOnlineServer
{

	/**
	 * A null host selects the in-process OnlineServer; any Throwable during construction is
	 * printed and null returned, so callers must check for null.
	 */
	public static IOnlineServer newOnlineServer( String host )
	{
		try {
			return
			host != null ?
			new OnlineServerFactory( host ) :
			new OnlineServer();
		} catch (Throwable x){
			x.printStackTrace();
			return null;
		}
	}
	
	private OnlineServerFactory( String host )
	{
		super(host, "uk.co.calvanex.system.iface.server.IOnlineServer" );
	}

	//------------------------------------------------------------------
	//	IOnlineServer
	//------------------------------------------------------------------

	@Override
	public String getName() throws PosException {
		try {
			try {
				// The cast assumes findServer returns an object implementing IOnlineServerEx.
				final String value = ((IOnlineServerEx)findServer()).getName();
				keepalive.hostIsAlive();
				return value;
			}
				catch (RemoteException x){
				// The exception cookException returns is thrown here; if it is a NetworkException,
				// the outer catch handles it.
				throw cookException( x );
			}
		}
		catch (NetworkException x){
			// Runs before rethrowing for every NetworkException, whether it was thrown directly or
			// came from cookException.
			zapServer();
			throw x;
		}
	}

	@Override
	public Hashtable hostAuthorization(final String username , final Hashtable hc)
	throws PosException
	{
		try {
			try {
				final Hashtable value = ((IOnlineServerEx)findServer()).hostAuthorization(username, hc);
				keepalive.hostIsAlive();
				return value;
			}
				catch (RemoteException x){
				throw cookException( x );
			}
		}
		catch (NetworkException x){
			zapServer();
			throw x;
		}
	}

	    /**
	     * Always true without contacting the remote host, so getHealthCheckText always returns
	     * "alive".
	     */
	    @Override
	    public boolean isAlive() { return true; }
	    @Override
	    public String getHealthCheckText() {
	    	String hcTxt = null;
	    	if( isAlive() ) { hcTxt = "alive"; }
	    	return hcTxt;
	    }
	

	/**
	 * Does nothing, since this factory registers no listeners.
	 */
	@Override
	protected void restoreListeners(final Object server)
	throws VException, RemoteException
	{
	}

}

/*
 * Adapts an IOnlineServerEx remote object to the local IOnlineServer interface. It forwards
 * getName and hostAuthorization and converts each RemoteException with cookException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.server.IOnlineServer;

public class OnlineServerWrapper extends BasicRmiClient implements IOnlineServer
{
	/**
	 * Every call is forwarded to this object, so it must be non-null.
	 */
	private IOnlineServerEx helper;
	
	public OnlineServerWrapper( IOnlineServerEx helper ){
		this.helper = helper;
	}

	//-----------------------------------------------------------------
	//	IOnlineServer
	//-----------------------------------------------------------------

	@Override
	public String getName() throws PosException {
		try {
			return helper.getName();
		}
		catch (RemoteException e){
			throw cookException( e );
		}
	}

	@Override
	public Hashtable hostAuthorization(final String user , final Hashtable params)
	throws PosException {
		try {
			return helper.hostAuthorization(user, params);
		}
		catch (RemoteException e){
			throw cookException( e );
		}
	}

    /**
     * Always true with no remote check, so getHealthCheckText always returns "alive".
     */
    @Override
    public boolean isAlive() { return true; }
    @Override
    public String getHealthCheckText() {
    	String hcTxt = null;
    	if( isAlive() ) { hcTxt = "alive"; }
    	return hcTxt;
    }
    


}

/*
 * Keeps the till's load caches in step with the server. On initialize it collects the caches,
 * listens for system data changes and checks the caches. A missing or corrupt cache triggers an
 * update request tagged with the host name. When the server comes back after being unreachable, it
 * asks for a client update, and incoming IDataInput messages are applied to the caches through
 * updateTill.
 */
package uk.co.calvanex.system.till.client;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.till.iface.IDataInput;

public class TillUpdateClientPPI extends BasicPPI implements PropertyChangeListener
{
    private IPosEngine posEngine;
	private ISystemData systemData;
	/**
	 * Last known server liveness; only a change from false to true triggers a request.
	 */
	private boolean wasAlive;
	private Object[] caches;

	@Override
    public void initialize(final IPosEngine posEngine) throws PosException
	{
		this.posEngine = posEngine;
        caches = posEngine.getSupportObjectByClass(ILoadCache.class);

		systemData = posEngine.getSystemData();
        systemData.addPropertyChangeListener(this);
    	wasAlive = systemData.isServerAlive();
		
		if (checkCaches()) {
			debug(DEBUG_NORMAL,"Cache initialized OK");
		}
	}
	
	@Override
    public int doInteraction(final IInput data, final ITransaction transaction) throws PosException
	{
		if (data instanceof IDataInput) {
			debug(DEBUG_NORMAL,"Cache update received from server for update ID " + ((IDataInput)data).getUpdateID());
	        ((IDataInput)data).updateTill(posEngine);
		    // Returns 1 when this input was handled; any other input returns 0.
		    return(1);
		}
		else {
			return(0);
		}
	}

    @Override
	public void propertyChange(final PropertyChangeEvent event)
	{
		boolean alive;
		final String name = event.getPropertyName();
	    // A null property name means any set of properties may have changed, so liveness is read
	    // again. Events for other named properties are ignored.
	    if (name == null) {
	        alive = systemData.isServerAlive();
	    }
	    else if (name.equals("serverAlive")) {
	    	final Object value = event.getNewValue();
		    alive = (value instanceof Boolean) ? ((Boolean)value).booleanValue() : systemData.isServerAlive();
	    }
	    else {
	        return;
	    }

	    try {
			if (alive && !wasAlive) {
			    if (checkCaches()) {
			        // This request carries no host name. When caches are bad, checkCaches has
			        // already sent its own request with the host name and returned false.
			        posEngine.sendMail(new Input("Server.UpdateClient", null, true, false));
			    }
			}
		}
	    catch (final PosException e) {
	        debug(DEBUG_NORMAL,"Client update request to server failed");
	        // Returning here skips the wasAlive update, so the next alive event tries again.
	        return;
	    }
		
		wasAlive = alive;
	}

   @Override
    protected String debugName()
    {
        return("TillUpdate");
    }

    
	/**
	 * Checks all caches are present and loaded successfully.
	 * If they aren't it returns false and initiates a full cache re-
	 * initialisation from the server
	 */
	 
	private boolean checkCaches() throws PosException
	{
		boolean missing = false;
		boolean corrupt = false;
        for (int iCount=0; !missing && iCount<caches.length; iCount++) {
            final ILoadCache cache = (ILoadCache) caches[iCount];
            missing |= cache.isCacheMissing();
            corrupt |= cache.isCacheCorrupt();
            if (missing) {
				debug(DEBUG_NORMAL,"Cache missing or corrupt for " + ((ISupport)caches[iCount]).getName());
            }
        }
        if (missing || corrupt) {
    	    try {
    	        posEngine.sendMail(new Input("Server.UpdateClient", systemData.getHostName(), true, false));
    	    }
    	    catch (final PosException e) {
    	    	// A failed send is rethrown only when a cache is missing. For corrupt-only caches
    	    	// it is dropped, and false is still returned.
    	    	if (missing) {
    	    		throw e;
    	    	}
    	    }
    	    return(false);
        }
	    return(true);
	}
	
}

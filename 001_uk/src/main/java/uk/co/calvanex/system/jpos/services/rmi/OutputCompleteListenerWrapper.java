/*
 * Adapts a remote IOutputCompleteListenerEx into a local jpos OutputCompleteListener. Because the
 * listener method cannot throw checked exceptions, a RemoteException is rethrown as a FatalError,
 * carrying its detail cause when one is set and otherwise the RemoteException itself.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;

import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

// rmi OutputCompleteListener wrapper

public class OutputCompleteListenerWrapper 
	extends 		BasicRmiClient
	implements OutputCompleteListener
{
	public OutputCompleteListenerWrapper(IOutputCompleteListenerEx helper)
	{
		this.helper = helper;
	}

	public void outputCompleteOccurred(OutputCompleteEvent event)
	{
		try 
		{
			helper.outputCompleteOccurred(event);
		}
		catch(RemoteException error)
		{
			throw new FatalError((error.detail == null) ? error : error.detail);
		}
	}
	
	private IOutputCompleteListenerEx helper;
}

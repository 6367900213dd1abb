/*
 * Exports a local jpos OutputCompleteListener as an RMI remote object and forwards
 * outputCompleteOccurred to it. Once the RMI runtime reports that no clients hold a reference, the
 * call fails with NoSuchObjectException instead.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.events.OutputCompleteEvent;
import jpos.events.OutputCompleteListener;

import uk.co.calvanex.system.iface.server.IUnreferenced;

// IOutputCompleteListenerEx wrapper

/***

	Extends: 

	superclass UnicastRemoteObject
	interface IOutputCompleteListenerEx

*/

public class OutputCompleteListenerWrapperEx 
	extends 		UnicastRemoteObject
	implements IOutputCompleteListenerEx, Unreferenced
{
	// ************************************************************************ OutputCompleteListenerWrapperEx() - opr
	
	public OutputCompleteListenerWrapperEx(OutputCompleteListener helper) throws RemoteException
	{
		this.helper = helper;
	}

	// ********************************************************************** OutputCompleteListenerWrapperEx() - opr

	public void unreferenced()
	{
		// dead is never reset, so once this object is unreferenced it stays unusable, even if a
		// stub reaches it later.
		dead = true;

		// A helper that also implements IUnreferenced is told of the release as well.
		if (helper instanceof IUnreferenced)
		{
			((IUnreferenced)helper).unreferenced();
		}
	}		 

	// ********************************************************************** OutputCompleteListenerWrapperEx() - app
	
	public void outputCompleteOccurred(OutputCompleteEvent event) throws RemoteException
	{
		if (dead)
		{
			throw new NoSuchObjectException(toString());
		}
	
		// A RuntimeException from the local listener propagates unchanged to the remote caller.
		helper.outputCompleteOccurred(event);
	}
	
	// ************************************************************* OutputCompleteListenerWrapperEx() - members

	private OutputCompleteListener 	helper;
	private boolean 				dead;	
}

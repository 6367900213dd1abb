/*
 * Server-side RMI object that exposes a local IUpdateListener to remote callers as an
 * IUpdateListenerEx. Each call first checks whether the RMI runtime has reported the object as
 * unreferenced. It then delegates to the wrapped listener, passing VException through unchanged
 * and wrapping any other Throwable in ServerException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.server.IUnreferenced;
import uk.co.calvanex.system.iface.server.IUpdateListener;

public class UpdateListenerWrapperEx extends UnicastRemoteObject implements IUpdateListenerEx, Unreferenced
{
    private IUpdateListener helper;
    /**
     * Set once by unreferenced and never cleared, so every later call fails with
     * NoSuchObjectException.
     */
    private boolean dead;
    
    /**
     * The UnicastRemoteObject superclass constructor exports this object, which is why
     * construction can throw RemoteException.
     */
    public UpdateListenerWrapperEx(IUpdateListener helper) throws RemoteException
    {
        this.helper = helper;
    }

    @Override
    public void unreferenced()
    {
        dead = true;
        // The notice is forwarded only to listeners that implement IUnreferenced.
        if (helper instanceof IUnreferenced)
            ((IUnreferenced) helper).unreferenced();
    }

    @Override
    public void sendMail(IInput input) throws VException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(toString());

        try
        {
            helper.sendMail(input);
        }
        catch (VException vx)
        {
            throw vx;
        }
        catch (Throwable t)
        {
            throw new ServerException(t);
        }
    }

    @Override
    public String getHostName() throws VException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(toString());

        try
        {
            return helper.getHostName();
        }
        catch (VException vx)
        {
            throw vx;
        }
        catch (Throwable t)
        {
            throw new ServerException(t);
        }
    }
    
    @Override
    public void updateAvailable(UpdateEvent event) throws VException, RemoteException
    {
        if (dead)
            throw new NoSuchObjectException(toString());

        try
        {
            helper.updateAvailable(event);
        }
        catch (VException vx)
        {
            throw vx;
        }
        catch (Throwable t)
        {
            throw new ServerException(t);
        }
    }
}

/*
 * Client-side adapter that presents a remote IUpdateListenerEx as a plain IUpdateListener. Each of
 * its three methods forwards the call unchanged to the remote peer. Any RemoteException is turned
 * into the exception returned by the inherited cookException, so callers only have to handle
 * VException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.server.IUpdateListener;

public class UpdateListenerWrapper extends BasicRmiClient implements IUpdateListener
{
    /**
     * Remote peer that every call is forwarded to; its methods can raise RemoteException, which
     * IUpdateListener does not declare.
     */
    private IUpdateListenerEx helper;
    
    public UpdateListenerWrapper(IUpdateListenerEx helper)
    {
        this.helper = helper;
    }

    @Override
    public void sendMail(IInput input) throws VException
    {
        try
        {
            helper.sendMail(input);
        }
        catch (RemoteException rx)
        {
            throw cookException(rx);
        }
    }
    
    @Override
    public String getHostName() throws VException
    {
        try
        {
            return helper.getHostName();
        }
        catch (RemoteException rx)
        {
            throw cookException(rx);
        }
    }
    
    @Override
    public void updateAvailable(UpdateEvent event) throws VException
    {
        try
        {
            helper.updateAvailable(event);
        }
        catch (RemoteException rx)
        {
            throw cookException(rx);
        }
    }
}

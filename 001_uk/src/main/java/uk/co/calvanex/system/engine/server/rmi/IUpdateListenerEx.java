package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.iface.IInput;

/**
 * Remote callback contract for an update listener: it receives IInput through sendMail, reports
 * its host name, and is passed an UpdateEvent through updateAvailable.
 */
public interface IUpdateListenerEx extends Remote {
    public abstract void sendMail(IInput data) throws VException,RemoteException;
    public abstract String getHostName() throws VException,RemoteException;
    public abstract void updateAvailable(UpdateEvent event) throws VException,RemoteException;
}

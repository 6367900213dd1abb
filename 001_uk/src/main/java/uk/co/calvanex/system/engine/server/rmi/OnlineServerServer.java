/*
 * Server process entry point: main constructs the server, passing the IOnlineServer interface name
 * to BasicRmiServer. newServerImpl supplies a fresh OnlineServer wrapped in OnlineServerWrapperEx
 * on each call.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.engine.server.OnlineServer;

public class OnlineServerServer extends BasicRmiServer implements IRmiServerFactory
{

    public static void main(final String[] args)
    { 
      new OnlineServerServer(); 
    }

    // ----- construction -------------------------------------------------------

    public OnlineServerServer()
    {
      super("uk.co.calvanex.system.iface.server.IOnlineServer");
    }

    @Override
    protected Object newServerImpl() throws RemoteException
    {
      // Remote callers reach the OnlineServer through this wrapper, which
      // OnlineServerWrapperEx_Skel dispatches to.
      return new OnlineServerWrapperEx(new OnlineServer());
    }
}

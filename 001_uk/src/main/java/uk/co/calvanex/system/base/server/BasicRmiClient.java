package uk.co.calvanex.system.base.server;

import java.rmi.RemoteException;
import java.rmi.ServerRuntimeException;

import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;

public abstract class BasicRmiClient
{
  // exceptions handling
  protected VException cookException(RemoteException e)
  {
    // A VException raised on the server comes back unwrapped. Otherwise a ServerRuntimeException
    // becomes a ServerException and any other error becomes a NetworkException. Each wraps the
    // detail, or the RemoteException itself when there is no detail.
    if (e.detail instanceof VException)
    {
      return (VException)e.detail;
    }
    return e instanceof ServerRuntimeException ?
      new ServerException(e.detail==null?e:e.detail) :
      new NetworkException(e.detail==null?e:e.detail);
  }
}

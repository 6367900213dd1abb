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

  /**
   * RMI hands a remote directIO copies of data and object, and it returns them as the service left
   * them: copies them back into the caller's data, and into object when it is an array.
   */
  protected static void copyDirectIOResult(Object[] result, int[] data, Object object)
  {
    if (data != null)
      System.arraycopy(result[0], 0, data, 0, data.length);
    if (object != null && object.getClass().isArray())
      System.arraycopy(result[1], 0, object, 0, java.lang.reflect.Array.getLength(object));
  }
}

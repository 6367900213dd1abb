/*
 * Starts an RMI server whose factory method wraps a freshly created local RemoteDevice in a
 * RemoteDeviceWrapperEx on each newServerImpl call.
 */
package uk.co.calvanex.system.device.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiServer;
import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.device.RemoteDevice;

public class RemoteDeviceServer
  extends BasicRmiServer
  implements IRmiServerFactory {

  public static void main(String[] args) {
    new RemoteDeviceServer();
  }

  public RemoteDeviceServer() {
    super("uk.co.calvanex.system.device.IRemoteDevice", false);
  }

  protected Object newServerImpl()
    throws RemoteException {
    return new RemoteDeviceWrapperEx(new RemoteDevice());
  }

}

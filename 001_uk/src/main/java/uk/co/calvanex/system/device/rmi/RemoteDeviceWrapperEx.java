/*
 * Server-side RMI object that opens a JavaPOS control through a local IRemoteDevice helper and
 * wraps the result in a versioned wrapper class chosen by device name. When RMI reports that no
 * clients remain, it marks itself dead and passes the notice on to the helper if the helper
 * accepts it, after which open requests fail.
 */
package uk.co.calvanex.system.device.rmi;

import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import jpos.JposConst;
import jpos.JposException;

import uk.co.calvanex.system.device.IRemoteDevice;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class RemoteDeviceWrapperEx
  extends UnicastRemoteObject
  implements IRemoteDeviceEx, Unreferenced, JposConst {

  private IRemoteDevice helper;
  private boolean       dead;

  public RemoteDeviceWrapperEx(IRemoteDevice helper)
    throws RemoteException {
    this.helper = helper;
  }

  public void unreferenced() {
    this.dead = true;
    if (this.helper instanceof IUnreferenced) {
      ((IUnreferenced)this.helper).unreferenced();
    }
  }

  public Object openControlImpl(String logicalName, String device)
    throws JposException, RemoteException {
    if (this.dead) {
      throw new NoSuchObjectException(this.toString());
    }

    try {
      ClassNotFoundException ex = null;
      // try each control version's wrapper, newest first
      for (int i = 15; i >= 12; i--) {
        try {
          return Class.forName(
              "uk.co.calvanex.system.jpos.services.rmi." + device +
              "Control" + i + "WrapperEx").getConstructors()[0].newInstance(
              new Object[] {
              this.helper.openControlImpl(logicalName, device)
          });
        }
        catch (ClassNotFoundException e) {
          ex = e;
        }
      }
      // Reached only when no version's class exists; ex then holds the failure for version 12.
      throw new JposException(JPOS_E_FAILURE, ex.toString(), ex);
    }
    catch (InvocationTargetException e) {
      throw new JposException(JPOS_E_FAILURE, e.toString(), e);
    }
    catch (InstantiationException e) {
      throw new JposException(JPOS_E_FAILURE, e.toString(), e);
    }
    catch (IllegalAccessException e) {
      throw new JposException(JPOS_E_FAILURE, e.toString(), e);
    }
  }

}

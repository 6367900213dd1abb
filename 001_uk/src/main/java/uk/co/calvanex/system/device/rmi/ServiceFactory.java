/*
 * Client-side IRemoteDevice that obtains JavaPOS controls either locally or from a remote device
 * server. newService picks a local RemoteDevice when no hostname is given and this factory
 * otherwise. openControlImpl asks the server for a remote control object, records that the host
 * answered, and wraps the object in the newest local wrapper class that exists for the device.
 */
package uk.co.calvanex.system.device.rmi;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.device.IRemoteDevice;
import uk.co.calvanex.system.device.RemoteDevice;
import uk.co.calvanex.system.error.NetworkException;

public class ServiceFactory
  extends BasicRmiFactory
  implements IRemoteDevice, JposConst {

  public static IRemoteDevice newService(String hostname) {
    try {
      // Any construction failure is printed and turned into a null result, so callers must check
      // for null.
      return (hostname == null ?
              (IRemoteDevice)new RemoteDevice() : new ServiceFactory(hostname));
    }
    catch (Throwable t) {
      t.printStackTrace();
      return null;
    }
  }

  private ServiceFactory(String hostname) {
    super(hostname, "uk.co.calvanex.system.device.IRemoteDevice", false);
  }

  public BaseControl openControlImpl(String logicalName, String device)
    throws JposException {
    try {
      try {
        Object value = ((IRemoteDeviceEx)this.findServer()).
            openControlImpl(logicalName, device);
        super.keepalive.hostIsAlive();
        // A null from the server is passed straight through without wrapping.
        if (value == null) {
          return null;
        }
        ClassNotFoundException ex = null;
        // try each control version's wrapper, newest first
        for (int i = 15; i >= 12; i--) {
          try {
            return (BaseControl) Class.forName(
                "uk.co.calvanex.system.jpos.services.rmi." + device +
                "Control" + i + "Wrapper").getConstructors()[0].newInstance(
                new Object[] {
                value
            });
          }
          catch (ClassNotFoundException e) {
            ex = e;
          }
        }
        // No version matched; the last ClassNotFoundException is rethrown and converted to a
        // JposException below.
        throw ex;
      }
      catch (RemoteException e) {
        throw new JposException(JPOS_E_FAILURE, e.toString(), e);
      }
      catch (ClassNotFoundException e) {
        throw new JposException(JPOS_E_FAILURE, e.toString(), e);
      }
      catch (IllegalAccessException e) {
        throw new JposException(JPOS_E_FAILURE, e.toString(), e);
      }
      catch (InstantiationException e) {
        throw new JposException(JPOS_E_FAILURE, e.toString(), e);
      }
      catch (InvocationTargetException e) {
        throw new JposException(JPOS_E_FAILURE, e.toString(), e);
      }
    }
    catch (NetworkException e) {
      // A network failure discards the current server through zapServer before the failure is
      // reported.
      this.zapServer();
      throw new JposException(JPOS_E_FAILURE, e.toString(), e);
    }
  }

  protected void restoreListeners(Object server)
    throws RemoteException {
    // nothing to do
  }

}

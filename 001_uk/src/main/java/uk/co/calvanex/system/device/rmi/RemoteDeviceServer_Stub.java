/*
 * Client proxy for the remote server factory: newServer asks the exported server for a new object
 * and returns whatever comes back. The static block checks once, when the class loads, which form
 * of RemoteRef.invoke is available. newServer then either makes a single reflective call or
 * builds, sends and reads a RemoteCall step by step.
 */
package uk.co.calvanex.system.device.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Client side of RemoteDeviceServer, the counterpart of RemoteDeviceServer_Skel. The server is
 * exported through UnicastRemoteObject.exportObject(Remote), which needs this class.
 */
public final class RemoteDeviceServer_Stub
  extends java.rmi.server.RemoteStub
  implements uk.co.calvanex.system.base.server.IRmiServerFactory, Remote {
  /**
   * Operation table for the older call form; newServer is entry 0, the index passed to newCall.
   */
  private static final java.rmi.server.Operation[] operations =
  { new java.rmi.server.Operation("java.lang.Object newServer()") };
  /**
   * Sent with each older-form call so the skeleton can check that the stub matches its interface.
   */
  private static final long interfaceHash = 8251196271861914825L;
  private static final long serialVersionUID = 2;

  /**
   * Set only in the static block, to true when RemoteRef has the four-argument invoke.
   */
  private static boolean useNewInvoke;
  private static java.lang.reflect.Method $method_newServer_0;

  static {
    // The four-argument invoke sends the method hash that RemoteDeviceServer_Skel checks; without
    // it calls go by operation number and interface hash.
    try {
      java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] {
          Remote.class, java.lang.reflect.Method.class, Object[].class, long.class });
      useNewInvoke = true;
      $method_newServer_0 = uk.co.calvanex.system.base.server.IRmiServerFactory.class
        .getMethod("newServer", new Class[] {});
    }
    catch (NoSuchMethodException e) {
      useNewInvoke = false;
    }
  }

  public RemoteDeviceServer_Stub() {
    super();
  }

  /**
   * ref is the inherited RemoteObject field that every call goes through.
   */
  public RemoteDeviceServer_Stub(java.rmi.server.RemoteRef ref) {
    super(ref);
  }

  public Object newServer()
    throws RemoteException {
    try {
      if (useNewInvoke) {
        // Passes null as the argument array because newServer takes no arguments.
        return ref.invoke(this, $method_newServer_0, null, -5983199117887547642L);
      }
      // Older form: newCall opens operation 0, invoke sends it, and the result is read from the
      // call's input stream.
      java.rmi.server.RemoteCall call =
        ref.newCall((java.rmi.server.RemoteObject)this, operations, 0, interfaceHash);
      ref.invoke(call);
      try {
        return call.getInputStream().readObject();
      }
      catch (java.io.IOException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      catch (ClassNotFoundException e) {
        throw new java.rmi.UnmarshalException("error unmarshalling return", e);
      }
      finally {
        // Releases the call whether or not the result was read.
        ref.done(call);
      }
    }
    catch (RuntimeException e) {
      // Runtime and remote exceptions pass through unchanged. Any other checked exception is
      // wrapped, because newServer declares only RemoteException.
      throw e;
    }
    catch (RemoteException e) {
      throw e;
    }
    catch (Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

}

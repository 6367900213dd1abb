/*
 * RMI skeleton for RemoteDeviceServer: dispatch checks the incoming method or interface hash, then
 * runs its single operation, newServer, and writes the result to the call's result stream.
 */
package uk.co.calvanex.system.device.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.Remote;

public final class RemoteDeviceServer_Skel
  implements java.rmi.server.Skeleton {
  private static final java.rmi.server.Operation[] operations =
  { new java.rmi.server.Operation("java.lang.Object newServer()") };
  private static final long interfaceHash = 8251196271861914825L;

  public java.rmi.server.Operation[] getOperations() {
    try {
      return operations.clone();
    }
    catch (Throwable t) {
      throw exception(t);
    }
  }

  public void dispatch(Remote obj,
                       java.rmi.server.RemoteCall call,
                       int opnum, long hash)
    throws Exception {
    // A negative opnum means the caller named the method by hash alone; the one accepted hash maps
    // to operation 0.
    if (opnum < 0) {
      if (hash != -5983199117887547642L) {
        throw new java.rmi.UnmarshalException("invalid method hash");
      }
      opnum = 0;
    }
    else {
      if (hash != interfaceHash) {
        throw new java.rmi.server.SkeletonMismatchException(
            "interface hash mismatch");
      }

    }

  RemoteDeviceServer server = (RemoteDeviceServer)obj;
  switch (opnum) {
      case 0: // newServer()
          {
          // newServer takes no arguments, so the input stream is released before the call is made.
          call.releaseInputStream();
          Object result = server.newServer();
          try {
            ObjectOutput out = call.getResultStream(true);
          out.writeObject(result);
      }
          catch (IOException e) {
            throw new java.rmi.MarshalException("error marshalling return", e);
          }
          break;
        } default:
          throw new java.rmi.UnmarshalException("invalid method number");
      }

    }

  /**
   * Casting to the unchecked type parameter lets any Throwable escape without a throws clause of
   * its own.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable>RuntimeException exception(Throwable t)
    throws T {
    throw (T)t;
  }

}

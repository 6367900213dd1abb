/*
 * RMI skeleton for RemoteDeviceWrapperEx: dispatch validates the hash, reads the logical name and
 * device strings from the call, invokes openControlImpl and serializes the returned wrapper back
 * to the caller. Failures while reading arguments or writing the result become the matching RMI
 * unmarshal or marshal exceptions.
 */
package uk.co.calvanex.system.device.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.Remote;

public final class RemoteDeviceWrapperEx_Skel
  implements java.rmi.server.Skeleton {
  private static final java.rmi.server.Operation[] operations =
  { new java.rmi.server.Operation(
      "java.lang.Object openControlImpl(java.lang.String, java.lang.String)") };
  private static final long interfaceHash = -200103872184439743L;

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
    // Hash-only calls must carry the single method hash and are routed to operation 0, while
    // numbered calls must carry the interface hash.
    if (opnum < 0) {
      if (hash != 7380175808581581306L) {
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

  RemoteDeviceWrapperEx server = (RemoteDeviceWrapperEx)obj;
  switch (opnum) {
      case 0: // openControlImpl(String, String)
          {
          String logicalName;
          String device;
          try {
            ObjectInput in = call.getInputStream();
            // Arguments are read in declaration order: logical name first, then device.
            logicalName = (String) in.readObject();
            device = (String) in.readObject();
          }
          catch (IOException e) {
            throw new java.rmi.UnmarshalException(
                "error unmarshalling arguments", e);
          }
          catch (ClassNotFoundException e) {
            throw new java.rmi.UnmarshalException(
                "error unmarshalling arguments", e);
          }
          finally {
            // Released in finally so the input stream is freed whether or not reading the
            // arguments succeeded.
            call.releaseInputStream();
          }
          // Exceptions from openControlImpl, including JposException, propagate out of dispatch
          // rather than being wrapped here.
          Object result = server.openControlImpl(logicalName, device);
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
   * Rethrows any Throwable unchecked, so getOperations needs no throws clause.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable>RuntimeException exception(Throwable t)
    throws T {
    throw (T)t;
  }

}

/*
 * Server-side RMI dispatcher for one operation. dispatch checks the hash carried by the call, maps
 * it to an operation number, calls newServer on the target object and writes the result back.
 * getOperations reports the same one-entry operation table.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import uk.co.calvanex.system.base.server.BasicRmiServer;

public final class ServerFileSystemExServer_Skel implements Skeleton {

 public Operation[] getOperations() {
  return operations.clone();
 }

 public void dispatch(Remote obj,
   RemoteCall call,
   int opNum,
   long hash)  throws Exception {
  // A negative opNum means the client named the method by its hash, so only the one known method
  // hash is accepted, as operation 0. Otherwise the hash must equal the interface hash.
  if (opNum < 0) {
   if (hash != -5983199117887547642L)
    throw new UnmarshalException("invalid method hash");
   opNum = 0;
  }
  else if(hash != 8251196271861914825L)
   throw new SkeletonMismatchException("interface hash mismatch");

  // find object and cast to correct type
  BasicRmiServer server = (ServerFileSystemExServer) obj;
  switch (opNum) {
  /* public java.lang.Object newServer() */
  case 0:
   {
    // newServer takes no arguments, so nothing is read and the input stream is released before the
    // call runs.
    call.releaseInputStream();
    java.lang.Object rval = server.newServer();
    try {
     ObjectOutput out = call.getResultStream(true);
     out.writeObject(rval);
    }
    catch (IOException e) {
     throw new MarshalException("error marshalling return", e);
    }
   }
  break; //case 0

  default:
   throw new UnmarshalException("invalid method number");
  }
 }

 private static final Operation[] operations = {
  new Operation("java.lang.Object newServer()")
 };

 private static final long interfaceHash = 8251196271861914825L;
}

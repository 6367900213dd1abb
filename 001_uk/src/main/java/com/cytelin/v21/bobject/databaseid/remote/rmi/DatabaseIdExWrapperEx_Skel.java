/*
 * Server-side RMI skeleton for getDatabaseId on DatabaseIdExWrapperEx. It checks how the call
 * names its method, reads the helper and sequence name from the call, invokes the wrapper and
 * writes the reply back. Exceptions from getDatabaseId leave dispatch unchanged, for the RMI
 * runtime to return.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;

public final class DatabaseIdExWrapperEx_Skel implements java.rmi.server.Skeleton {

    /**
     * Operation 0, described by the full getDatabaseId signature.
     */
    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation(
                    "com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(" +
                            "uk.co.calvanex.system.base.server.RemoteSupportHelper, " +
                            "java.lang.String)"
            )
    };

    private static final long interfaceHash = 379149557515666233L;

    public java.rmi.server.Operation[] getOperations() {
        return operations.clone();
    }

    @SuppressWarnings("deprecation")
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash) throws Exception {
        // Hash-style calls are accepted only for the getDatabaseId method hash, then treated as
        // operation 0.
        if (opnum < 0) {
            if (hash == 4365076548619990270L) {
                opnum = 0;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // Numbered calls must carry the interface hash, or the skeleton is out of step with
            // the caller.
            if (hash != interfaceHash) {
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
            }
        }

        DatabaseIdExWrapperEx server = (DatabaseIdExWrapperEx) obj;
        switch (opnum) {

            case 0: { // getDatabaseId(RemoteSupportHelper, String)

                RemoteSupportHelper $param_RemoteSupportHelper_1;
                String $param_String_2;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Arguments are read in declaration order: the helper first, then the sequence
                    // name.
                    $param_RemoteSupportHelper_1 = (RemoteSupportHelper) in.readObject();
                    $param_String_2 = (String) in.readObject();
                } catch (java.io.IOException ex) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
                } catch (ClassNotFoundException ex) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
                } finally {
                    // Released in finally so the stream is freed even when unmarshalling fails.
                    call.releaseInputStream();
                }

                // Any exception here skips the result stream and propagates out of dispatch.
                IDatabaseIdEx.GetDatabaseIdReply $result = server.getDatabaseId(
                        $param_RemoteSupportHelper_1, $param_String_2); 
                try {
                    // true marks a normal return carrying the reply object.
                    java.io.ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                } catch (java.io.IOException ex) {
                    throw new java.rmi.MarshalException("error marshalling return", ex);
                }
            }
            break;

            default:
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}

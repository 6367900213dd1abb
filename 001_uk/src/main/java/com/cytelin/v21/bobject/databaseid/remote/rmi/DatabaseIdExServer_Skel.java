/*
 * Server-side RMI skeleton for the one newServer operation. It decodes both the hash-based and the
 * numbered call styles and writes the returned object back.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

public final class DatabaseIdExServer_Skel implements java.rmi.server.Skeleton {

    private static final java.rmi.server.Operation[] operations = {
            new java.rmi.server.Operation("java.lang.Object newServer()")
    };

    private static final long interfaceHash = 8251196271861914825L;

    public java.rmi.server.Operation[] getOperations() {
        return operations.clone();
    }

    @SuppressWarnings("deprecation")
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash) throws Exception {
        // A negative opnum means the call names its method by hash. Only the hash the stub sends
        // for newServer is accepted, and it is mapped to operation 0.
        if (opnum < 0) {
            if (hash == -5983199117887547642L) {
                opnum = 0;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            // Numbered calls must carry this interface's hash, the same value
            // DatabaseIdExServer_Stub holds.
            if (hash != interfaceHash) {
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
            }
        }

        DatabaseIdExServer server = (DatabaseIdExServer) obj;
        switch (opnum) {

            case 0: { // newServer()

                // newServer takes no arguments, so the input stream is released at once.
                call.releaseInputStream();
                Object $result = server.newServer();
                try {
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

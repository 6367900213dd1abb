/*
 * Receives incoming RMI calls for StatusUpdateListenerWrapperEx and dispatches the single
 * operation. It checks which method the caller means, deserializes the event argument, invokes
 * statusUpdateOccurred on the server object and opens an empty normal result.
 */
package uk.co.calvanex.system.jpos.services.rmi;

public final class StatusUpdateListenerWrapperEx_Skel implements java.rmi.server.Skeleton {

    private static final java.rmi.server.Operation[] operations = new java.rmi.server.Operation[]{new java.rmi.server.Operation("void statusUpdateOccurred(jpos.events.StatusUpdateEvent)")};

    private static final long interfaceHash = 5554775827925528794L;

    public java.rmi.server.Operation[] getOperations() {
        // Returns a copy so that callers cannot alter the shared static array.
        return operations.clone();
    }

    public void dispatch( java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash ) throws Exception {

        // A negative opnum means the caller names the method by its method hash: the one known
        // hash maps to operation 0, and any other hash is rejected. A non-negative opnum is an
        // index into operations and is accepted only when the caller's interface hash matches.
        if (opnum < 0) {
            if (hash == -5333972896940807972L) {
                opnum = 0;
            } else {
                throw new java.rmi.UnmarshalException("invalid method hash");
            }
        } else {
            if (hash != interfaceHash) {
                throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
            }
        }

        StatusUpdateListenerWrapperEx server = (StatusUpdateListenerWrapperEx)obj;
        switch( opnum ) {
            case 0:
            {
                jpos.events.StatusUpdateEvent e;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // The event is read by Java deserialization; I/O failures and class-loading
                    // failures are both reported as UnmarshalException.
                    e = (jpos.events.StatusUpdateEvent)in.readObject();
                } catch( java.io.IOException x ) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", x );
                } catch( java.lang.ClassNotFoundException x ) {
                    throw new java.rmi.UnmarshalException("error unmarshalling arguments", x );
                } finally {
                    // The input stream is released in finally, so it is freed whether or not
                    // reading succeeded and before the listener runs.
                    call.releaseInputStream();
                }
                // An exception from the listener is not caught here, so it propagates out of
                // dispatch.
                server.statusUpdateOccurred( e);
                try {
                    // Passing true opens a normal, non-exception result. Nothing is written to it,
                    // because the method returns void.
                    call.getResultStream(true);
                } catch( java.io.IOException x ) {
                     throw new java.rmi.MarshalException("error marshalling return", x );
                }
                break;
            }
            default:
                // Any opnum other than 0 is rejected.
                throw new java.rmi.UnmarshalException("invalid method number");
        }
    }
}

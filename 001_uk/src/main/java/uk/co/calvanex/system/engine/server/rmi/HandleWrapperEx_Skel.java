/*
 * Dispatches incoming RMI calls to the three fetch operations of a HandleWrapperEx. The RMI
 * runtime calls dispatch with either a negative operation number plus a per-method hash, or a
 * non-negative index into operations plus the interface hash. Both routes settle on an index from
 * 0 to 2 that selects fetchBlock, fetchClose or fetchNext. None of these take arguments, so the
 * input stream is released before the server method runs, and any result is written back as a
 * normal return.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

public final class HandleWrapperEx_Skel implements Skeleton {

    public HandleWrapperEx_Skel() {
    }

    /**
     * Order must match the table in HandleWrapperEx_Stub, since the indexed call path sends a
     * position in this array.
     */
    private static final Operation[] operations = {
        new Operation("java.util.Vector fetchBlock()"),
        new Operation("void fetchClose()"),
        new Operation("java.lang.Object fetchNext()")
    };
    private static final long interfaceHash = 2044265353667616074L;

    public Operation[] getOperations() {
        // Returns a copy so callers cannot change the shared table.
        return operations.clone();
    }

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
        // A negative opnum means the caller sent a per-method hash instead of an index; each known
        // hash maps to the same index as its entry in operations, and any other hash is rejected.
        if (opnum < 0) {
            if (hash == 8975800719858030578L) {
                opnum = 0;
            } else if (hash == 1626027730421720883L) {
                opnum = 1;
            } else if (hash == 1531945266164990631L) {
                opnum = 2;
            } else {
                throw new UnmarshalException("invalid method hash");
            }
        } else if (hash != 2044265353667616074L) {
            throw new SkeletonMismatchException("interface hash mismatch");
        }
        HandleWrapperEx server = (HandleWrapperEx) obj;
        switch (opnum) {
            case 0: {
                call.releaseInputStream();
                Vector result = server.fetchBlock();
                try {
                    // Passing true marks the reply as a normal return rather than a thrown
                    // exception.
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
            case 1: {
                call.releaseInputStream();
                server.fetchClose();
                try {
                    // fetchClose returns nothing, but the result stream is still opened so the
                    // client receives a normal-return reply.
                    ObjectOutput out = call.getResultStream(true);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
            case 2: {
                call.releaseInputStream();
                Object result = server.fetchNext();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            break;
            default:
                throw new UnmarshalException("invalid method number");
        }
    }
}

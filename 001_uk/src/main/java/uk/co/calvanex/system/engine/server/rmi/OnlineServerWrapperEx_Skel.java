/*
 * Dispatches incoming RMI calls to an OnlineServerWrapperEx. dispatch finds the operation from
 * either a per-method hash, sent with a negative opnum, or an index checked against the interface
 * hash. It then runs getName, which takes no arguments, or hostAuthorization, whose String and
 * Hashtable are read from the input stream in that order. Each result is written as a normal
 * return. Stream failures become MarshalException or UnmarshalException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;
import java.util.Hashtable;

public final class OnlineServerWrapperEx_Skel implements Skeleton {
    public OnlineServerWrapperEx_Skel() {}

    /**
     * Index order must match OnlineServerWrapperEx_Stub: 0 is getName, 1 is hostAuthorization.
     */
    private static final Operation[] operations =
    {
        new Operation("java.lang.String getName()"),
        new Operation("java.util.Hashtable hostAuthorization"
                              + "(java.lang.String, java.util.Hashtable)")
    };
    
    private static final long interfaceHash = 2783180611361315710L;
	
    public Operation[] getOperations() {
    	return operations.clone();
    }
	
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)              throws Exception {
        if (opnum < 0) {
            // Each known method hash maps to the same index that the indexed path would send.
            if (hash == 6317137956467216454L) {
                opnum = 0;
            }
            else if (hash == 73143041947553110L) {
                opnum = 1;
            }
            else {
                throw new UnmarshalException("invalid method hash");
           }
        }
        else {
            // On the indexed path the client's interface hash must match.
            if (hash != interfaceHash)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        OnlineServerWrapperEx server = (OnlineServerWrapperEx) obj;
        switch (opnum) {
                case 0: // getName()
	                // There are no arguments to read, so the input stream is released before the
	                // server call.
	                call.releaseInputStream();
	                String $result0 = server.getName();
	                try {
	                    ObjectOutput out = call.getResultStream(true);
	                    out.writeObject($result0);
	                } catch (IOException e) {
	                    throw new MarshalException("error marshalling return", e);
	                }
            	    break;
            	case 1: // hostAuthorization(String, Hashtable)
            	    String $param_String_1;
            	    Hashtable $param_Hashtable_2;
                    try {
                        ObjectInput in = call.getInputStream();
                        // Arguments are read in the order the stub writes them, the String first
                        // and then the Hashtable; reading them the other way round would fail the
                        // casts.
                        $param_String_1 = (String) in.readObject();
                        $param_Hashtable_2 = (Hashtable) in.readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("error unmarshalling arguments", e);
                    } catch (ClassNotFoundException e) {
                        throw new UnmarshalException("error unmarshalling arguments", e);
                    } finally {
                        // Released in every outcome, and before the server method runs.
                        call.releaseInputStream();
                    }
                    Hashtable $result1 = server.hostAuthorization($param_String_1, $param_Hashtable_2);
                    try {
                        ObjectOutput out = call.getResultStream(true);
                        out.writeObject($result1);
                    } catch (IOException e) {
                        throw new MarshalException("error marshalling return", e);
                    }
            	    break;
            	default:
            	    throw new UnmarshalException("invalid method number");
        }
    }
}

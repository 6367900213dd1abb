/*
 * Dispatches incoming RMI calls to the single newServer operation of an OnlineServerServer. A
 * negative opnum must carry the per-method hash, and a non-negative one the interface hash. Either
 * way newServer runs with no arguments, and its returned object is written back as a normal
 * return.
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

public final class OnlineServerServer_Skel implements Skeleton {
	
    public OnlineServerServer_Skel() {}

    private static final Operation[] operations =
    {
        new Operation("java.lang.Object newServer()")
    };

    private static final long interfaceHash = 8251196271861914825L;

    public Operation[] getOperations() {
        return operations.clone();
    }
	
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
    	if (opnum < 0) {
    	    // Only one per-method hash is known; it maps to index 0, and any other hash is
    	    // rejected.
    	    if (hash == -5983199117887547642L) {
    	    	opnum = 0;
    	    }
    	    else {
    	    	throw new UnmarshalException("invalid method hash");
    	    }
    	} else {
    	    // A different interface hash means client and server disagree on the remote interface.
    	    if (hash != interfaceHash)
    	    	throw new SkeletonMismatchException("interface hash mismatch");

    	}

    	OnlineServerServer server = (OnlineServerServer)obj;
    	switch (opnum) {
    	case 0:
    	    {
    	        // newServer
    	        call.releaseInputStream();
    		    Object $result = server.newServer();
	            try
    	        {
    		        ObjectOutput out = call.getResultStream(true);
    		        out.writeObject($result);
    		        // Returns right after writing, so case 0 never falls through to default.
    		        return;
    	        }
	            catch (IOException e)
	            {
    		        throw new MarshalException("error marshalling return", e);
	            }
    	    }
    	default:
    	    throw new UnmarshalException("invalid method number");
    	}
    }
}

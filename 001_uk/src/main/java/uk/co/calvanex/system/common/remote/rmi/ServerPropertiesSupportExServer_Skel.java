/*
 * Server-side RMI skeleton that dispatches calls for its one operation, newServer, to the target
 * object and writes the return value back. A call names its method either by hash, with a negative
 * opnum, or by number, checked against the interface hash.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.io.IOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

import uk.co.calvanex.system.base.server.BasicRmiServer;

public final class ServerPropertiesSupportExServer_Skel 
	implements Skeleton 
{
    private static final Operation[] operations = { 
	new Operation("java.lang.Object newServer()")
    };
    
    private static final long interfaceHash = 8251196271861914825L;
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) 
	throws Exception 
    {
	// A negative opnum means the client sent a method hash, not an index; only the one known hash
	// is accepted, and it maps to operation 0.
	if (opnum < 0) {
	    if (hash == -5983199117887547642L) {
		opnum = 0;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// make sure that the more specialized cast below is OK
	BasicRmiServer server = (ServerPropertiesSupportExServer) obj;
	switch (opnum) {
	case 0: 
	    {
		// The operation takes no arguments, so the input stream is released before the call runs.
		call.releaseInputStream();
		Object $result = server.newServer();
		try {
		    call.getResultStream(true).writeObject($result);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling return", ex);
		}
	    }
	    break;
	    
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }

    public Operation[] getOperations() 
    {
	// Returns a copy so callers cannot alter the shared static table.
	return operations.clone();
    }
}

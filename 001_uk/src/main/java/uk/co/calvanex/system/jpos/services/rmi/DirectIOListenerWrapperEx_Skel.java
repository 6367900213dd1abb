/*
 * Server-side dispatcher for DirectIOListenerWrapperEx. It reads the DirectIOEvent argument of an
 * incoming call, calls directIOOccurred on the target object and opens the result stream to
 * acknowledge a normal return. The method is identified either by opnum together with
 * interfaceHash, or by a method hash with a negative opnum.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class DirectIOListenerWrapperEx_Skel
		   implements Skeleton {
    
    private static final Operation[] operations = {
	new Operation("void directIOOccurred(jpos.events.DirectIOEvent)")
    };
    
    private static final long interfaceHash = -2914558509378064137L;
    
    public Operation[] getOperations() {
	// The copy keeps the shared static operations table from being modified by callers.
	return operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum signals hash-based naming. This constant equals the method hash the stub
	// passes to ref.invoke, and it selects operation 0.
	if (opnum < 0) {
	    if (hash == -5855382924612487293L) {
		opnum = 0;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // A non-negative opnum must come with the matching interface hash, otherwise stub and
	    // skeleton disagree on the interface.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	DirectIOListenerWrapperEx server = (DirectIOListenerWrapperEx) obj;
	switch (opnum) {
	case 0:
	    {
		jpos.events.DirectIOEvent $param_DirectIOEvent_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_DirectIOEvent_1 = (jpos.events.DirectIOEvent) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The stream is released in finally, so it is freed whether or not the argument was
		    // read.
		    call.releaseInputStream();
		}
		server.directIOOccurred($param_DirectIOEvent_1);
		try {
		    // Passing true marks a successful return; there is no value to write.
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
}

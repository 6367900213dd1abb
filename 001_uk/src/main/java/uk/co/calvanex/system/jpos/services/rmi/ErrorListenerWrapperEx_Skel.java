/*
 * Server-side dispatcher for ErrorListenerWrapperEx. It reads the ErrorEvent argument from an
 * incoming call, invokes errorOccurred on the target and then acknowledges a normal return. A call
 * identifies the method either by opnum checked against interfaceHash, or by method hash when
 * opnum is negative.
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

public final class ErrorListenerWrapperEx_Skel
		   implements Skeleton {
    
    private static final Operation[] operations = {
	new Operation("void errorOccurred(jpos.events.ErrorEvent)")
    };
    
    private static final long interfaceHash = 6584925852650899569L;
    
    public Operation[] getOperations() {
	// Returns a copy so that the shared static table cannot be changed by callers.
	return operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the method is named by hash. This constant equals the one the stub
	// passes to ref.invoke, and it maps to operation 0.
	if (opnum < 0) {
	    if (hash == -7749957884213723461L) {
		opnum = 0;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // With an explicit opnum, a differing interface hash means stub and skeleton disagree, so
	    // the call is rejected.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	ErrorListenerWrapperEx server = (ErrorListenerWrapperEx) obj;
	switch (opnum) {
	case 0:
	    {
		jpos.events.ErrorEvent $param_ErrorEvent_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_ErrorEvent_1 = (jpos.events.ErrorEvent) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The stream is released in finally, so it is freed even when unmarshalling fails.
		    call.releaseInputStream();
		}
		// Exceptions thrown by errorOccurred propagate out of dispatch unchanged.
		server.errorOccurred($param_ErrorEvent_1);
		try {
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

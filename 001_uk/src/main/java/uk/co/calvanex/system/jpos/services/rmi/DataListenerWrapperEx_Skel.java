/*
 * Server-side dispatcher for DataListenerWrapperEx. It reads the DataEvent argument from an
 * incoming call, invokes dataOccurred on the target and then acknowledges a normal return. A call
 * names its method in one of two ways: by operation number checked against interfaceHash, or by a
 * method hash alone.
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

public final class DataListenerWrapperEx_Skel
		   implements Skeleton {
    
    private static final Operation[] operations = {
	new Operation("void dataOccurred(jpos.events.DataEvent)")
    };
    
    private static final long interfaceHash = 2749642126683387961L;
    
    public Operation[] getOperations() {
	// Returns a copy so that callers cannot alter the shared static table.
	return operations.clone();
    }
    
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller named the method by hash. This constant is the one the
	// stub passes to ref.invoke, and it maps to operation 0.
	if (opnum < 0) {
	    if (hash == 3954100393506059488L) {
		opnum = 0;
	    } else {
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	DataListenerWrapperEx server = (DataListenerWrapperEx) obj;
	switch (opnum) {
	case 0:
	    {
		jpos.events.DataEvent $param_DataEvent_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_DataEvent_1 = (jpos.events.DataEvent) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The stream is released in finally, so it is freed even when reading the argument
		    // fails.
		    call.releaseInputStream();
		}
		// Exceptions from dataOccurred, including NoSuchObjectException after unreferencing,
		// propagate out of dispatch.
		server.dataOccurred($param_DataEvent_1);
		try {
		    // Passing true marks a normal return; nothing is written because the method is void.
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

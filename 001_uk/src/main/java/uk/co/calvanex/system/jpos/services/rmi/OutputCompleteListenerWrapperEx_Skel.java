/*
 * Dispatches incoming RMI calls to OutputCompleteListenerWrapperEx using the stream-based
 * protocol. It checks the caller's hash, reads the single OutputCompleteEvent argument, invokes
 * outputCompleteOccurred on the target, and opens an empty normal-result stream, because the
 * method returns void.
 */
package uk.co.calvanex.system.jpos.services.rmi;

public final class OutputCompleteListenerWrapperEx_Skel implements java.rmi.server.Skeleton {
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void outputCompleteOccurred(jpos.events.OutputCompleteEvent)")
    };
    
    private static final long interfaceHash = 8756033855336248196L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a clone so callers cannot alter the shared static array.
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote remote, java.rmi.server.RemoteCall call, int op, long hash)
	throws java.lang.Exception
    {
	// A negative op means the call names its method by hash, as the stub's invoke path does. That
	// hash must equal the one the stub sends for outputCompleteOccurred, and op is then mapped to
	// 0.
	if (op < 0) {
	    if (hash != -3604757110644431161L) {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	    
	    op = 0;
	} else {
	    // Otherwise op indexes operations, and a mismatched interface hash means the stub and
	    // skeleton disagree about the interface.
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}
	
	uk.co.calvanex.system.jpos.services.rmi.OutputCompleteListenerWrapperEx server = 
	    (uk.co.calvanex.system.jpos.services.rmi.OutputCompleteListenerWrapperEx)remote;
	switch (op) {
	case 0:
	    {
		jpos.events.OutputCompleteEvent $param_OutputCompleteEvent_1;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $param_OutputCompleteEvent_1 = 
			(jpos.events.OutputCompleteEvent) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // The input stream is released in finally, so it is freed even when unmarshalling
		    // fails.
		    call.releaseInputStream();
		}
		server.outputCompleteOccurred($param_OutputCompleteEvent_1);
		try {
		    // true marks a normal return; nothing is written after it because the method is void.
		    call.getResultStream(true);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
	    }
	    break;
	    
	default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}

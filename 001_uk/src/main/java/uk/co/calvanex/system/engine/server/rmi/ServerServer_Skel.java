/*
 * Server-side dispatcher for the single remote method newServer. dispatch validates either the
 * method hash or the interface hash, calls ServerServer.newServer on the exported object and
 * writes its result to the call's result stream.
 */
package uk.co.calvanex.system.engine.server.rmi;

public final class ServerServer_Skel
	implements java.rmi.server.Skeleton
{
    private final static java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("java.lang.Object newServer()")
    };
    
    private final static long interfaceHash = 8251196271861914825L;

    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }

    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller named the method by hash; the only hash accepted is the
	// one the stub sends for newServer, and it maps to operation 0. Otherwise interfaceHash must
	// equal the stub's value.
	if (opnum < 0) {
	    if (hash == -5983199117887547642L) {
		opnum = 0;
	    } else {
		throw new java.rmi.UnmarshalException("invalid method hash");
	    }
	} else {
	    if (hash != interfaceHash)
		throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	}

	ServerServer server = (ServerServer) obj;
	switch (opnum) {
	 case 0:
	    {
		// newServer takes no arguments, so the input stream is released before the call.
		call.releaseInputStream();
		Object $result = server.newServer();
		try {
		    // Passing true requests the stream for a normal return, as opposed to an exceptional
		    // one.
		    java.io.ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling return", e);
		}
		break;
	    }

	 default:
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}

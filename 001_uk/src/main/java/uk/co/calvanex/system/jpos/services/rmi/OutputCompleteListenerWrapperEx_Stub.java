/*
 * Client-side proxy for IOutputCompleteListenerEx. outputCompleteOccurred sends the event through
 * the RemoteRef to the exported object. It uses the reflective invoke form when the runtime offers
 * it and otherwise falls back to the stream protocol, which sends an operation number plus
 * interfaceHash and writes the argument itself.
 */
package uk.co.calvanex.system.jpos.services.rmi;

public final class OutputCompleteListenerWrapperEx_Stub extends java.rmi.server.RemoteStub implements uk.co.calvanex.system.jpos.services.rmi.IOutputCompleteListenerEx, java.rmi.Remote {
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void outputCompleteOccurred(jpos.events.OutputCompleteEvent)")
    };
    
    private static final long interfaceHash = 8756033855336248196L;
    
    private static final long serialVersionUID = 2;
    
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_outputCompleteOccurred_0;
    
    static {
	// Probes once, at class load, whether RemoteRef offers invoke(Remote, Method, Object[], long).
	// If it does, the Method for outputCompleteOccurred is looked up for that path.
	try {
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {
		java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class
	    });
	    useNewInvoke = true;
	    $method_outputCompleteOccurred_0 = uk.co.calvanex.system.jpos.services.rmi.IOutputCompleteListenerEx.class.getMethod("outputCompleteOccurred", new java.lang.Class[] {
		jpos.events.OutputCompleteEvent.class
	    });
	} catch (java.lang.NoSuchMethodException e) {
	    // Without that method, the stream path is used, and it needs no Method object.
	    useNewInvoke = false;
	}
    }
    
    public OutputCompleteListenerWrapperEx_Stub() {
	super();
    }
    
    public OutputCompleteListenerWrapperEx_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    public void outputCompleteOccurred(jpos.events.OutputCompleteEvent $param_OutputCompleteEvent_1) throws java.rmi.RemoteException{
	try {
	    if (useNewInvoke) {
		// The long is the per-method hash that the skeleton's negative-op branch checks.
		ref.invoke(this, $method_outputCompleteOccurred_0, new java.lang.Object[] {$param_OutputCompleteEvent_1}, -3604757110644431161L);
	    } else {
		// Operation 0 is outputCompleteOccurred, and interfaceHash must match the skeleton's value
		// or dispatch rejects the call.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeObject($param_OutputCompleteEvent_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		// done releases the call once invoke has returned.
		ref.done(call);
	    }
	} catch (java.lang.RuntimeException e) {
	    // RuntimeException and RemoteException pass through unchanged. Any other checked exception
	    // is not declared by the interface, so it is wrapped in UnexpectedException.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}

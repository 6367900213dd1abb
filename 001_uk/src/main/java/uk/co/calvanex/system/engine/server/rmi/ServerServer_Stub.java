/*
 * Client-side proxy for the factory's newServer method. A static probe chooses between the
 * hash-based RemoteRef.invoke and the older newCall, invoke and done sequence, and newServer
 * returns the unmarshalled result either way.
 */
package uk.co.calvanex.system.engine.server.rmi;

public final class ServerServer_Stub
    extends java.rmi.server.RemoteStub
    implements uk.co.calvanex.system.base.server.IRmiServerFactory, java.rmi.Remote
{
    private final static java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("java.lang.Object newServer()")
    };
    
    private final static long interfaceHash = 8251196271861914825L;

    private static final long serialVersionUID = 2;
    
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_newServer_0;

    static {
	// useNewInvoke becomes true only when RemoteRef has the four-argument invoke; in that case the
	// newServer Method is looked up once and shared by all calls.
	try {
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    useNewInvoke = true;
	    $method_newServer_0 = uk.co.calvanex.system.base.server.IRmiServerFactory.class.getMethod("newServer", new java.lang.Class[] {});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }

    public ServerServer_Stub() {
	super();
    }

    public ServerServer_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    public Object newServer()
	throws java.rmi.RemoteException
    {
	try {
	    if (useNewInvoke) {
		// Sends null as the argument array and the same method hash that the skeleton maps to
		// operation 0.
		Object $result = ref.invoke(this, $method_newServer_0, null, -5983199117887547642L);
		return $result;
	    } else {
		// Operation index 0 and interfaceHash must match the skeleton's operation table and hash,
		// or dispatch rejects the call.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		ref.invoke(call);
		Object $result;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $result = in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    // done runs even when reading the result fails, so the call is always released.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (java.lang.RuntimeException e) {
	    // RuntimeException and RemoteException pass through unchanged; any other checked exception
	    // is wrapped in UnexpectedException because newServer declares only RemoteException.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}

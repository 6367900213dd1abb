/*
 * Client-side proxy for a remote ErrorListenerWrapperEx: errorOccurred serialises the ErrorEvent
 * and sends it through the RemoteRef. The static initialiser picks one of two calling protocols.
 * One is a reflective invoke carrying the method hash. The other is the newCall, invoke, done
 * sequence using operation 0 and interfaceHash; both match what the skeleton checks.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;

public final class ErrorListenerWrapperEx_Stub
		   extends RemoteStub
		implements IErrorListenerEx, Remote {
    private static final Operation[] operations = {
	new Operation("void errorOccurred(jpos.events.ErrorEvent)")
    };
    
    private static final long interfaceHash = 6584925852650899569L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * True only if the four-argument RemoteRef.invoke and IErrorListenerEx.errorOccurred both
     * resolve; either lookup failing sets it back to false.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_errorOccurred_0;
    static {
	try {
	    Class<?> cl = Class.forName("java.rmi.server.RemoteRef");
	    cl.getMethod("invoke", new Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    useNewInvoke = true;
	    $method_errorOccurred_0 = Class.forName("uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx").getMethod("errorOccurred", new Class[] {jpos.events.ErrorEvent.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	} catch (java.lang.ClassNotFoundException e) {
	    useNewInvoke = false;
	}
    }
    
    public ErrorListenerWrapperEx_Stub() {
	super();
    }
    
    public ErrorListenerWrapperEx_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    public void errorOccurred(jpos.events.ErrorEvent e)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_errorOccurred_0, new Object[] {e}, -7749957884213723461L);
	    } else {
		// Index 0 is the sole entry in operations, which the skeleton maps to errorOccurred.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(e);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		// done lets the reference clean up or reuse the connection; an exception from invoke skips
		// it.
		ref.done(call);
	    }
	} catch (RuntimeException ex) {
	    throw ex;
	} catch (RemoteException ex) {
	    throw ex;
	} catch (Exception ex) {
	    throw new UnexpectedException("undeclared checked exception", ex);
	}
    }
}

/*
 * Client-side proxy for a remote DirectIOListenerWrapperEx: directIOOccurred serialises the
 * DirectIOEvent and sends it via the RemoteRef. The static initialiser decides which protocol is
 * used. One is a reflective invoke carrying the method hash. The other is the newCall, invoke,
 * done sequence carrying operation 0 and interfaceHash, which are the two forms the skeleton
 * accepts.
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

public final class DirectIOListenerWrapperEx_Stub
		   extends RemoteStub
		implements IDirectIOListenerEx, Remote {
    private static final Operation[] operations = {
	new Operation("void directIOOccurred(jpos.events.DirectIOEvent)")
    };
    
    private static final long interfaceHash = -2914558509378064137L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * Ends true only if both the four-argument RemoteRef.invoke and
     * IDirectIOListenerEx.directIOOccurred are found; a failed lookup resets it to false.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_directIOOccurred_0;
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
	    $method_directIOOccurred_0 = Class.forName("uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx").getMethod("directIOOccurred", new Class[] {jpos.events.DirectIOEvent.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	} catch (java.lang.ClassNotFoundException e) {
	    useNewInvoke = false;
	}
    }
    
    public DirectIOListenerWrapperEx_Stub() {
	super();
    }
    
    public DirectIOListenerWrapperEx_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    public void directIOOccurred(jpos.events.DirectIOEvent e)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_directIOOccurred_0, new Object[] {e}, -5855382924612487293L);
	    } else {
		// Index 0 selects the only operation, which the skeleton maps to directIOOccurred.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(e);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		// done releases or reuses the connection after a successful invoke and is skipped when
		// invoke throws.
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

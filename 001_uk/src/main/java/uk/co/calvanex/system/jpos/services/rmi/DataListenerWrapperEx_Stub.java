/*
 * Client-side proxy for a remote DataListenerWrapperEx: dataOccurred serialises the DataEvent and
 * sends it through the RemoteRef. A static check chooses between two protocols. One is a
 * reflective invoke that names the method by hash. The other is the newCall, invoke, done
 * sequence, which names the method by operation index plus interfaceHash. Both identifiers match
 * those the skeleton accepts.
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

public final class DataListenerWrapperEx_Stub
		   extends RemoteStub
		implements IDataListenerEx, Remote {
    private static final Operation[] operations = {
	new Operation("void dataOccurred(jpos.events.DataEvent)")
    };
    
    private static final long interfaceHash = 2749642126683387961L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * True only when RemoteRef has the four-argument invoke and the IDataListenerEx method is
     * found; if either lookup fails, the flag ends false and the older protocol is used.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_dataOccurred_0;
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
	    $method_dataOccurred_0 = Class.forName("uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx").getMethod("dataOccurred", new Class[] {jpos.events.DataEvent.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	} catch (java.lang.ClassNotFoundException e) {
	    useNewInvoke = false;
	}
    }
    
    public DataListenerWrapperEx_Stub() {
	super();
    }
    
    public DataListenerWrapperEx_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    public void dataOccurred(jpos.events.DataEvent e)
	throws RemoteException
    {
	try {
	    if (useNewInvoke) {
		ref.invoke(this, $method_dataOccurred_0, new Object[] {e}, 3954100393506059488L);
	    } else {
		// Index 0 is the single entry in operations, which the skeleton dispatches to
		// dataOccurred.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(e);
		} catch (IOException ex) {
		    throw new MarshalException("error marshalling arguments", ex);
		}
		ref.invoke(call);
		// done lets the reference clean up or reuse the connection; it is not reached if invoke
		// throws.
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

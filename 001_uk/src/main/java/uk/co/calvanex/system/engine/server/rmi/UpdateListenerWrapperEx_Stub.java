/*
 * Client-side proxy for IUpdateListenerEx that forwards each of its three methods through the
 * RemoteRef held as ref. A static initializer checks whether RemoteRef offers the invoke form
 * taking a Method and a method hash. When it does, each call passes its Method object and hash.
 * Otherwise each call uses newCall, invoke and done, naming the operation by index together with
 * the interface hash. RuntimeException, RemoteException and VException reach the caller unchanged,
 * and any other checked exception is wrapped in UnexpectedException.
 */
package uk.co.calvanex.system.engine.server.rmi;

public final class UpdateListenerWrapperEx_Stub
    extends java.rmi.server.RemoteStub
    implements IUpdateListenerEx, java.rmi.Remote
{
    private static final long serialVersionUID = 2L;
    
    private static java.lang.reflect.Method $method_getHostName_0;
    private static java.lang.reflect.Method $method_sendMail_1;
    private static java.lang.reflect.Method $method_updateAvailable_2;
    
    static {
	try {
	    // Only checks that this invoke overload exists. If it does not, NoSuchMethodException
	    // takes the catch branch and the Method fields stay null, which is harmless because only
	    // the new path reads them.
	    java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    // Set before the interface lookups below. If any of them fails, the catch resets the flag
	    // to false, so the new path runs only when all three Method fields are filled.
	    useNewInvoke = true;
	    $method_getHostName_0 = IUpdateListenerEx.class.getMethod("getHostName", new java.lang.Class[] {});
	    $method_sendMail_1 = IUpdateListenerEx.class.getMethod("sendMail", new java.lang.Class[] {uk.co.calvanex.system.iface.IInput.class});
	    $method_updateAvailable_2 = IUpdateListenerEx.class.getMethod("updateAvailable", new java.lang.Class[] {uk.co.calvanex.system.event.UpdateEvent.class});
	} catch (java.lang.NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    /**
     * The field is declared after the static block but has no initializer of its own, so the value
     * the block assigns is kept.
     */
    private static boolean useNewInvoke;
    
    // constructors
    public UpdateListenerWrapperEx_Stub() {
	super();
    }
    
    /**
     * The given reference becomes ref, which every method below uses to reach the remote object.
     */
    public UpdateListenerWrapperEx_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // methods
    public java.lang.String getHostName() throws java.rmi.RemoteException, uk.co.calvanex.system.error.VException {
	try {
	    if (useNewInvoke) {
		// No parameters, so the argument array is null.
		Object $result = ref.invoke(this, $method_getHostName_0, null, -8858142821358724604L);
		return ((java.lang.String) $result);
	    } else {
		// Index 0 and the interface hash must agree with the skeleton's table and its hash check.
		java.rmi.server.RemoteCall call = ref.newCall(
					(java.rmi.server.RemoteObject) this,
					operations, 0, -722660141654789618L);
		    ref.invoke(call);
		    java.lang.String $result;
		    try {
			java.io.ObjectInput in = call.getInputStream();
			$result = (java.lang.String) in.readObject();
		    } catch (java.io.IOException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		    } catch (java.lang.ClassNotFoundException e) {
			throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		    } finally {
			// done runs in finally, so the call is released even when reading the result fails.
			ref.done(call);
		    }
		    return $result;
		}
	    } catch (java.lang.RuntimeException e) {
		throw e;
	    } catch (java.rmi.RemoteException e) {
		throw e;
	    } catch (uk.co.calvanex.system.error.VException e) {
		throw e;
	    } catch (java.lang.Exception e) {
		// Any checked exception outside the declared ones is wrapped, since the interface cannot
		// throw it directly.
		throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	    }
	}
	
	public void sendMail(uk.co.calvanex.system.iface.IInput $param_IInput_1) throws java.rmi.RemoteException, uk.co.calvanex.system.error.VException {try {
		if (useNewInvoke) {
		    // The return value is ignored because sendMail is void.
		    Object $result = ref.invoke(this, $method_sendMail_1, new java.lang.Object[] {$param_IInput_1}, -1654295002230523581L);
		} else {
		java.rmi.server.RemoteCall call = ref.newCall(
					(java.rmi.server.RemoteObject) this,
					operations, 1, -722660141654789618L);
		    try {
			java.io.ObjectOutput out = call.getOutputStream();
			out.writeObject($param_IInput_1);
		    } catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	    } catch (java.lang.RuntimeException e) {
		throw e;
	    } catch (java.rmi.RemoteException e) {
		throw e;
	    } catch (uk.co.calvanex.system.error.VException e) {
		throw e;
	    } catch (java.lang.Exception e) {
		throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	    }
	}
	
	public void updateAvailable(uk.co.calvanex.system.event.UpdateEvent $param_UpdateEvent_1) throws java.rmi.RemoteException, uk.co.calvanex.system.error.VException {try {
		if (useNewInvoke) {
		    // Same pattern as sendMail, using index 2 on the older path.
		    Object $result = ref.invoke(this, $method_updateAvailable_2, new java.lang.Object[] {$param_UpdateEvent_1}, 878972113806872240L);
		} else {
		java.rmi.server.RemoteCall call = ref.newCall(
					(java.rmi.server.RemoteObject) this,
					operations, 2, -722660141654789618L);
		    try {
			java.io.ObjectOutput out = call.getOutputStream();
			out.writeObject($param_UpdateEvent_1);
		    } catch (java.io.IOException e) {
			throw new java.rmi.MarshalException("error marshalling arguments", e);
		    }
		    ref.invoke(call);
		    ref.done(call);
		}
	    } catch (java.lang.RuntimeException e) {
		throw e;
	    } catch (java.rmi.RemoteException e) {
		throw e;
	    } catch (uk.co.calvanex.system.error.VException e) {
		throw e;
	    } catch (java.lang.Exception e) {
		throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	    }
	}
	
	/**
	 * The same order as the skeleton's table, because the older path sends only the index.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("java.lang.String getHostName()"),
		new java.rmi.server.Operation("void sendMail(uk.co.calvanex.system.iface.IInput)"),
		new java.rmi.server.Operation("void updateAvailable(uk.co.calvanex.system.event.UpdateEvent)")
	    };
	    
	    private static final long interfaceHash = -722660141654789618L;
}

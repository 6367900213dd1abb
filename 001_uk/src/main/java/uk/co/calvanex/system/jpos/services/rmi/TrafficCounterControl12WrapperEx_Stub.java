/*
 * Client-side RMI proxy for a remote traffic counter device: every ITrafficCounterControl12Ex call
 * is forwarded over the remote reference inherited from RemoteStub, and the result or exception
 * comes back to the caller. A static initializer decides once, for all instances, between two wire
 * protocols, recording the choice in useNewInvoke and caching reflective Method handles for the
 * newer one. Under the newer protocol each method boxes its arguments into an Object[] and passes
 * the cached Method plus a per-method hash to RemoteRef.invoke. Under the older protocol it opens
 * a RemoteCall by index into the operations table, writes the arguments, invokes, reads any
 * result, and calls done to finish the call.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * RMI stub for TrafficCounterControl12WrapperEx.
 *
 * Method type information is obtained from the ITrafficCounterControl12Ex interface.
 *
 * @see TrafficCounterControl12WrapperEx
 */
public final class TrafficCounterControl12WrapperEx_Stub
    extends RemoteStub
    implements ITrafficCounterControl12Ex, Remote
    {
    /**
     * Operation signatures for the older call protocol; the index each method passes to newCall is
     * its position here, so entries must not be reordered or inserted without matching the server
     * side, e.g. index 6 is "int getCount(int)" and index 21, the last of the 22, is "void
     * setFreezeEvents(boolean)".
     */
    private static final Operation[] operations = {
	new Operation("void checkHealth(int)"),
	new Operation("void claim(int)"),
	new Operation("void close()"),
	new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
	new Operation("java.lang.String getCheckHealthText()"),
	new Operation("boolean getClaimed()"),
	new Operation("int getCount(int)"),
	new Operation("java.lang.String getDeviceControlDescription()"),
	new Operation("int getDeviceControlVersion()"),
	new Operation("boolean getDeviceEnabled()"),
	new Operation("java.lang.String getDeviceServiceDescription()"),
	new Operation("int getDeviceServiceVersion()"),
	new Operation("int getDoors()"),
	new Operation("boolean getFreezeEvents()"),
	new Operation("java.lang.String getPhysicalDeviceDescription()"),
	new Operation("java.lang.String getPhysicalDeviceName()"),
	new Operation("int getState()"),
	new Operation("void open(java.lang.String)"),
	new Operation("void release()"),
	new Operation("void resetAll()"),
	new Operation("void setDeviceEnabled(boolean)"),
	new Operation("void setFreezeEvents(boolean)")
    };
    
    /**
     * Sent with every older-protocol call so the server can reject a stub whose operation table
     * does not match its own; unused on the newer path, which identifies methods by per-call
     * hashes instead.
     */
    private static final long interfaceHash = -5483813804920209139L;

    /**
     * Fixed so that serialized copies of this stub, which is what remote clients receive, stay
     * readable across builds of the class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only by the static initializer and read by every remote method to pick the protocol;
     * false means the Method fields below are not relied on.
     */
    private static boolean useNewInvoke;
    /**
     * The cached handles are looked up from the interface, not this class, because the newer
     * invoke identifies a method by its interface declaration; they are read only when
     * useNewInvoke is true.
     */
    private static java.lang.reflect.Method checkHealthMethod;
    private static java.lang.reflect.Method claimMethod;
    private static java.lang.reflect.Method closeMethod;
    private static java.lang.reflect.Method directIOMethod;
    private static java.lang.reflect.Method getCheckHealthTextMethod;
    private static java.lang.reflect.Method getClaimedMethod;
    private static java.lang.reflect.Method getCountMethod;
    private static java.lang.reflect.Method getDeviceControlDescriptionMethod;
    private static java.lang.reflect.Method getDeviceControlVersionMethod;
    private static java.lang.reflect.Method getDeviceEnabledMethod;
    private static java.lang.reflect.Method getDeviceServiceDescriptionMethod;
    private static java.lang.reflect.Method getDeviceServiceVersionMethod;
    private static java.lang.reflect.Method getDoorsMethod;
    private static java.lang.reflect.Method getFreezeEventsMethod;
    private static java.lang.reflect.Method getPhysicalDeviceDescriptionMethod;
    private static java.lang.reflect.Method getPhysicalDeviceNameMethod;
    private static java.lang.reflect.Method getStateMethod;
    private static java.lang.reflect.Method openMethod;
    private static java.lang.reflect.Method releaseMethod;
    private static java.lang.reflect.Method resetAllMethod;
    private static java.lang.reflect.Method setDeviceEnabledMethod;
    private static java.lang.reflect.Method setFreezeEventsMethod;

    // Use the reflective invoke form when RemoteRef supports it, otherwise fall back to the operation-number protocol.
    static {
	try {
	    // Probe for RemoteRef.invoke(Remote, Method, Object[], long); if the runtime lacks it,
	    // getMethod throws NoSuchMethodException and control jumps straight to the catch, skipping
	    // all the lookups below.
	    java.rmi.server.RemoteRef.class.getMethod("invoke",new Class[] {
		java.rmi.Remote.class,
		java.lang.reflect.Method.class,
		java.lang.Object[].class,
		long.class
	    });
	    // Set before the interface lookups, so a NoSuchMethodException from any one of them still
	    // lands in the catch and turns the flag back to false, leaving every method on the older
	    // protocol.
	    useNewInvoke = true;
	    // Parameter types must match the interface declaration exactly; Integer.TYPE is the
	    // primitive int class, so a wrapper Integer here would not find checkHealth(int).
	    checkHealthMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("checkHealth", new Class[] {
		Integer.TYPE
	    });
	    claimMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("claim", new Class[] {
		Integer.TYPE
	    });
	    closeMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("close", new Class[] {});
	    // directIO is looked up with int[].class and Object.class in declaration order; a
	    // different order or element type would fail the lookup and fall back to the older
	    // protocol.
	    directIOMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("directIO", new Class[] {
		Integer.TYPE,
		int[].class,
		java.lang.Object.class
	    });
	    getCheckHealthTextMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getCheckHealthText", new Class[] {});
	    getClaimedMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getClaimed", new Class[] {});
	    getCountMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getCount", new Class[] {
		Integer.TYPE
	    });
	    getDeviceControlDescriptionMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getDeviceControlDescription", new Class[] {});
	    getDeviceControlVersionMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getDeviceControlVersion", new Class[] {});
	    getDeviceEnabledMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getDeviceEnabled", new Class[] {});
	    getDeviceServiceDescriptionMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getDeviceServiceDescription", new Class[] {});
	    getDeviceServiceVersionMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getDeviceServiceVersion", new Class[] {});
	    getDoorsMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getDoors", new Class[] {});
	    getFreezeEventsMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getFreezeEvents", new Class[] {});
	    getPhysicalDeviceDescriptionMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getPhysicalDeviceDescription", new Class[] {});
	    getPhysicalDeviceNameMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getPhysicalDeviceName", new Class[] {});
	    getStateMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("getState", new Class[] {});
	    openMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("open", new Class[] {
		java.lang.String.class
	    });
	    releaseMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("release", new Class[] {});
	    resetAllMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("resetAll", new Class[] {});
	    // Boolean.TYPE selects the primitive boolean parameter, matching setDeviceEnabled(boolean)
	    // in the interface.
	    setDeviceEnabledMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("setDeviceEnabled", new Class[] {
		Boolean.TYPE
	    });
	    setFreezeEventsMethod = uk.co.calvanex.system.jpos.services.rmi.ITrafficCounterControl12Ex.class.getMethod("setFreezeEvents", new Class[] {
		Boolean.TYPE
	    });
	} catch (NoSuchMethodException e) {
	    // Any missing method, either the new invoke form or an interface method, leaves every call
	    // on the operation-number protocol.
	    useNewInvoke = false;
	}
    }

    /** Creates a new client stub */
    public TrafficCounterControl12WrapperEx_Stub() {
	// Builds a stub with no remote reference bound; the ref field must be set before any call
	// here, since each method dereferences it.
	super();
    }

    /** Creates a client stub bound to the given remote reference. */
    public TrafficCounterControl12WrapperEx_Stub(RemoteRef ref) {
	// The normal way a usable stub is made: all calls go through the given ref.
	super(ref);
    }

    /** Remotely invokes CheckHealth with the given test level. */
    public void checkHealth(int value)
	throws
	    RemoteException,
	    JposException
	{
	try {
	    // Both branches send the same call; only the encoding differs, and the flag is fixed for
	    // the life of the class.
	    if (useNewInvoke) {
		// The reflective invoke takes objects only, so the int is boxed; the server unboxes it
		// back to int for the matching Method.
		Object params[] = new Object[] {
		    new Integer(value)
		};

		// The long is the method hash the server uses to find the target method; each method in
		// this class passes its own constant, and it must match the server's value for this
		// signature.
		ref.invoke(this,checkHealthMethod,params,5310000997066366062L);
	    } else {
		// Index 0 selects "void checkHealth(int)" in operations; interfaceHash goes along so the
		// server can check the table matches.
		RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // Arguments are written as primitives in declaration order; the server reads them back
		    // in the same order, so the write order is part of the protocol.
		    out.writeInt(value);
		} catch (java.io.IOException e) {
		    // A failure while writing arguments is reported as MarshalException, a
		    // RemoteException, so the caller sees it as a transport problem and not a device
		    // error.
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		// invoke sends the call and waits; a JposException raised on the server is rethrown here,
		// so done below is reached only on success.
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    // Runtime, remote and JposException are passed through unchanged; the Exception catch must
	    // stay last, or these would be wrapped as well.
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    // Anything else is a checked exception the interface does not declare, which the
	    // reflective invoke's throws Exception can surface; wrapping it in UnexpectedException
	    // keeps the declared throws clause honest.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Remotely claims the device, waiting up to the given timeout. */
    public void claim(int timeout)
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object params[] = new Object[] {
		    new Integer(timeout)
		};

		// Same pattern as checkHealth with a different method hash; the timeout is passed through
		// as is, with no range check on this side.
		ref.invoke(this,claimMethod,params,-7967699946375992880L);
	    } else {
		// Index 1 is "void claim(int)".
		RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt(timeout);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Remotely closes the device. */
    public void close()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		// close takes no arguments, so null is passed instead of an empty array.
		ref.invoke(this,closeMethod,null,-4742752445160157748L);
	    } else {
		// Index 2; with no arguments there is nothing to marshal before invoking.
		RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /**
     * Remotely invokes DirectIO with the given command, data and object, and returns data and
     * object as the server left them.
     */
    public Object[] directIO(int command,int data[],Object object)
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		// Both array and object are passed as references inside params; only command needs boxing.
		Object params[] = new Object[] {
		    new Integer(command),
		    data,
		    object
		};

		// The server's return value arrives as Object and is cast to Object[]; a value of another
		// type would raise ClassCastException, which the RuntimeException catch passes through.
		Object _result = ref.invoke(this,directIOMethod,params,6372435647882460713L);
		return (Object[]) _result;
	    } else {
		// Index 3 selects the directIO signature, whose return type is Object[].
		RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt(command);
		    // The int array and the object are written with writeObject, so either may be null and
		    // their contents must be serializable for marshalling to succeed.
		    out.writeObject(data);
		    out.writeObject(object);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		ref.invoke(call);
		Object[] $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // readObject can fail on a class the client cannot load, hence the separate
		    // ClassNotFoundException catch below.
		    $ret = (Object[]) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    // done runs in finally so the call is finished even when reading the result fails.
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the CheckHealthText property from the remote device. */
    public String getCheckHealthText()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		// A null String from the server is returned as null; the cast does not reject it.
		Object _result = ref.invoke(this,getCheckHealthTextMethod,null,-1008507534864314892L);
		return (java.lang.String) _result;
	    } else {
		// Index 4; the result is a serialized String read after invoke returns.
		RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
		ref.invoke(call);
		java.lang.String $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the Claimed property from the remote device. */
    public boolean getClaimed()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getClaimedMethod,null,3830579513443942783L);
		// The boxed Boolean is unwrapped to the primitive the interface declares.
		return ((java.lang.Boolean) _result).booleanValue();
	    } else {
		// Index 5; the result is read below as a primitive boolean.
		RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
		ref.invoke(call);
		boolean $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // readBoolean reads no object, so unlike the String getters no ClassNotFoundException
		    // can arise and only IOException is caught.
		    $ret = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the count for the given parameter from the remote device. */
    public int getCount(int param)
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object params[] = new Object[] {
		    new Integer(param)
		};
		// The parameter selects which count the server returns; it is boxed here and the Integer
		// result unboxed on the next line.
		Object _result = ref.invoke(this,getCountMethod,params,-5996783085018045290L);
		return ((java.lang.Integer) _result).intValue();
	    } else {
		// Index 6; one int goes out and one int comes back, in that order.
		RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt(param);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		ref.invoke(call);
		int $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the DeviceControlDescription property from the remote device. */
    public String getDeviceControlDescription()
	throws
	    java.rmi.RemoteException
	{
	// getDeviceControlDescription declares no JposException, so this method has no catch for it.
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getDeviceControlDescriptionMethod,null,-5160045434281791105L);
		return (java.lang.String) _result;
	    } else {
		// Index 7; the String result is read after invoke and done is called in finally.
		RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
		ref.invoke(call);
		java.lang.String $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Because JposException is not caught separately here, a checked JposException reaching
	    // this method would surface as UnexpectedException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the DeviceControlVersion property from the remote device. */
    public int getDeviceControlVersion()
	throws
	    java.rmi.RemoteException
	{
	try {
	    if (useNewInvoke) {
		// The returned Integer is unboxed; the value is returned unchanged, with no interpretation
		// on the client side.
		Object _result = ref.invoke(this,getDeviceControlVersionMethod,null,8345258849408217881L);
		return ((java.lang.Integer) _result).intValue();
	    } else {
		// Index 8, "int getDeviceControlVersion()", also without JposException in its throws
		// clause.
		RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
		ref.invoke(call);
		int $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the DeviceEnabled property from the remote device. */
    public boolean getDeviceEnabled()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getDeviceEnabledMethod,null,7884264897127946545L);
		return ((java.lang.Boolean) _result).booleanValue();
	    } else {
		// Index 9; same shape as getClaimed, a bare boolean read after invoke.
		RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
		ref.invoke(call);
		boolean $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the DeviceServiceDescription property from the remote device. */
    public String getDeviceServiceDescription()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getDeviceServiceDescriptionMethod,null,-4738270092026062322L);
		return (java.lang.String) _result;
	    } else {
		// Index 10; the String result may be null, as with the other String getters.
		RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
		ref.invoke(call);
		java.lang.String $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the DeviceServiceVersion property from the remote device. */
    public int getDeviceServiceVersion()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getDeviceServiceVersionMethod,null,4801591821662518099L);
		return ((java.lang.Integer) _result).intValue();
	    } else {
		// Index 11; an int result read with readInt, so only IOException can occur while reading.
		RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
		ref.invoke(call);
		int $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the Doors property from the remote device. */
    public int getDoors()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getDoorsMethod,null,7148696268001480998L);
		return ((java.lang.Integer) _result).intValue();
	    } else {
		// Index 12, "int getDoors()".
		RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
		ref.invoke(call);
		int $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the FreezeEvents property from the remote device. */
    public boolean getFreezeEvents()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getFreezeEventsMethod,null,-7757083268933793451L);
		return ((java.lang.Boolean) _result).booleanValue();
	    } else {
		// Index 13; reads back the current FreezeEvents boolean.
		RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
		ref.invoke(call);
		boolean $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readBoolean();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the PhysicalDeviceDescription property from the remote device. */
    public String getPhysicalDeviceDescription()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getPhysicalDeviceDescriptionMethod,null,-3302057025558817579L);
		return (java.lang.String) _result;
	    } else {
		// Index 14; the String is read with readObject, so ClassNotFoundException is also caught.
		RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
		ref.invoke(call);
		java.lang.String $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the PhysicalDeviceName property from the remote device. */
    public String getPhysicalDeviceName()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException
	{
	try {
	    if (useNewInvoke) {
		Object _result = ref.invoke(this,getPhysicalDeviceNameMethod,null,-1115749967077393786L);
		return (java.lang.String) _result;
	    } else {
		// Index 15, "java.lang.String getPhysicalDeviceName()".
		RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
		ref.invoke(call);
		java.lang.String $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = (java.lang.String) in.readObject();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Retrieves the State property from the remote device. */
    public int getState()
	throws
	    java.rmi.RemoteException {
	try {
	    if (useNewInvoke) {
		// getState, like the two device-control getters, declares only RemoteException, so its
		// catch chain has no JposException clause.
		Object _result = ref.invoke(this,getStateMethod,null,905183520575560769L);
		return ((java.lang.Integer) _result).intValue();
	    } else {
		// Index 16; the int state is read after invoke and done is called in finally.
		RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
		ref.invoke(call);
		int $ret;
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    $ret = in.readInt();
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $ret;
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // As with the other methods without a JposException clause, any checked exception other
	    // than RemoteException is wrapped here.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Remotely opens the device with the given logical name. */
    public void open(java.lang.String logicalName)
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		// The logical name is an object already, so it goes into params without boxing, and null
		// is passed on as null.
		Object params[] = new Object[] {
		    logicalName
		};

		ref.invoke(this,openMethod,params,-4649883205072144623L);
	    } else {
		// Index 17 selects "void open(java.lang.String)".
		RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // writeObject, not a primitive write, carries the String, so a null name is sent as
		    // null.
		    out.writeObject(logicalName);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Remotely releases the device. */
    public void release()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		// release takes no arguments, so params is null.
		ref.invoke(this,releaseMethod,null,8576058822482212403L);
	    } else {
		// Index 18; nothing to marshal and no result to read, so done follows invoke directly.
		RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Remotely invokes ResetAll on the device. */
    public void resetAll()
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		ref.invoke(this,resetAllMethod,null,-3897464342228164056L);
	    } else {
		// Index 19, "void resetAll()".
		RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Sets the DeviceEnabled property on the remote device. */
    public void setDeviceEnabled(boolean enabled)
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		// The primitive flag is boxed for the reflective invoke and unboxed on the server to match
		// setDeviceEnabled(boolean).
		Object params[] = new Object[] {
		    new Boolean(enabled)
		};

		ref.invoke(this,setDeviceEnabledMethod,params,-8592372050372271680L);
	    } else {
		// Index 20; the flag is written as a single primitive boolean.
		RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(enabled);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    /** Sets the FreezeEvents property on the remote device. */
    public void setFreezeEvents(boolean freezeEvents)
	throws
	    java.rmi.RemoteException,
	    jpos.JposException {
	try {
	    if (useNewInvoke) {
		Object params[] = new Object[] {
		    new Boolean(freezeEvents)
		};

		// Each setter has its own hash; swapping the hashes of the two boolean setters would call
		// the wrong method on the server.
		ref.invoke(this, setFreezeEventsMethod, params, 3341393572402809068L);
	    } else {
		// Index 21 is the last entry of operations, "void setFreezeEvents(boolean)".
		RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // Only the single boolean argument is written; the server reads exactly one boolean
		    // for this operation.
		    out.writeBoolean(freezeEvents);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}

		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (JposException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}

/*
 * Client-side proxy that forwards each call on the signature capture control interface over Java
 * RMI to a remote object, then returns that object's result or rethrows its exception. Every
 * method takes one of two transport paths, chosen once when the class loads. The first is the
 * reflective RemoteRef.invoke call, which uses cached Method objects and a per-method long key.
 * The second is the older RemoteCall path: write the arguments to the call's stream, invoke, read
 * any result, then release the call with done. The operations table, interfaceHash and the index
 * each method passes are what tie the older path to the remote side, so they must change together.
 * A checked exception that a method does not declare reaches the caller wrapped in
 * UnexpectedException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Keeps no per-instance fields of its own. Each method reads only the inherited ref and the static
 * tables below, so two stubs built on the same ref behave the same way. Each remote read is a
 * fresh round trip, because no property value is cached here.
 */
public final class SignatureCaptureControl12WrapperEx_Stub extends RemoteStub 
	implements ISignatureCaptureControl12Ex, Remote {

    /**
     * Signature strings for the older call path, listed in the order of the indices the methods
     * pass to newCall: addDataListener is 0 and setRealTimeDataEnabled is 41. Inserting, removing
     * or reordering an entry shifts every later position, and each method using a shifted position
     * must be changed to match. Array return types are written with [] after the parameter list,
     * as in the directIO and getPointArray entries.
     */
    private static final Operation[] operations = {
	new Operation("void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
	new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
	new Operation("void beginCapture(java.lang.String)"),
	new Operation("void checkHealth(int)"),
	new Operation("void claim(int)"),
	new Operation("void clearInput()"),
	new Operation("void close()"),
	new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
	new Operation("void endCapture()"),
	new Operation("boolean getAutoDisable()"),
	new Operation("boolean getCapDisplay()"),
	new Operation("boolean getCapRealTimeData()"),
	new Operation("boolean getCapUserTerminated()"),
	new Operation("java.lang.String getCheckHealthText()"),
	new Operation("boolean getClaimed()"),
	new Operation("int getDataCount()"),
	new Operation("boolean getDataEventEnabled()"),
	new Operation("java.lang.String getDeviceControlDescription()"),
	new Operation("int getDeviceControlVersion()"),
	new Operation("boolean getDeviceEnabled()"),
	new Operation("java.lang.String getDeviceServiceDescription()"),
	new Operation("int getDeviceServiceVersion()"),
	new Operation("boolean getFreezeEvents()"),
	new Operation("int getMaximumX()"),
	new Operation("int getMaximumY()"),
	new Operation("java.lang.String getPhysicalDeviceDescription()"),
	new Operation("java.lang.String getPhysicalDeviceName()"),
	new Operation("java.awt.Point getPointArray()[]"),
	new Operation("byte getRawData()[]"),
	new Operation("boolean getRealTimeDataEnabled()"),
	new Operation("int getState()"),
	new Operation("void open(java.lang.String)"),
	new Operation("void release()"),
	new Operation("void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
	new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
	new Operation("void setAutoDisable(boolean)"),
	new Operation("void setDataEventEnabled(boolean)"),
	new Operation("void setDeviceEnabled(boolean)"),
	new Operation("void setFreezeEvents(boolean)"),
	new Operation("void setRealTimeDataEnabled(boolean)")
    };
    
    /**
     * Passed with every older-path newCall together with the operation index. It is a single value
     * for the whole interface, so it belongs with the operations table rather than with any one
     * method.
     */
    private static final long interfaceHash = 4061256784167846124L;

	/**
	 * @serial
	 */
    private static final long serialVersionUID = 2;

    /**
     * Set once in the static block. It is true only when RemoteRef offers the reflective invoke
     * and all 42 Method lookups below succeed; otherwise it is false. Every stub method branches
     * on it at the start of its try block.
     */
    private static boolean useNewInvoke;
    /**
     * One cached Method per interface method, 42 in all, each taken from
     * ISignatureCaptureControl12Ex rather than from this class. They are read only on the
     * reflective path. If a lookup fails part way through, some fields stay null, but useNewInvoke
     * is then false, so none of them is read.
     */
    private static java.lang.reflect.Method addDataListenerMethod;
    private static java.lang.reflect.Method addDirectIOListenerMethod;
    private static java.lang.reflect.Method addErrorListenerMethod;
    private static java.lang.reflect.Method beginCaptureMethod;
    private static java.lang.reflect.Method checkHealthMethod;
    private static java.lang.reflect.Method claimMethod;
    private static java.lang.reflect.Method clearInputMethod;
    private static java.lang.reflect.Method closeMethod;
    private static java.lang.reflect.Method directIOMethod;
    private static java.lang.reflect.Method endCaptureMethod;
    private static java.lang.reflect.Method getAutoDisableMethod;
    private static java.lang.reflect.Method getCapDisplayMethod;
    private static java.lang.reflect.Method getCapRealTimeDataMethod;
    private static java.lang.reflect.Method getCapUserTerminatedMethod;
    private static java.lang.reflect.Method getCheckHealthTextMethod;
    private static java.lang.reflect.Method getClaimedMethod;
    private static java.lang.reflect.Method getDataCountMethod;
    private static java.lang.reflect.Method getDataEventEnabledMethod;
    private static java.lang.reflect.Method getDeviceControlDescriptionMethod;
    private static java.lang.reflect.Method getDeviceControlVersionMethod;
    private static java.lang.reflect.Method getDeviceEnabledMethod;
    private static java.lang.reflect.Method getDeviceServiceDescriptionMethod;
    private static java.lang.reflect.Method getDeviceServiceVersionMethod;
    private static java.lang.reflect.Method getFreezeEventsMethod;
    private static java.lang.reflect.Method getMaximumXMethod;
    private static java.lang.reflect.Method getMaximumYMethod;
    private static java.lang.reflect.Method getPhysicalDeviceDescriptionMethod;
    private static java.lang.reflect.Method getPhysicalDeviceNameMethod;
    private static java.lang.reflect.Method getPointArrayMethod;
    private static java.lang.reflect.Method getRawDataMethod;
    private static java.lang.reflect.Method getRealTimeDataEnabledMethod;
    private static java.lang.reflect.Method getStateMethod;
    private static java.lang.reflect.Method openMethod;
    private static java.lang.reflect.Method releaseMethod;
    private static java.lang.reflect.Method removeDataListenerMethod;
    private static java.lang.reflect.Method removeDirectIOListenerMethod;
    private static java.lang.reflect.Method removeErrorListenerMethod;
    private static java.lang.reflect.Method setAutoDisableMethod;
    private static java.lang.reflect.Method setDataEventEnabledMethod;
    private static java.lang.reflect.Method setDeviceEnabledMethod;
    private static java.lang.reflect.Method setFreezeEventsMethod;
    private static java.lang.reflect.Method setRealTimeDataEnabledMethod;

    static {
	// Probes RemoteRef for invoke(Remote, Method, Object[], long) before anything else. If that
	// method is absent, getMethod throws NoSuchMethodException, which skips both the flag and all
	// the lookups and lands in the catch.
	try {
	    java.rmi.server.RemoteRef.class.getMethod(
		    "invoke",
		    new Class[] {
			java.rmi.Remote.class, 
			java.lang.reflect.Method.class,
			Object[].class,
			long.class
		    });
	    // The flag is set before the interface lookups, so a failure in any later getMethod is
	    // caught below and still turns it back to false.
	    useNewInvoke = true;
	    // Each lookup names the exact parameter types. If an interface signature changes and this
	    // list is not updated to match, getMethod throws, and every method falls back to the older
	    // path instead.
	    addDataListenerMethod = ISignatureCaptureControl12Ex.class.getMethod("addDataListener", new Class[] {IDataListenerEx.class});
	    addDirectIOListenerMethod = ISignatureCaptureControl12Ex.class.getMethod("addDirectIOListener", new Class[] {IDirectIOListenerEx.class});
	    addErrorListenerMethod = ISignatureCaptureControl12Ex.class.getMethod("addErrorListener", new Class[] {IErrorListenerEx.class});
	    beginCaptureMethod = ISignatureCaptureControl12Ex.class.getMethod("beginCapture", new Class[] {String.class});
	    checkHealthMethod = ISignatureCaptureControl12Ex.class.getMethod("checkHealth", new Class[] {int.class});
	    claimMethod = ISignatureCaptureControl12Ex.class.getMethod("claim", new Class[] {int.class});
	    clearInputMethod = ISignatureCaptureControl12Ex.class.getMethod("clearInput", new Class[] {});
	    closeMethod = ISignatureCaptureControl12Ex.class.getMethod("close", new Class[] {});
	    // directIO is looked up with int, int[] and Object in that order. A different array type
	    // or a different order would not match and would send the whole class to the fallback.
	    directIOMethod = ISignatureCaptureControl12Ex.class.getMethod("directIO", new Class[] {int.class, int[].class, Object.class});
	    endCaptureMethod = ISignatureCaptureControl12Ex.class.getMethod("endCapture", new Class[] {});
	    getAutoDisableMethod = ISignatureCaptureControl12Ex.class.getMethod("getAutoDisable", new Class[] {});
	    getCapDisplayMethod = ISignatureCaptureControl12Ex.class.getMethod("getCapDisplay", new Class[] {});
	    getCapRealTimeDataMethod = ISignatureCaptureControl12Ex.class.getMethod("getCapRealTimeData", new Class[] {});
	    getCapUserTerminatedMethod = ISignatureCaptureControl12Ex.class.getMethod("getCapUserTerminated", new Class[] {});
	    getCheckHealthTextMethod = ISignatureCaptureControl12Ex.class.getMethod("getCheckHealthText", new Class[] {});
	    getClaimedMethod = ISignatureCaptureControl12Ex.class.getMethod("getClaimed", new Class[] {});
	    getDataCountMethod = ISignatureCaptureControl12Ex.class.getMethod("getDataCount", new Class[] {});
	    getDataEventEnabledMethod = ISignatureCaptureControl12Ex.class.getMethod("getDataEventEnabled", new Class[] {});
	    getDeviceControlDescriptionMethod = ISignatureCaptureControl12Ex.class.getMethod("getDeviceControlDescription", new Class[] {});
	    getDeviceControlVersionMethod = ISignatureCaptureControl12Ex.class.getMethod("getDeviceControlVersion", new Class[] {});
	    getDeviceEnabledMethod = ISignatureCaptureControl12Ex.class.getMethod("getDeviceEnabled", new Class[] {});
	    getDeviceServiceDescriptionMethod = ISignatureCaptureControl12Ex.class.getMethod("getDeviceServiceDescription", new Class[] {});
	    getDeviceServiceVersionMethod = ISignatureCaptureControl12Ex.class.getMethod("getDeviceServiceVersion", new Class[] {});
	    getFreezeEventsMethod = ISignatureCaptureControl12Ex.class.getMethod("getFreezeEvents", new Class[] {});
	    getMaximumXMethod = ISignatureCaptureControl12Ex.class.getMethod("getMaximumX", new Class[] {});
	    getMaximumYMethod = ISignatureCaptureControl12Ex.class.getMethod("getMaximumY", new Class[] {});
	    getPhysicalDeviceDescriptionMethod = ISignatureCaptureControl12Ex.class.getMethod("getPhysicalDeviceDescription", new Class[] {});
	    getPhysicalDeviceNameMethod = ISignatureCaptureControl12Ex.class.getMethod("getPhysicalDeviceName", new Class[] {});
	    getPointArrayMethod = ISignatureCaptureControl12Ex.class.getMethod("getPointArray", new Class[] {});
	    getRawDataMethod = ISignatureCaptureControl12Ex.class.getMethod("getRawData", new Class[] {});
	    getRealTimeDataEnabledMethod = ISignatureCaptureControl12Ex.class.getMethod("getRealTimeDataEnabled", new Class[] {});
	    getStateMethod = ISignatureCaptureControl12Ex.class.getMethod("getState", new Class[] {});
	    openMethod = ISignatureCaptureControl12Ex.class.getMethod("open", new Class[] {String.class});
	    releaseMethod = ISignatureCaptureControl12Ex.class.getMethod("release", new Class[] {});
	    removeDataListenerMethod = ISignatureCaptureControl12Ex.class.getMethod("removeDataListener", new Class[] {IDataListenerEx.class});
	    removeDirectIOListenerMethod = ISignatureCaptureControl12Ex.class.getMethod("removeDirectIOListener", new Class[] {IDirectIOListenerEx.class});
	    removeErrorListenerMethod = ISignatureCaptureControl12Ex.class.getMethod("removeErrorListener", new Class[] {IErrorListenerEx.class});
	    setAutoDisableMethod = ISignatureCaptureControl12Ex.class.getMethod("setAutoDisable", new Class[] {boolean.class});
	    setDataEventEnabledMethod = ISignatureCaptureControl12Ex.class.getMethod("setDataEventEnabled", new Class[] {boolean.class});
	    setDeviceEnabledMethod = ISignatureCaptureControl12Ex.class.getMethod("setDeviceEnabled", new Class[] {boolean.class});
	    setFreezeEventsMethod = ISignatureCaptureControl12Ex.class.getMethod("setFreezeEvents", new Class[] {boolean.class});
	    setRealTimeDataEnabledMethod = ISignatureCaptureControl12Ex.class.getMethod("setRealTimeDataEnabled", new Class[] {boolean.class});
	} catch (NoSuchMethodException e) {
	    // Fallback: every method now builds a RemoteCall by index. Any Method fields already
	    // assigned before the failure are left in place but are never read.
	    useNewInvoke = false;
	}
    }

    /** constructors */
    public SignatureCaptureControl12WrapperEx_Stub() {
	// Leaves the remote reference to the superclass. Every method here calls through ref, so a
	// stub built this way can make calls only once ref has been supplied, for example when the
	// stub is read back from a serialized stream.
	super();
    }
    
    public SignatureCaptureControl12WrapperEx_Stub(RemoteRef ref) {
	// Builds a working stub. The given reference carries every remote call this class makes, on
	// either path.
	super(ref);
    }

    /**
     * Add dataListener.
     * 
     * @param listener dataListener
     * @throws RemoteException if communications failure
     */
    public void addDataListener(IDataListenerEx listener)
	throws RemoteException {
	// Reflective path: one invoke call with a one-element argument array. Older path: newCall at
	// index 0, write the listener, invoke, then done. This method declares only RemoteException,
	// so a JposException raised remotely would reach the caller inside UnexpectedException.
	try {
	    if (useNewInvoke) {
		// The long after the argument array is this method's key under the RemoteRef.invoke
		// contract. It is separate from both the operations index and interfaceHash, and each
		// method has its own key.
		ref.invoke(this, addDataListenerMethod, new Object[] {listener}, -1759042886533371945L);
	    } else {
		// Index 0 selects the addDataListener entry of operations, and interfaceHash travels with
		// it. The cast is needed because newCall takes a RemoteObject.
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 0, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The listener is written as an object, so it is serialized or replaced by the output
		    // stream in the same way as any other argument.
		    out.writeObject(listener);
		} catch (IOException e) {
		    // A stream failure while writing the arguments becomes MarshalException. That is a
		    // RemoteException, so the catch chain below rethrows it unchanged instead of wrapping
		    // it.
		    throw new MarshalException("error marshalling arguments", e);
		}
		// invoke sends the call and waits. An exception from the remote method comes out of here,
		// so done is then skipped.
		ref.invoke(call);
		// done is reached only after invoke returns normally, and it lets ref clean up or reuse
		// the connection. Nothing is read back first, because the method is void.
		ref.done(call);
	    }
	} catch (RuntimeException e)      { throw e; 
	} catch (RemoteException e)       { throw e;
	} catch (Exception e)             { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Add directIO listener.
     * 
     * @param listener directIO listener
     * @throws RemoteException if communications failure
     */
    public void addDirectIOListener(IDirectIOListenerEx listener)
	throws RemoteException {
	// Follows the same two paths as addDataListener. The listener is the single element of the
	// argument array on the reflective path, and is written with writeObject on the older one.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, addDirectIOListenerMethod, new Object[] {listener}, 4988579199820724621L);
	    } else {
		// Index 1 pairs with the addDirectIOListener entry of operations. A wrong index here would
		// send the call under another method's signature.
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 1, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e; 
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Add error listener.
     * 
     * @param listener error listener
     * @throws RemoteException if communications failure
     */
    public void addErrorListener(IErrorListenerEx listener)
	throws RemoteException {
	// Index 2 with the same marshalling as the other add methods. Only RemoteException is
	// declared, so the last catch wraps any other checked exception, including a remote
	// JposException, in UnexpectedException.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, addErrorListenerMethod, new Object[] {listener}, 9072684261875495977L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 2, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Begin capture.
     * 
     * @param formName form to used to capture signature
     * @throws RemoteException if communications failure
     * @throws JposException if jpos failure
     */
    public void beginCapture(String formName) throws RemoteException, JposException {
	// This is the first method here to declare JposException, and its catch order lets a remote
	// JposException through unchanged. Every other checked exception that is not a RemoteException
	// is still wrapped. The form name is sent as an object at index 3.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, beginCaptureMethod, new Object[] {formName}, -1285020766418846897L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 3, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(formName);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Check health.
     * 
     * @param level level to check health at
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void checkHealth(int level) throws RemoteException, JposException {
	try {
	    if (useNewInvoke) {
		// The int argument is boxed into an Integer because the reflective argument array holds
		// objects.
		ref.invoke(this, checkHealthMethod, new Object[] {new Integer(level)}, 5310000997066366062L);
	    } else {
		// Older path at index 4.
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 4, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // The level is written with writeInt as a raw four-byte int, not as an object. For
		    // example, level 1 becomes an Integer of 1 on the reflective path but four bytes here.
		    out.writeInt(level);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Claim device.
     * 
     * @param timeout amount of timeout
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void claim(int timeout) throws RemoteException, JposException {
	// Index 5. The timeout is encoded as in checkHealth: boxed for invoke, or written with
	// writeInt. A RemoteException from transport trouble and a JposException raised by the remote
	// service reach the caller as separate types, so callers can handle them apart.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, claimMethod, new Object[] {new Integer(timeout)}, -7967699946375992880L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 5, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(timeout);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e)      { throw e;   
	} catch (RemoteException e)       { throw e;
	} catch (JposException e)         { throw e; 
	} catch (Exception e)             { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Clear input.
     * 
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void clearInput() throws RemoteException, JposException {
	// No parameters, so neither path marshals anything. The reflective call passes null where an
	// argument array would go, and the older call goes straight from newCall to invoke with index
	// 6.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, clearInputMethod, null, 4307519785235364821L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 6, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Close device.
     * 	
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void close() throws RemoteException, JposException {
	// Index 7, the same shape as clearInput. done runs only when invoke returns without throwing.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, closeMethod, null, -4742752445160157748L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 7, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Perform specific defined directIO operation.
     * 
     * @param command command to perform
     * @param data operation data
     * @param object additional operation data
     * @return data and object as the server left them
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public Object[] directIO(int command, int[] data, Object object)
	throws RemoteException, JposException {
	// This is the only method here whose result carries more than one value back. The reflective
	// path casts invoke's return to Object[]. The older path writes command, data and object at
	// index 8, then reads one Object[] from the reply. The stub never writes into the caller's
	// data array, so any change made remotely reaches the caller only through the returned array.
	try {
	    if (useNewInvoke) {
		// command is boxed into an Integer for the object array, while data and object go in as
		// they are. For example, command 5 with data {0} yields {Integer 5, int[]{0}, object}.
		Object $result = ref.invoke(this, directIOMethod, new Object[] {new Integer(command), data, object}, 6372435647882460713L);
		return (Object[]) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 8, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    // Arguments must be written in parameter order: command as a raw int, then data, then
		    // object.
		    out.writeInt(command);
		    // The array is copied into the call, so the server's changes to data come back in
		    // the returned array.
		    out.writeObject(data);
		    out.writeObject(object);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		// invoke completes the exchange before the reply stream is opened. If the remote method
		// threw, the exception comes out here and no result is read.
		ref.invoke(call);
		Object[] $result;
		try {
		    ObjectInput in = call.getInputStream();
		    // The reply may name classes that the client cannot load, so readObject can throw
		    // ClassNotFoundException. That exception and IOException both become
		    // UnmarshalException. A reply of the wrong type fails the cast with a
		    // ClassCastException, which is passed through as a RuntimeException.
		    $result = (Object[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    // done sits in finally so the call is released whether the read succeeds or fails. In
		    // the void methods, by contrast, done follows invoke directly.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * End capture.
     * 
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void endCapture() throws RemoteException, JposException {
	// Index 9. With no arguments and no result, the older path is just newCall, invoke and done.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, endCaptureMethod, null, -1188050694676854277L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 9, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Returns auto disable.
     * 
     * @return autoDisable
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getAutoDisable() throws RemoteException, JposException {
	// The reflective path gets a Boolean back and unboxes it. The older path reads a raw boolean
	// with readBoolean at index 10. For example, a remote true arrives as Boolean.TRUE on one path
	// and as a single non-zero byte on the other, and both return true.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getAutoDisableMethod, null, -6394258989152413670L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 10, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    // The result can be read only after invoke has returned. It is taken from the call's
		    // input stream, not from invoke's return value.
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    // done in finally releases the call even when readBoolean throws. That IOException is
		    // then reported as UnmarshalException.
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;  
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get whether capture display property.
     * 
     * @return boolean true=service will display captured data
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getCapDisplay() throws RemoteException, JposException {
	// Index 11, read the same way as getAutoDisable. readBoolean can fail only with IOException,
	// so unlike the object-returning getters there is no ClassNotFoundException catch.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCapDisplayMethod, null, -8129818761064580467L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 11, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get capture realTime data property.
     * 
     * @return boolean true if service supports real-time data
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getCapRealTimeData() throws RemoteException, JposException {
	// Index 12, boolean result. The value reflects the remote state at the moment of the call,
	// because the stub keeps no copy between calls.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCapRealTimeDataMethod, null, -3918943997504916993L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 12, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get capUserTerminated property.
     * 
     * @return boolean true=capture terminated by user
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getCapUserTerminated() throws RemoteException, JposException {
	// Index 13, with a boolean read as in the other flag getters. done is reached through finally
	// on both the success and the failure path.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCapUserTerminatedMethod, null, 4189166375601113673L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 13, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get checkHealth text.
     * 
     * @return text as a string
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public String getCheckHealthText() throws RemoteException, JposException {
	// The String result comes back as an object. It is cast directly on the reflective path, and
	// read with readObject and then cast on the older one, at index 14. A reply that is not a
	// String fails the cast with ClassCastException, which is rethrown unchanged.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getCheckHealthTextMethod, null, -1008507534864314892L);
		return (String) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 14, interfaceHash);
		ref.invoke(call);
		String $result;
		try {
		    ObjectInput in = call.getInputStream();
		    // readObject declares ClassNotFoundException, so it gets its own catch, mapped to the
		    // same UnmarshalException as a stream failure.
		    $result = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get claimed property.
     * 
     * @return boolean true=claimed
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getClaimed() throws RemoteException, JposException {
	// Index 15, boolean result. Both the Boolean unboxing and the readBoolean read yield the same
	// primitive to the caller.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getClaimedMethod, null, 3830579513443942783L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 15, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get dataCount.
     * 
     * @return dataCount
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public int getDataCount() throws RemoteException, JposException {
	// The int result is cast to Integer and unboxed with intValue on the reflective path, or read
	// with readInt at index 16 on the older path. For example, a count of 3 arrives as Integer 3
	// or as four bytes, and 3 is returned either way.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDataCountMethod, null, 5328148590058116621L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 16, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get dataEventEnabled property.
     * 
     * @return boolean true=dataEvent enabled
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getDataEventEnabled() throws RemoteException, JposException {
	// Index 17, boolean result, read in the same way as getClaimed.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDataEventEnabledMethod, null, 9025869131809285062L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 17, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get deviceControlDescription.
     * 
     * @return description as string
     * @throws RemoteException if communications failure
     */
    public String getDeviceControlDescription() throws RemoteException {
	// This method declares only RemoteException, so its catch chain has no JposException step, and
	// a JposException from the remote object ends up inside UnexpectedException. It uses index 18,
	// and the String is read as in getCheckHealthText.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDeviceControlDescriptionMethod, null, -5160045434281791105L);
		return (String) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 18, interfaceHash);
		ref.invoke(call);
		String $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get deviceControlVersion.
     * 
     * @return version of the device control
     * @throws RemoteException if communications failure
     */
    public int getDeviceControlVersion() throws RemoteException {
	// Index 19, with the int read as in getDataCount. Like getDeviceControlDescription, it has no
	// JposException step, so a remote JposException is wrapped.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDeviceControlVersionMethod, null, 8345258849408217881L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 19, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get device enabled property.
     * 
     * @return boolean true=enabled
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getDeviceEnabled() throws RemoteException, JposException {
	// Index 20, boolean result. It declares JposException, so one thrown remotely reaches the
	// caller unchanged.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDeviceEnabledMethod, null, 7884264897127946545L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 20, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get deviceServiceDescription.
     * 
     * @return description as a string
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public String getDeviceServiceDescription() throws RemoteException, JposException {
	// Index 21, with a String result read through readObject. Unlike the device control
	// description, this method declares JposException and lets it through.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDeviceServiceDescriptionMethod, null, -4738270092026062322L);
		return (String) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 21, interfaceHash);
		ref.invoke(call);
		String $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get deviceServiceVersion.
     * 
     * @return version of device service
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public int getDeviceServiceVersion() throws RemoteException, JposException {
	// Index 22, int result, read with readInt on the older path or unboxed from Integer on the
	// reflective one.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getDeviceServiceVersionMethod, null, 4801591821662518099L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 22, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get freeze events property.
     * 
     * @return boolean true=freeze events enabled
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getFreezeEvents() throws RemoteException, JposException {
	// Index 23, boolean result with the same read-then-done order as the other flag getters.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getFreezeEventsMethod, null, -7757083268933793451L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 23, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get maximumX property.
     * 
     * @return maximum X point on device surface
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public int getMaximumX() throws RemoteException, JposException {
	// Index 24, int result. The value is not checked here, so any int the remote side sends,
	// including zero or a negative number, is returned as it is.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getMaximumXMethod, null, -1249615866995721309L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 24, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get maximumY property.
     * 
     * @return maximum Y point on device surface
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public int getMaximumY() throws RemoteException, JposException {
	// Index 25, int result, handled exactly as in getMaximumX.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getMaximumYMethod, null, -709962223453982417L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 25, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get physical device description.
     * 
     * @return description string
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public String getPhysicalDeviceDescription() throws RemoteException, JposException {
	// Index 26, String result. A failure to read or resolve the reply becomes UnmarshalException.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getPhysicalDeviceDescriptionMethod, null, -3302057025558817579L);
		return (String) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 26, interfaceHash);
		ref.invoke(call);
		String $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get physical device name.
     * 
     * @return device name as string
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public String getPhysicalDeviceName() throws RemoteException, JposException {
	// Index 27, String result, handled the same way as getPhysicalDeviceDescription.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getPhysicalDeviceNameMethod, null, -1115749967077393786L);
		return (String) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 27, interfaceHash);
		ref.invoke(call);
		String $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Get pointArray.
     * 
     * @return array of points making up signature
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public java.awt.Point[] getPointArray() throws RemoteException, JposException {
	// The whole Point array arrives as one serialized object at index 28, so the reply carries
	// every point in a single read. If the reply holds another type, the cast throws
	// ClassCastException, which is passed through unchanged.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getPointArrayMethod, null, -7601209644632999775L);
		return (java.awt.Point[]) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 28, interfaceHash);
		ref.invoke(call);
		java.awt.Point[] $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = (java.awt.Point[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get rawData.
     * 
     * @return raw data
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public byte[] getRawData() throws RemoteException, JposException {
	// Index 29. The byte array is read as a single object with readObject, not as a stream of
	// bytes, so its length comes from the serialized array itself.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getRawDataMethod, null, -6340629535662171839L);
		return (byte[]) $result;
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 29, interfaceHash);
		ref.invoke(call);
		byte[] $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = (byte[]) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get realTimeDataEnabled property.
     * 
     * @return true if realTimeData is enabled
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public boolean getRealTimeDataEnabled() throws RemoteException, JposException {
	// Index 30, boolean result with the same path split as the other flag getters.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getRealTimeDataEnabledMethod, null, 7892775002583281438L);
		return ((Boolean) $result).booleanValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 30, interfaceHash);
		ref.invoke(call);
		boolean $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Get jposDevice state.
     * 
     * @return state as int
     * @throws RemoteException if communications failure
     */
    public int getState() throws RemoteException {
	// Index 31, int result. This method declares only RemoteException, so any other checked
	// exception, including a remote JposException, is wrapped in UnexpectedException.
	try {
	    if (useNewInvoke) {
		Object $result = ref.invoke(this, getStateMethod, null, 905183520575560769L);
		return ((Integer) $result).intValue();
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 31, interfaceHash);
		ref.invoke(call);
		int $result;
		try {
		    ObjectInput in = call.getInputStream();
		    $result = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
		return $result;
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Open device.
     * 
     * @param logicalName device to open
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void open(String logicalName) throws RemoteException, JposException {
	// Index 32. The logical name is sent as an object on both paths: the only element of the
	// argument array, or written with writeObject.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, openMethod, new Object[] {logicalName}, -4649883205072144623L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 32, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(logicalName);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Release device.
     * 	
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void release() throws RemoteException, JposException {
	// Index 33. No arguments and no result, so the older path only opens the call, invokes it and
	// releases it.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, releaseMethod, null, 8576058822482212403L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 33, interfaceHash);
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Remove data listener.
     * 
     * @param listener data listener
     * @throws RemoteException if communications failure
     */
    public void removeDataListener(IDataListenerEx listener) throws RemoteException {
	// Mirror of addDataListener at index 34, with the same object marshalling and the same
	// RemoteException-only contract.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, removeDataListenerMethod, new Object[] {listener}, 1580814531528253494L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 34, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Remove directIO listener.
     * 
     * @param listener directIO listener
     * @throws RemoteException if communications failure
     */
    public void removeDirectIOListener(IDirectIOListenerEx listener)
	throws RemoteException {
	// Mirror of addDirectIOListener at index 35. A marshalling failure becomes MarshalException
	// before invoke is ever reached.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, removeDirectIOListenerMethod, new Object[] {listener}, 461566679886350278L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 35, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Remove error listener.
     * 
     * @param listener error listener
     * @throws RemoteException if communications failure
     */
    public void removeErrorListener(IErrorListenerEx listener)
	throws RemoteException {
	// Mirror of addErrorListener at index 36. done runs only after invoke returns normally.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, removeErrorListenerMethod, new Object[] {listener}, 5405675892870235754L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 36, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e; 
	} catch (RemoteException e)  { throw e;
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Set auto disable property.
     * 
     * @param autoDisable property value
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void setAutoDisable(boolean autoDisable) throws RemoteException, JposException {
	// The boolean argument is boxed into a Boolean for the reflective path, or written with
	// writeBoolean as one byte at index 37. For example, false becomes Boolean.FALSE or the byte
	// 0.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setAutoDisableMethod, new Object[] {new Boolean(autoDisable)}, 2796818063088189438L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 37, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(autoDisable);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Set data event enabled property.
     * 
     * @param dataEventEnabled property value
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void setDataEventEnabled(boolean dataEventEnabled) throws RemoteException, JposException {
	// Index 38, with the same boolean encoding as setAutoDisable. Nothing is read back, since the
	// setter is void.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setDataEventEnabledMethod, new Object[] {new Boolean(dataEventEnabled)}, -91619464101829148L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 38, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(dataEventEnabled);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Set device enabled property.
     * 
     * @param enabledProperty value for property
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void setDeviceEnabled(boolean enabledProperty) throws RemoteException, JposException {
	// Index 39. The enabled flag is boxed for invoke or written with writeBoolean. A JposException
	// raised remotely passes through unchanged.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setDeviceEnabledMethod, new Object[] {new Boolean(enabledProperty)}, -8592372050372271680L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 39, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(enabledProperty);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
    
    /**
     * Set property values for freeze events.
     * 
     * @param freeze property value
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void setFreezeEvents(boolean freeze) throws RemoteException, JposException {
	// Index 40, boolean argument encoded as in the other setters.
	try {
	    if (useNewInvoke) {
		ref.invoke(this, setFreezeEventsMethod, new Object[] {new Boolean(freeze)}, 3341393572402809068L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 40, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(freeze);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * Set real-time data property.
     * 
     * @param realTimeDataEnabledProperty access to realTime mode
     * @throws RemoteException if communications failure
     * @throws JposException if jposException occurs
     */
    public void setRealTimeDataEnabled(boolean realTimeDataEnabledProperty) throws RemoteException, JposException {
	try {
	    if (useNewInvoke) {
		// Index 41 is the last position in operations, so this entry must stay last unless every
		// index is renumbered. The boolean is encoded as in the other setters.
		ref.invoke(this, setRealTimeDataEnabledMethod, new Object[] {new Boolean(realTimeDataEnabledProperty)}, -1072247636396459439L);
	    } else {
		RemoteCall call = ref.newCall((RemoteObject) this, operations, 41, interfaceHash);
		try {
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(realTimeDataEnabledProperty);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		ref.done(call);
	    }
	} catch (RuntimeException e) { throw e;   
	} catch (RemoteException e)  { throw e;
	} catch (JposException e)    { throw e; 
	} catch (Exception e)        { throw new UnexpectedException("undeclared checked exception", e); }
    }
}

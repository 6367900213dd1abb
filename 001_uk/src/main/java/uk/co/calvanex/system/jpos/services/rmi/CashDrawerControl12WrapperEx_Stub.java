/*
 * Client-side RMI proxy for a remote cash drawer service: each method forwards one call over the
 * RemoteRef inherited from RemoteStub and returns the decoded reply. A static initializer decides
 * once per class load which of two wire protocols to use, records the choice in useNewInvoke and
 * caches reflective Method handles for the newer one. Under the newer protocol a method passes its
 * Method, boxed arguments and a per-method hash to RemoteRef.invoke. Under the older one it opens
 * a RemoteCall by its index in the operations table plus interfaceHash, writes arguments in
 * parameter order, invokes, reads any result and calls done. Every method maps failures the same
 * way: runtime and remote exceptions, plus JposException where declared, pass through, and other
 * checked exceptions become UnexpectedException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Java RMI stub for a remote CashDrawerControl12 implementation conforming with the
 * RMI driver implementation of the JavaPOS API
 * 
 * @see  <code>CashDrawerControl12</code>
 */
public final class CashDrawerControl12WrapperEx_Stub extends RemoteStub implements ICashDrawerControl12Ex, Remote
{
    /** Serial unique identifier */
    private static final long serialVersionUID = 2L;

    /** Operation array */
    private static final Operation[] operations = 
    {
	new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void addStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
	new Operation("void checkHealth(int)"),
	new Operation("void claim(int)"),
	new Operation("void close()"),
	new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
	new Operation("boolean getCapStatus()"),
	new Operation("java.lang.String getCheckHealthText()"),
	new Operation("boolean getClaimed()"),
	new Operation("java.lang.String getDeviceControlDescription()"),
	new Operation("int getDeviceControlVersion()"),
	new Operation("boolean getDeviceEnabled()"),
	new Operation("java.lang.String getDeviceServiceDescription()"),
	new Operation("int getDeviceServiceVersion()"),
	new Operation("boolean getDrawerOpened()"),
	new Operation("boolean getFreezeEvents()"),
	new Operation("java.lang.String getPhysicalDeviceDescription()"),
	new Operation("java.lang.String getPhysicalDeviceName()"),
	new Operation("int getState()"),
	new Operation("void open(java.lang.String)"),
	new Operation("void openDrawer()"),
	new Operation("void release()"),
	new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void removeStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
	new Operation("void setDeviceEnabled(boolean)"),
	new Operation("void setFreezeEvents(boolean)"),
	new Operation("void waitForDrawerClose(int, int, int, int)")
    };
    
    /** Interface hash */
    private static final long interfaceHash = 5913143774221505687L;
    
    /** UseNewInvoke flag */
    private static boolean useNewInvoke;
    /** Add direct IO listener method */
    private static Method addDirectIOListenerMethod;
    /** Add status update listener */
    private static Method addStatusUpdateListenerMethod;
    /** Check health method */
    private static Method checkHealthMethod;
    /** Claim method */
    private static Method claimMethod;
    /** Close method */
    private static Method closeMethod;
    /** Direct IO method */
    private static Method directIOMethod;
    /** Get CapStatus method */
    private static Method getCapStatusMethod;
    /** Get Check health text method */
    private static Method getCheckHealthTextMethod;
    /** Get Claimed method */
    private static Method getClaimedMethod;
    /** Get Device control description method */
    private static Method getDeviceControlDescriptionMethod;
    /** Get Device control version method */
    private static Method getDeviceControlVersionMethod;
    /** Get Device enabled method */
    private static Method getDeviceEnabledMethod;
    /** Get Device service description method */
    private static Method getDeviceServiceDescriptionMethod;
    /** Get Device service version method */
    private static Method getDeviceServiceVersionMethod;
    /** Get Drawer opened method */
    private static Method getDrawerOpenedMethod;
    /** Get Freeze events method */
    private static Method getFreezeEventsMethod;
    /** Get Physical device description method */
    private static Method getPhysicalDeviceDescriptionMethod;
    /** Get Physical device name method */
    private static Method getPhysicalDeviceNameMethod;
    /** Get State method */
    private static Method getStateMethod;
    /** Open method */
    private static Method openMethod;
    /** Open drawer method */
    private static Method openDrawerMethod;
    /** Release method */
    private static Method releaseMethod;
    /** Remove direct IO listener method */
    private static Method removeDirectIOListenerMethod;
    /** Remove status update listener */
    private static Method removeStatusUpdateListenerMethod;
    /** Set device enabled */
    private static Method setDeviceEnabledMethod;
    /** Set freeze events */
    private static Method setFreezeEventsMethod;
    /** Wait for drawer close */
    private static Method waitForDrawerCloseMethod;

    // Static block to initialize operation methods
    static  
    {
	// The probe and all the lookups share one try, so a NoSuchMethodException from the RemoteRef
	// check or from any single interface lookup leaves useNewInvoke false. Every method then uses
	// the older protocol, even if some Method fields were already assigned.
	try
	{
	    Class<?> ref = RemoteRef.class;
	    // Probing RemoteRef for the four-argument invoke(Remote, Method, Object[], long) tells
	    // whether the runtime offers the method-hash protocol; getMethod throws
	    // NoSuchMethodException when it does not, jumping to the catch before useNewInvoke is set.
	    ref.getMethod("invoke", new Class[] { Remote.class, Method.class, Object[].class, long.class });
	    // Set before the lookups below; the catch turns it back to false if any of them fails.
	    useNewInvoke = true;
	    // getMethod matches on exact parameter types, so each Class array must mirror the
	    // interface declaration; primitive parameters need int.class or boolean.class, not Integer
	    // or Boolean.
	    addDirectIOListenerMethod = ICashDrawerControl12Ex.class.getMethod("addDirectIOListener",  new Class[]{IDirectIOListenerEx.class});
	    addStatusUpdateListenerMethod = ICashDrawerControl12Ex.class.getMethod("addStatusUpdateListener", new Class[]{IStatusUpdateListenerEx.class});
	    checkHealthMethod = ICashDrawerControl12Ex.class.getMethod("checkHealth", new Class[]{int.class});
	    claimMethod = ICashDrawerControl12Ex.class.getMethod("claim", new Class[]{int.class});
	    // An empty Class array looks up the no-argument form of the method.
	    closeMethod = ICashDrawerControl12Ex.class.getMethod("close", new Class[0]);
	    // int[].class and Object.class mirror directIO's declared parameters; the Object[] return
	    // type plays no part in the lookup.
	    directIOMethod = ICashDrawerControl12Ex.class.getMethod("directIO", new Class[]{int.class, int[].class, Object.class});
	    getCapStatusMethod = ICashDrawerControl12Ex.class.getMethod("getCapStatus", new Class[0]);
	    getCheckHealthTextMethod = ICashDrawerControl12Ex.class.getMethod("getCheckHealthText", new Class[0]);
	    getClaimedMethod = ICashDrawerControl12Ex.class.getMethod("getClaimed", new Class[0]);
	    getDeviceControlDescriptionMethod = ICashDrawerControl12Ex.class.getMethod("getDeviceControlDescription", new Class[0]);
	    getDeviceControlVersionMethod = ICashDrawerControl12Ex.class.getMethod("getDeviceControlVersion", new Class[0]);
	    getDeviceEnabledMethod = ICashDrawerControl12Ex.class.getMethod("getDeviceEnabled", new Class[0]);
	    getDeviceServiceDescriptionMethod = ICashDrawerControl12Ex.class.getMethod("getDeviceServiceDescription", new Class[0]);
	    getDeviceServiceVersionMethod = ICashDrawerControl12Ex.class.getMethod("getDeviceServiceVersion", new Class[0]);
	    getDrawerOpenedMethod = ICashDrawerControl12Ex.class.getMethod("getDrawerOpened", new Class[0]);
	    getFreezeEventsMethod = ICashDrawerControl12Ex.class.getMethod("getFreezeEvents", new Class[0]);
	    getPhysicalDeviceDescriptionMethod = ICashDrawerControl12Ex.class.getMethod("getPhysicalDeviceDescription", new Class[0]);
	    getPhysicalDeviceNameMethod = ICashDrawerControl12Ex.class.getMethod("getPhysicalDeviceName", new Class[0]);
	    getStateMethod = ICashDrawerControl12Ex.class.getMethod("getState", new Class[0]);
	    openMethod = ICashDrawerControl12Ex.class.getMethod("open", new Class[]{String.class});
	    openDrawerMethod = ICashDrawerControl12Ex.class.getMethod("openDrawer", new Class[0]);
	    releaseMethod = ICashDrawerControl12Ex.class.getMethod("release", new Class[0]);
	    removeDirectIOListenerMethod = ICashDrawerControl12Ex.class.getMethod("removeDirectIOListener", new Class[]{IDirectIOListenerEx.class});
	    removeStatusUpdateListenerMethod = ICashDrawerControl12Ex.class.getMethod("removeStatusUpdateListener", new Class[]{IStatusUpdateListenerEx.class});
	    setDeviceEnabledMethod = ICashDrawerControl12Ex.class.getMethod("setDeviceEnabled", new Class[]{boolean.class});
	    setFreezeEventsMethod = ICashDrawerControl12Ex.class.getMethod("setFreezeEvents", new Class[]{boolean.class});
	    waitForDrawerCloseMethod = ICashDrawerControl12Ex.class.getMethod("waitForDrawerClose", new Class[]{int.class, int.class, int.class, int.class});
	}
	catch (NoSuchMethodException e) { useNewInvoke = false; }
    } 

    /**
     * <p>Constructs an instance of <code>CashDrawerControl12WrapperEx_Stub</code></p>
     */
    public CashDrawerControl12WrapperEx_Stub() { super(); }
    
    /**
     * <p>Constructs an instance of <code>CashDrawerControl12WrapperEx_Stub</code></p>
     * 
     * @param ref RemoteRef
     */
    public CashDrawerControl12WrapperEx_Stub(RemoteRef ref) { super(ref); }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)
     */
    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException
    {
	try
	{
	    // The long literal is the hash that identifies this exact method to the remote side under
	    // the newer protocol; each method carries its own, so the literals must not be moved
	    // between methods.
	    if (useNewInvoke) { this.ref.invoke(this, addDirectIOListenerMethod, new Object[]{listener}, 4988579199820724621L); }
	    else
	    {	    
		// Index 0 selects the addDirectIOListener entry of the operations table; under the older
		// protocol the index and interfaceHash together name the method, so the index must equal
		// that entry's position in the array.
		RemoteCall call = this.ref.newCall(this, operations, 0, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    // The listener goes out through writeObject, so it must be something Java
		    // serialization or RMI export can write; an IOException here is rethrown as
		    // MarshalException before any request is sent.
		    out.writeObject(listener);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		// invoke(call) sends the request and waits for the reply, and rethrows an exception the
		// service raised.
		this.ref.invoke(call);
		// done lets the reference free or reuse the call's connection; with no return value there
		// is nothing to read before it.
		this.ref.done(call);
	    }	    
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#addStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)
     */
    public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException
    {
	try
	{
	    // Same shape as addDirectIOListener; only the Method handle, the hash and operations index
	    // 1 differ.
	    if (useNewInvoke) { this.ref.invoke(this, addStatusUpdateListenerMethod, new Object[]{listener}, 4113261893922928172L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 1, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }	    
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#checkHealth(int)
     */
    public void checkHealth(int level) throws RemoteException, JposException
    {
	// ref.invoke is declared to throw Exception, so the catch chain sorts what comes out: runtime
	// and remote exceptions and JposException are rethrown unchanged, and any other checked
	// exception is wrapped as UnexpectedException to keep the throws clause truthful.
	try
	{
	    // The int level is boxed for the newer protocol's Object[] arguments, whereas the older
	    // path writes it raw.
	    if (useNewInvoke) { this.ref.invoke(this, checkHealthMethod, new Object[]{new Integer(level)}, 5310000997066366062L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 2, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    // writeInt keeps the primitive form so the receiving side can read it back with
		    // readInt; writing it as an object would break that pairing.
		    out.writeInt(level);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#claim(int)
     */
    public void claim(int timeout) throws RemoteException, JposException
    {
	try
	{
	    // timeout is boxed and sent like checkHealth's level; index 3 is the claim entry.
	    if (useNewInvoke) { this.ref.invoke(this, claimMethod, new Object[]{new Integer(timeout)}, -7967699946375992880L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 3, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeInt(timeout);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#close()
     */
    public void close() throws RemoteException, JposException
    {
	try
	{
	    // A null argument array is passed for a method that takes no arguments.
	    if (useNewInvoke) { this.ref.invoke(this, closeMethod, null, -4742752445160157748L); }
	    else
	    {	    
		// With no parameters nothing is written, so the call goes straight from newCall to invoke.
		RemoteCall call = this.ref.newCall(this, operations, 4, interfaceHash);
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#directIO(int, int[], java.lang.Object)
     */
    public Object[] directIO(int command, int[] data, Object object) throws RemoteException, JposException
    {
	try
	{
	    // The argument array follows the parameter order command, data, object, and only command
	    // needs boxing. The reply holds data and object as the service left them.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, directIOMethod, new Object[]{new Integer(command), data, object}, 6372435647882460713L); return (Object[])result; }
	    else
	    {	    
		// Index 5 is the directIO entry, whose table string records the Object[] return type.
		RemoteCall call = this.ref.newCall(this, operations, 5, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    // Arguments are written in declaration order, command as a raw int and the other two
		    // as objects; a null data array or object is written as a null reference.
		    out.writeInt(command);
		    out.writeObject(data);
		    out.writeObject(object);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		// Only after invoke returns does the call's input stream hold the reply.
		this.ref.invoke(call);
		Object[] result;
		// The read sits in a try whose finally calls done, so the call is released whether or not
		// the result decodes.
		try
		{
		    ObjectInput ois = call.getInputStream();
		    // The whole Object[] reply comes through readObject; an IOException or a
		    // ClassNotFoundException while resolving a class from the stream both become
		    // UnmarshalException.
		    result = (Object[])ois.readObject();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		catch (java.lang.ClassNotFoundException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getCapStatus()
     */
    public boolean getCapStatus() throws RemoteException, JposException
    {
	try
	{
	    // The newer protocol returns the boolean boxed; the cast to Boolean unboxes it, and a null
	    // reply would surface as NullPointerException through the RuntimeException branch.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getCapStatusMethod, null, 7001277807234711813L); return (Boolean)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 6, interfaceHash);
		this.ref.invoke(call);
		// Declared outside the try so the value survives the finally and is returned after the
		// call is released.
		boolean result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    // readBoolean pairs with a primitive boolean in the reply; the value is taken before
		    // done runs in the finally.
		    result = ois.readBoolean();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getCheckHealthText()
     */
    public String getCheckHealthText() throws RemoteException, JposException
    {
	try
	{
	    // Strings come back as objects under both protocols, so the cast is the only conversion,
	    // and a null string passes through as null.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getCheckHealthTextMethod, null, -1008507534864314892L); return (String)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 7, interfaceHash);
		this.ref.invoke(call);
		String result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    // readObject also needs its ClassNotFoundException mapped to UnmarshalException,
		    // unlike the readBoolean and readInt getters, which can only fail with IOException.
		    result = (String)ois.readObject();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		catch (java.lang.ClassNotFoundException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getClaimed()
     */
    public boolean getClaimed() throws RemoteException, JposException
    {
	try
	{
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getClaimedMethod, null, 3830579513443942783L); return (Boolean)result; }
	    else
	    {	    
		// Index 8 selects getClaimed; otherwise the body matches getCapStatus.
		RemoteCall call = this.ref.newCall(this, operations, 8, interfaceHash);
		this.ref.invoke(call);
		boolean result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readBoolean();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getDeviceControlDescription()
     */
    public String getDeviceControlDescription() throws RemoteException
    {
	// This method, getDeviceControlVersion, getState and the four listener methods declare no
	// JposException, so their catch chains have no branch for it, and any such exception coming
	// out of invoke would be wrapped as UnexpectedException.
	try
	{
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getDeviceControlDescriptionMethod, null, -5160045434281791105L); return (String)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 9, interfaceHash);
		this.ref.invoke(call);
		String result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = (String)ois.readObject();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		catch (java.lang.ClassNotFoundException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getDeviceControlVersion()
     */
    public int getDeviceControlVersion() throws RemoteException
    {
	try
	{
	    // The boxed Integer reply is unboxed by the cast, while the older path reads the int with
	    // readInt.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getDeviceControlVersionMethod, null, 8345258849408217881L); return (Integer)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 10, interfaceHash);
		this.ref.invoke(call);
		int result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readInt();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getDeviceEnabled()
     */
    public boolean getDeviceEnabled() throws RemoteException, JposException
    {
	try
	{
	    // Index 11 selects getDeviceEnabled; the reply is a boolean as in getCapStatus.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getDeviceEnabledMethod, null, 7884264897127946545L); return (Boolean)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 11, interfaceHash);
		this.ref.invoke(call);
		boolean result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readBoolean();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getDeviceServiceDescription()
     */
    public String getDeviceServiceDescription() throws RemoteException, JposException
    {
	try
	{
	    // Index 12; decoded like the other String getters.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getDeviceServiceDescriptionMethod, null, -4738270092026062322L); return (String)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 12, interfaceHash);
		this.ref.invoke(call);
		String result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = (String)ois.readObject();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		catch (java.lang.ClassNotFoundException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getDeviceServiceVersion()
     */
    public int getDeviceServiceVersion() throws RemoteException, JposException
    {
	try
	{
	    // Unlike getDeviceControlVersion, this getter declares JposException, so an exception of
	    // that type from the service passes through unwrapped.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getDeviceServiceVersionMethod, null, 4801591821662518099L); return (Integer)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 13, interfaceHash);
		this.ref.invoke(call);
		int result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readInt();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getDrawerOpened()
     */
    public boolean getDrawerOpened() throws RemoteException, JposException
    {
	try
	{
	    // Each call is a fresh round trip to the service; the stub keeps no copy of the drawer
	    // state between calls.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getDrawerOpenedMethod, null, -558610791611385332L); return (Boolean)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 14, interfaceHash);
		this.ref.invoke(call);
		boolean result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readBoolean();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getFreezeEvents()
     */
    public boolean getFreezeEvents() throws RemoteException, JposException
    {
	try
	{
	    // Index 15 selects getFreezeEvents, read back as a primitive boolean.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getFreezeEventsMethod, null, -7757083268933793451L); return (Boolean)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 15, interfaceHash);
		this.ref.invoke(call);
		boolean result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readBoolean();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getPhysicalDeviceDescription()
     */
    public String getPhysicalDeviceDescription() throws RemoteException, JposException
    {
	try
	{
	    // Index 16; decoded like the other String getters.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getPhysicalDeviceDescriptionMethod, null, -3302057025558817579L); return (String)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 16, interfaceHash);
		this.ref.invoke(call);
		String result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = (String)ois.readObject();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		catch (java.lang.ClassNotFoundException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getPhysicalDeviceName()
     */
    public String getPhysicalDeviceName() throws RemoteException, JposException
    {
	try
	{
	    // Index 17; decoded like the other String getters.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getPhysicalDeviceNameMethod, null, -1115749967077393786L); return (String)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 17, interfaceHash);
		this.ref.invoke(call);
		String result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = (String)ois.readObject();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		catch (java.lang.ClassNotFoundException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#getState()
     */
    public int getState() throws RemoteException
    {
	try
	{
	    // Returns an int through readInt on the older path and declares only RemoteException.
	    if (useNewInvoke) { Object result = this.ref.invoke(this, getStateMethod, null, 905183520575560769L); return (Integer)result; }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 18, interfaceHash);
		this.ref.invoke(call);
		int result;
		try
		{
		    ObjectInput ois = call.getInputStream();
		    result = ois.readInt();
		}
		catch (java.io.IOException e) { throw new UnmarshalException("error unmarshalling return", e); }
		finally { this.ref.done(call); }
		return result;
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#open(java.lang.String)
     */
    public void open(String logicalDeviceName) throws RemoteException, JposException
    {
	try
	{
	    // The logical device name is sent as an object; a null name goes out as a null reference,
	    // and the service decides what that means.
	    if (useNewInvoke) { this.ref.invoke(this, openMethod, new Object[]{logicalDeviceName}, -4649883205072144623L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 19, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(logicalDeviceName);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#openDrawer()
     */
    public void openDrawer() throws RemoteException, JposException
    {
	try
	{
	    // No arguments and no result: success is signalled only by invoke returning, and a
	    // JposException from the service passes through the catch chain.
	    if (useNewInvoke) { this.ref.invoke(this, openDrawerMethod, null, -8893552891198244932L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 20, interfaceHash);
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#release()
     */
    public void release() throws RemoteException, JposException
    {
	try
	{
	    // Index 21 selects release; like openDrawer it sends nothing and reads nothing.
	    if (useNewInvoke) { this.ref.invoke(this, releaseMethod, null, 8576058822482212403L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 21, interfaceHash);
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)
     */
    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException
    {
	try
	{
	    // Mirrors addDirectIOListener with its own hash and operations index 22.
	    if (useNewInvoke) { this.ref.invoke(this, removeDirectIOListenerMethod, new Object[]{listener}, 461566679886350278L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 22, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#removeStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)
     */
    public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException
    {
	try
	{
	    // Mirrors addStatusUpdateListener with its own hash and operations index 23.
	    if (useNewInvoke) { this.ref.invoke(this, removeStatusUpdateListenerMethod, new Object[]{listener}, -1618700296581765409L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 23, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeObject(listener);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#setDeviceEnabled(boolean)
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws RemoteException, JposException
    {
	try
	{
	    // The flag is boxed as Boolean for the newer protocol and written as a primitive with
	    // writeBoolean on the older path.
	    if (useNewInvoke) { this.ref.invoke(this, setDeviceEnabledMethod, new Object[]{new Boolean(deviceEnabled)}, -8592372050372271680L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 24, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(deviceEnabled);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#setFreezeEvents(boolean)
     */
    public void setFreezeEvents(boolean freezeEvents) throws RemoteException, JposException
    {
	try
	{
	    // Same pattern as setDeviceEnabled, with index 25 for setFreezeEvents.
	    if (useNewInvoke) { this.ref.invoke(this, setFreezeEventsMethod, new Object[]{new Boolean(freezeEvents)}, 3341393572402809068L); }
	    else
	    {	    
		RemoteCall call = this.ref.newCall(this, operations, 25, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    out.writeBoolean(freezeEvents);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }

    /**
     * @see uk.co.calvanex.system.jpos.services.rmi.ICashDrawerControl12Ex#waitForDrawerClose(int, int, int, int)
     */
    public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay) throws RemoteException, JposException
    {
	try
	{
	    // All four ints are boxed in parameter order, which must match the Method's parameter
	    // list.
	    if (useNewInvoke) { this.ref.invoke(this, waitForDrawerCloseMethod, new Object[]{new Integer(beepTimeout), new Integer(beepFrequency), new Integer(beepDuration), new Integer(beepDelay)}, -7363534710542245070L); }
	    else
	    {	    
		// Index 26 is the last operations entry; the table holds 27 signatures in the same
		// alphabetical order as the Method fields.
		RemoteCall call = this.ref.newCall(this, operations, 26, interfaceHash);
		try
		{
		    ObjectOutput out = call.getOutputStream();
		    // The four values are written in declaration order and read back by the service in
		    // that order, so reordering these writes would swap the beep values.
		    out.writeInt(beepTimeout);
		    out.writeInt(beepFrequency);
		    out.writeInt(beepDuration);
		    out.writeInt(beepDelay);
		}
		catch (java.io.IOException e) { throw new MarshalException("error marshalling arguments", e); }
		this.ref.invoke(call);
		this.ref.done(call);
	    }
	}
	catch (RuntimeException e) { throw e; }
	catch (RemoteException e) { throw e; }
	catch (JposException e) { throw e; }
	catch (Exception e) { throw new UnexpectedException("undeclared checked exception", e); }
    }
}

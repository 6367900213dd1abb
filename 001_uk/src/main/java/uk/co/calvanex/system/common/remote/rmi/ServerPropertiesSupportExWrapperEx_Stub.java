/*
 * Client-side RMI stub that forwards each operation of IServerPropertiesSupportExEx to a remote
 * object through the RemoteRef it is built with. A static initializer runs once when the class is
 * initialized and looks up one reflective Method per operation by name and exact parameter types,
 * caching the Class objects it needs along the way. Each public method packs its arguments into an
 * Object array, boxing primitives, and calls RemoteRef.invoke with the matching Method and a fixed
 * hash. It then casts the returned object to a reply type nested in IServerPropertiesSupportEx.
 * Runtime and remote exceptions pass through unchanged, and any other checked failure is wrapped
 * in UnexpectedException.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Final stub whose only state is the inherited remote reference plus the static Method table
 * below; equals, hashCode and toString come from RemoteObject and are based on that reference, so
 * two stubs for the same remote object compare equal.
 */
final public class ServerPropertiesSupportExWrapperEx_Stub 
	extends RemoteStub implements IServerPropertiesSupportExEx, Remote {

    // Constructors
	public ServerPropertiesSupportExWrapperEx_Stub(RemoteRef ref) {
		// RemoteObject keeps the reference in its protected field ref, which every method below
		// reads for the actual call.
		super(ref);
	}
	/**
	 * Turns a failed lookup into an Error so it can be called inside the expressions of the static
	 * initializer, which catches only NoSuchMethodException.
	 */
	static Class loadClass(String className) {
		try {
			// Class.forName(String) resolves the name through the class loader that defined this
			// stub, so every listed type must be visible to that loader.
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Only the message survives; the original ClassNotFoundException is not kept as a
			// cause, and because this runs during static initialization the whole stub class
			// becomes unusable.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}


    // Methods
    
	public IServerPropertiesSupportEx.CurrentTransLineReply currentTransLine(RemoteSupportHelper remoteSupport,boolean stacktrace)
		throws RemoteException {
		// Every remote method follows this same shape, so a change to the error handling here must
		// be repeated in all of them.
		try {
			// The long argument is the method hash the RMI runtime sends so the server can pick
			// the matching implementation; it must agree with what the server derives for the same
			// method signature or the call is rejected there. The boolean is boxed because the
			// argument array holds objects; the Method lookup records the parameter as primitive
			// boolean, and the runtime uses those parameter types when writing each argument.
			Object result = ref.invoke(this, currentTransLineMethod, 
				new Object[] {remoteSupport, new Boolean(stacktrace)}, -2705905717692856603L);
			// The cast sits inside the try, so a reply of the wrong type raises
			// ClassCastException, which the RuntimeException branch rethrows as is; a null reply
			// is returned as null.
			return (IServerPropertiesSupportEx.CurrentTransLineReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			// UnexpectedException is a RemoteException, so wrapping keeps the method within its
			// declared throws clause while still carrying the real checked exception as the cause.
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.CurrentTransactionReply currentTransaction(RemoteSupportHelper remoteSupport,boolean stacktrace)
		throws RemoteException {
		try {
			// Same call path as currentTransLine with its own Method and hash; the two hashes
			// differ because the method names differ even though the parameter lists match.
			Object result = ref.invoke(this, currentTransactionMethod, 
				new Object[] {remoteSupport, new Boolean(stacktrace)}, 8341650394151408272L);
			return (IServerPropertiesSupportEx.CurrentTransactionReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.DebugReply debug(RemoteSupportHelper remoteSupport,int debugSrc,String message)
		throws RemoteException {
		try {
			// debugSrc is boxed to Integer and later written as a primitive int because the
			// looked-up Method declares Integer.TYPE; message may be any String, including null,
			// which is sent as a null reference.
			Object result = ref.invoke(this, debugMethod, 
				new Object[] {remoteSupport, new Integer(debugSrc), message}, 8105612400268915399L);
			return (IServerPropertiesSupportEx.DebugReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			// A single-argument call: only the RemoteSupportHelper is sent, so it must be
			// serializable or a Remote object for marshalling to succeed.
			Object result = ref.invoke(this, getAllCurrencyInfoMethod, 
				new Object[] {remoteSupport}, 5064594635225129648L);
			return (IServerPropertiesSupportEx.GetAllCurrencyInfoReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper remoteSupport,String ccy)
		throws RemoteException {
		try {
			// ccy travels as a serialized String alongside the helper; the parameter order in this
			// array must match the Class array used for getCurrencyInfoMethod.
			Object result = ref.invoke(this, getCurrencyInfoMethod, 
				new Object[] {remoteSupport, ccy}, 108522655222853584L);
			return (IServerPropertiesSupportEx.GetCurrencyInfoReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetDateReply getDate(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			// getDate, getDebugLevel, getDebugWriter, getLocalDate, getLocalTimestamp,
			// getServerProperties, getTransLine and getTransaction all send just the helper and
			// differ only in Method, hash and reply cast.
			Object result = ref.invoke(this, getDateMethod, 
				new Object[] {remoteSupport}, -5069289477284556376L);
			return (IServerPropertiesSupportEx.GetDateReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetDebugLevelReply getDebugLevel(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			Object result = ref.invoke(this, getDebugLevelMethod, 
				new Object[] {remoteSupport}, 989826590757598794L);
			return (IServerPropertiesSupportEx.GetDebugLevelReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetDebugWriterReply getDebugWriter(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			// Whatever the reply object holds must itself survive serialization on the way back,
			// since the cast only happens after unmarshalling on this side.
			Object result = ref.invoke(this, getDebugWriterMethod, 
				new Object[] {remoteSupport}, 1213976786247208301L);
			return (IServerPropertiesSupportEx.GetDebugWriterReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetLocalDateReply getLocalDate(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			Object result = ref.invoke(this, getLocalDateMethod, 
				new Object[] {remoteSupport}, 7488792814974614842L);
			return (IServerPropertiesSupportEx.GetLocalDateReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			Object result = ref.invoke(this, getLocalTimestampMethod, 
				new Object[] {remoteSupport}, 5382600160888937244L);
			return (IServerPropertiesSupportEx.GetLocalTimestampReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetServerPropertiesReply getServerProperties(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			Object result = ref.invoke(this, getServerPropertiesMethod, 
				new Object[] {remoteSupport}, -8050084004973799233L);
			return (IServerPropertiesSupportEx.GetServerPropertiesReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetSupportObjectReply getSupportObject(RemoteSupportHelper remoteSupport,String name)
		throws RemoteException,PosException {
		try {
			Object result = ref.invoke(this, getSupportObjectMethod, 
				new Object[] {remoteSupport, name}, 5370105642740065700L);
			return (IServerPropertiesSupportEx.GetSupportObjectReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (PosException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper remoteSupport,Class clazz)
		throws RemoteException {
		try {
			// The Class argument is serialized as a class descriptor, so the receiving side must
			// be able to resolve that class by name for the call to unmarshal.
			Object result = ref.invoke(this, getSupportObjectByClassMethod, 
				new Object[] {remoteSupport, clazz}, -7662396054220850146L);
			return (IServerPropertiesSupportEx.GetSupportObjectByClassReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetTransLineReply getTransLine(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			Object result = ref.invoke(this, getTransLineMethod, 
				new Object[] {remoteSupport}, 9156955165626021070L);
			return (IServerPropertiesSupportEx.GetTransLineReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.GetTransactionReply getTransaction(RemoteSupportHelper remoteSupport)
		throws RemoteException {
		try {
			Object result = ref.invoke(this, getTransactionMethod, 
				new Object[] {remoteSupport}, 4345977409179616876L);
			return (IServerPropertiesSupportEx.GetTransactionReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.NewCurrencyReply newCurrency(RemoteSupportHelper remoteSupport,String ccyCode,ScaledNumber amount)
		throws RemoteException {
		try {
			// Both ccyCode and amount are sent by value; ScaledNumber therefore has to be
			// serializable, and the Method lookup lists it by exact class, not a supertype.
			Object result = ref.invoke(this, newCurrencyMethod, 
				new Object[] {remoteSupport, ccyCode, amount}, 3526022496122925167L);
			return (IServerPropertiesSupportEx.NewCurrencyReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

	public IServerPropertiesSupportEx.NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper remoteSupport,ICurrencyInfo currencyInfo, ScaledNumber amount)
		throws RemoteException {
		try {
			// currencyInfo is declared as the interface ICurrencyInfo, so the object actually
			// passed must be a serializable or Remote implementation of it.
			Object result = ref.invoke(this, newCurrencyByTypeMethod, 
				new Object[] {remoteSupport, currencyInfo, amount}, -6918541312206721918L);
			return (IServerPropertiesSupportEx.NewCurrencyByTypeReply)result;
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}

    
    // Fields
		private static final long serialVersionUID = 2L;
	/**
	 * Each field is filled once by the static initializer and then only read by the matching
	 * public method; all of them are non-null once class initialization has completed.
	 */
	private static Method currentTransLineMethod;
	private static Method currentTransactionMethod;
	private static Method debugMethod;
	private static Method getAllCurrencyInfoMethod;
	private static Method getCurrencyInfoMethod;
	private static Method getDateMethod;
	private static Method getDebugLevelMethod;
	private static Method getDebugWriterMethod;
	private static Method getLocalDateMethod;
	private static Method getLocalTimestampMethod;
	private static Method getServerPropertiesMethod;
	private static Method getSupportObjectMethod;
	private static Method getSupportObjectByClassMethod;
	private static Method getTransLineMethod;
	private static Method getTransactionMethod;
	private static Method newCurrencyMethod;
	private static Method newCurrencyByTypeMethod;

    // Init block 
	static Class rmiInterfaceClass;
	/**
	 * These Class caches have no initializers and are declared before the static block, so they
	 * start as null and are set lazily on first use inside that block; adding initializers after
	 * the block would overwrite the values it stored.
	 */
	static Class remoteSupportHelperClass;
	static Class stringClass;
	static Class classType;
	static Class scaledNumberClass;
	static Class currencyInfoClass;
	
    static {
		// All lookups run once, in order, when the class is initialized, before any method can be
		// called on an instance.
		try {
			// Each ternary loads a class only when its cache field is still null, so the first
			// statement loads the interface and helper classes and every later statement reuses
			// them; getMethod requires the exact parameter list, so a mismatch with the interface
			// throws NoSuchMethodException.
			currentTransLineMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("currentTransLine", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), Boolean.TYPE});
			currentTransactionMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("currentTransaction", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), Boolean.TYPE});
			// Primitive parameters are named by their TYPE constants (Integer.TYPE here,
			// Boolean.TYPE above); using the wrapper class instead would not match an int or
			// boolean parameter and the lookup would fail.
			debugMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("debug", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), Integer.TYPE, stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			getAllCurrencyInfoMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getAllCurrencyInfo", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getCurrencyInfoMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getCurrencyInfo", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			getDateMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getDate", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getDebugLevelMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getDebugLevel", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getDebugWriterMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getDebugWriter", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getLocalDateMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getLocalDate", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getLocalTimestampMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getLocalTimestamp", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getServerPropertiesMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getServerProperties", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getSupportObjectMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getSupportObject", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String"))});
			// The Class parameter type is looked up by name like the others and stored in
			// classType for any later use within this block.
			getSupportObjectByClassMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getSupportObjectByClass", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), classType != null ? classType : (classType = loadClass("java.lang.Class"))});
			getTransLineMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getTransLine", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			getTransactionMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("getTransaction", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper"))});
			newCurrencyMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("newCurrency", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), scaledNumberClass != null ? scaledNumberClass : (scaledNumberClass = loadClass("uk.co.calvanex.util.ScaledNumber"))});
			// Last lookup: ICurrencyInfo is loaded here for the first time, while the ScaledNumber
			// class is reused from the cache filled by the newCurrency lookup above.
			newCurrencyByTypeMethod = (rmiInterfaceClass != null ? rmiInterfaceClass : (rmiInterfaceClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerPropertiesSupportExEx"))).getMethod("newCurrencyByType", 
				new Class[] {remoteSupportHelperClass != null ? remoteSupportHelperClass : (remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper")), currencyInfoClass != null ? currencyInfoClass : (currencyInfoClass = loadClass("uk.co.calvanex.system.iface.ICurrencyInfo")), scaledNumberClass != null ? scaledNumberClass : (scaledNumberClass = loadClass("uk.co.calvanex.util.ScaledNumber"))});
		} catch (NoSuchMethodException ex) {
			// Throwing an Error from a static initializer propagates as is and leaves the class in
			// a failed state, so later attempts to use the stub fail with NoClassDefFoundError;
			// the method name and the original exception are not kept in this message.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

}

package uk.co.calvanex.system.common.remote.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerFileSystemEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * IServerFileSystemExEx.<br>
 * Client stub class. Implements the IServerFileSystemExEx interface.
 */
public final class ServerFileSystemExWrapperEx_Stub extends RemoteStub implements IServerFileSystemExEx, Remote {

	/**
	 * Stubs are serialized to clients, so this value must stay the same across builds that
	 * exchange stub instances. Changing it makes older serialized stubs fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	private static Method currentTransLineMethod;
	private static Method currentTransactionMethod;
	private static Method debugMethod;
	private static Method deleteFileMethod;
	private static Method dirMethod;
	private static Method getAllCurrencyInfoMethod;
	private static Method getCurrencyInfoMethod;
	private static Method getDebugLevelMethod;
	private static Method getDebugWriterMethod;
	private static Method getFilePathMethod;
	private static Method getSupportObjectMethod;
	private static Method getSupportObjectByClassMethod;
	private static Method getTransLineMethod;
	private static Method getTransactionMethod;
	private static Method newCurrencyMethod;
	private static Method newCurrencyByTypeMethod;
	private static Method readFileMethod;
	private static Method writeFileMethod;

	/**
	 * These Class fields must stay textually above the static block. Static initializers run in
	 * source order, so moving them below would leave them null when getMethod runs.
	 */
	static Class serverFileSystemExExClass = loadClass("uk.co.calvanex.system.common.remote.rmi.IServerFileSystemExEx");
	static Class remoteSupportHelperClass = loadClass("uk.co.calvanex.system.base.server.RemoteSupportHelper");
	static Class stringClass = loadClass("java.lang.String");
	/**
	 * Class.forName needs the binary array name here. Primitive parameters use boolean.class and
	 * int.class directly because forName cannot load primitive types.
	 */
	static Class stringArrayClass = loadClass("[Ljava.lang.String;");
	static Class classClass = loadClass("java.lang.Class");
	static Class scaledNumberClass = loadClass("uk.co.calvanex.util.ScaledNumber");
	static Class currencyInfoClass = loadClass("uk.co.calvanex.system.iface.ICurrencyInfo");


	static {
		// Each lookup must name the exact parameter types declared on IServerFileSystemExEx. A
		// single mismatch fails initialisation of the whole class, so no method of this stub can
		// then be used.
		try {
			currentTransLineMethod = serverFileSystemExExClass.getMethod("currentTransLine", new Class[] {remoteSupportHelperClass, boolean.class});
			currentTransactionMethod = serverFileSystemExExClass.getMethod("currentTransaction", new Class[] {remoteSupportHelperClass, boolean.class});
			debugMethod = serverFileSystemExExClass.getMethod("debug", new Class[] {remoteSupportHelperClass, int.class, stringClass});
			deleteFileMethod = serverFileSystemExExClass.getMethod("deleteFile", new Class[] {remoteSupportHelperClass, stringClass});
			dirMethod = serverFileSystemExExClass.getMethod("dir", new Class[] {remoteSupportHelperClass, stringArrayClass});
			getAllCurrencyInfoMethod = serverFileSystemExExClass.getMethod("getAllCurrencyInfo", new Class[] {remoteSupportHelperClass});
			getCurrencyInfoMethod = serverFileSystemExExClass.getMethod("getCurrencyInfo", new Class[] {remoteSupportHelperClass, stringClass});
			getDebugLevelMethod = serverFileSystemExExClass.getMethod("getDebugLevel", new Class[] {remoteSupportHelperClass});
			getDebugWriterMethod = serverFileSystemExExClass.getMethod("getDebugWriter", new Class[] {remoteSupportHelperClass});
			getFilePathMethod = serverFileSystemExExClass.getMethod("getFilePath", new Class[] {remoteSupportHelperClass, stringClass});
			getSupportObjectMethod = serverFileSystemExExClass.getMethod("getSupportObject", new Class[] {remoteSupportHelperClass, stringClass});
			getSupportObjectByClassMethod = serverFileSystemExExClass.getMethod("getSupportObjectByClass", new Class[] {remoteSupportHelperClass, classClass});
			getTransLineMethod = serverFileSystemExExClass.getMethod("getTransLine", new Class[] {remoteSupportHelperClass});
			getTransactionMethod = serverFileSystemExExClass.getMethod("getTransaction", new Class[] {remoteSupportHelperClass});
			newCurrencyMethod = serverFileSystemExExClass.getMethod("newCurrency", new Class[] {remoteSupportHelperClass, stringClass, scaledNumberClass});
			newCurrencyByTypeMethod = serverFileSystemExExClass.getMethod("newCurrencyByType", new Class[] {remoteSupportHelperClass, currencyInfoClass, scaledNumberClass});
			readFileMethod = serverFileSystemExExClass.getMethod("readFile", new Class[] {remoteSupportHelperClass, stringClass});
			writeFileMethod = serverFileSystemExExClass.getMethod("writeFile", new Class[] {remoteSupportHelperClass, stringArrayClass});
		}
		catch (NoSuchMethodException e) {
			// NoSuchMethodError is an Error, so it leaves the initializer unwrapped, and later
			// attempts to use the class fail with NoClassDefFoundError. The method name carried by
			// the NoSuchMethodException is not kept.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}


	/**
	 * Intialise a new instance of ServerFileSystemExWrapperEx_Stub
	 * @param	ref	RemoteRef
	 */
	public ServerFileSystemExWrapperEx_Stub(RemoteRef ref) {
		// The RMI runtime builds the stub through this single RemoteRef constructor. Every call
		// below goes through the stored ref.
		super(ref);
	}


	/**
	 * Load class
	 * @param name	class name
	 * @return	the loaded class
	 */
	static Class loadClass(String name) {

		// Turns the checked exception into an Error so this can be called from static field
		// initializers, which cannot throw checked exceptions.
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// Only the message is kept; the ClassNotFoundException is not attached as a cause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}


	/**
	 * Method currentTransLine
	 * @param helper	RemoteSupportHelper
	 * @param flag	boolean
	 * @return	CurrentTransLineReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean flag) throws RemoteException {

		try {
			// The long is the method hash the server uses to pick the target method. It must match
			// the server side for this exact signature, so it changes whenever the name or
			// parameter types change. The boolean is boxed because invoke takes only objects.
			Object ret = ref.invoke(this, currentTransLineMethod, new Object[] {helper, new Boolean(flag)}, -8676072873305411041L);
			// A reply of any other type throws ClassCastException, which the first catch clause
			// passes on unchanged.
			return (IServerFileSystemEx.CurrentTransLineReply)ret;
		}
		catch(RuntimeException e) {
			// Runtime and remote exceptions pass through as raised. These clauses must stay above
			// the catch of Exception, or they would be wrapped too.
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			// Any other checked exception is not declared by this method, so it is wrapped in
			// UnexpectedException, a RemoteException, to fit the throws clause.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method currentTransaction
	 * @param helper	RemoteSupportHelper
	 * @param flag	boolean
	 * @return	CurrentTransactionReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.CurrentTransactionReply currentTransaction(RemoteSupportHelper helper, boolean flag) throws RemoteException {

		try {
			Object ret = ref.invoke(this, currentTransactionMethod, new Object[] {helper, new Boolean(flag)}, -9186768320505771312L);
			return (IServerFileSystemEx.CurrentTransactionReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method debug
	 * @param helper	RemoteSupportHelper
	 * @param level	int
	 * @param message	String
	 * @return	DebugReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.DebugReply debug(RemoteSupportHelper helper, int level, String message) throws RemoteException {

		try {
			// level is boxed into an Integer for the Object argument list, as the flag is in the
			// methods above.
			Object ret = ref.invoke(this, debugMethod, new Object[] {helper, new Integer(level), message}, 7967216127605484256L);
			return (IServerFileSystemEx.DebugReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method deleteFile
	 * @param helper	RemoteSupportHelper
	 * @param fileName	String
	 * @return	DeleteFileReply
	 * @throws	RemoteException If a communications error occurs
	 * @throws	VException
	 */
	public IServerFileSystemEx.DeleteFileReply deleteFile(RemoteSupportHelper helper, String fileName) throws RemoteException, VException {

		try {
			// Same call pattern as above, with the hash for deleteFile's own signature.
			Object ret = ref.invoke(this, deleteFileMethod, new Object[] {helper, fileName}, -7797364517228375885L);
			return (IServerFileSystemEx.DeleteFileReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(VException e) {
			// VException is declared by this method, so it reaches the caller as thrown by the
			// server instead of being wrapped. Any further exception added to the interface method
			// needs its own clause above the catch of Exception.
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method dir
	 * @param helper	RemoteSupportHelper
	 * @param args	String[]
	 * @return	DirReply
	 * @throws	RemoteException	If a communications error occurs
	 * @throws	VException
	 */
	public IServerFileSystemEx.DirReply dir(RemoteSupportHelper helper, String[] args) throws RemoteException, VException {

		try {
			// args travels as one element of the argument list, not spread into it, matching the
			// single String array parameter looked up for dir.
			Object ret = ref.invoke(this, dirMethod, new Object[] {helper, args}, 6897476595263134813L);
			return (IServerFileSystemEx.DirReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(VException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getAllCurrencyInfo
	 * @param helper	RemoteSupportHelper
	 * @return	GetAllCurrencyInfoReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper) throws RemoteException {

		try {
			Object ret = ref.invoke(this, getAllCurrencyInfoMethod, new Object[] {helper}, -3859534135606514349L);
			return (IServerFileSystemEx.GetAllCurrencyInfoReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getCurrencyInfo
	 * @param helper	RemoteSupportHelper
	 * @param name	String
	 * @return	GetCurrencyInfoReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String name) throws RemoteException {

		try {
			Object ret = ref.invoke(this, getCurrencyInfoMethod, new Object[] {helper, name}, 5302344826899806917L);
			return (IServerFileSystemEx.GetCurrencyInfoReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getDebugLevel
	 * @param helper	RemoteSupportHelper
	 * @return	GetDebugLevelReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper) throws RemoteException {

		try {
			Object ret = ref.invoke(this, getDebugLevelMethod, new Object[] {helper}, 8284993959831009889L);
			return (IServerFileSystemEx.GetDebugLevelReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getDebugWriter
	 * @param helper	RemoteSupportHelper
	 * @return	GetDebugWriterReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper) throws RemoteException {

		try {
			Object ret = ref.invoke(this, getDebugWriterMethod, new Object[] {helper}, 2691950588630456449L);
			return (IServerFileSystemEx.GetDebugWriterReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getFilePath
	 * @param helper	RemoteSupportHelper
	 * @param fileName	String
	 * @return	GetFilePathReply
	 * @throws	RemoteException	If a communications error occurs
	 * @throws	VException
	 */
	public IServerFileSystemEx.GetFilePathReply getFilePath(RemoteSupportHelper helper, String fileName) throws RemoteException, VException {

		try {
			Object ret = ref.invoke(this, getFilePathMethod, new Object[] {helper, fileName}, -83380763916409096L);
			return (IServerFileSystemEx.GetFilePathReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(VException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Get the requested object supported by the server
	 * @param helper	RemoteSupportHelper
	 * @param identifier	requested object identifier
	 * @return	GetSupportObjectReply
	 * @throws	RemoteException	If a communications error occurs
	 * @throws	PosException
	 */
	public IServerFileSystemEx.GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String identifier) throws RemoteException, PosException {

		try {
			// The identifier goes to the server as given; the stub does no check on it.
			Object ret = ref.invoke(this, getSupportObjectMethod, new Object[] {helper, identifier}, -4880480069486528708L);
			return (IServerFileSystemEx.GetSupportObjectReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(PosException e) {
			// PosException is declared here, unlike the file methods, which declare VException. It
			// passes through unwrapped for the same reason.
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getSupportObjectByClass
	 * @param helper	RemoteSupportHelper
	 * @param supportClass	Class
	 * @return	GetSupportObjectByClassReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper, Class supportClass) throws RemoteException {

		try {
			// The Class object is itself sent as an argument, so the server must be able to load
			// that class when it receives it.
			Object ret = ref.invoke(this, getSupportObjectByClassMethod, new Object[] {helper, supportClass}, -5795047168434919368L);
			return (IServerFileSystemEx.GetSupportObjectByClassReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getTransLine
	 * @param helper	RemoteSupportHelper
	 * @return	GetTransLineReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetTransLineReply getTransLine(RemoteSupportHelper helper) throws RemoteException {

		try {
			Object ret = ref.invoke(this, getTransLineMethod, new Object[] {helper}, -4801487989253491145L);
			return (IServerFileSystemEx.GetTransLineReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method getTransaction
	 * @param helper	RemoteSupportHelper
	 * @return	GetTransactionReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.GetTransactionReply getTransaction(RemoteSupportHelper helper) throws RemoteException {

		try {
			Object ret = ref.invoke(this, getTransactionMethod, new Object[] {helper}, -8978599524980424595L);
			return (IServerFileSystemEx.GetTransactionReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method newCurrency
	 * @param helper	RemoteSupportHelper
	 * @param name	String
	 * @param amount	ScaledNumber
	 * @return	NewCurrencyReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.NewCurrencyReply newCurrency(RemoteSupportHelper helper, String name, ScaledNumber amount) throws RemoteException {

		try {
			Object ret = ref.invoke(this, newCurrencyMethod, new Object[] {helper, name, amount}, 4845497155156029566L);
			return (IServerFileSystemEx.NewCurrencyReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method newCurrencyByType
	 * @param helper	RemoteSupportHelper
	 * @param currencyInfo	ICurrencyInfo
	 * @param amount	ScaledNumber
	 * @return	NewCurrencyByTypeReply
	 * @throws	RemoteException	If a communications error occurs
	 */
	public IServerFileSystemEx.NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo currencyInfo, ScaledNumber amount) throws RemoteException {

		try {
			Object ret = ref.invoke(this, newCurrencyByTypeMethod, new Object[] {helper, currencyInfo, amount}, -1365616127616047371L);
			return (IServerFileSystemEx.NewCurrencyByTypeReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method readFile
	 * @param helper	RemoteSupportHelper
	 * @param fileName	String
	 * @return	ReadFileReply
	 * @throws	RemoteException	If a communications error occurs
	 * @throws	VException
	 */
	public IServerFileSystemEx.ReadFileReply readFile(RemoteSupportHelper helper, String fileName) throws RemoteException, VException {

		try {
			Object ret = ref.invoke(this, readFileMethod, new Object[] {helper, fileName}, 688773368862552561L);
			return (IServerFileSystemEx.ReadFileReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(VException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}


	/**
	 * Method writeFile
	 * @param helper	RemoteSupportHelper
	 * @param args	String[]
	 * @return	WriteFileReply
	 * @throws	RemoteException	If a communications error occurs
	 * @throws	VException
	 */
	public IServerFileSystemEx.WriteFileReply writeFile(RemoteSupportHelper helper, String[] args) throws RemoteException, VException {

		try {
			// As with dir, the String array is one argument, not spread into the list.
			Object ret = ref.invoke(this, writeFileMethod, new Object[] {helper, args}, 2009500215983349579L);
			return (IServerFileSystemEx.WriteFileReply)ret;
		}
		catch(RuntimeException e) {
			throw e;
		}
		catch(RemoteException e) {
			throw e;
		}
		catch(VException e) {
			throw e;
		}
		catch(Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}

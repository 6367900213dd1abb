/*
 * Client-side counterpart of the file system skeleton. Each method packs its arguments into a
 * GeneralRequestEx addressed to service "ServerFileSystem" under its own method name, hands it to
 * the static GeneralRequestor.process, and casts the response's data field to the reply type it
 * declares. The methods hold no state and may be called in any order. In every method ThreadDeath
 * passes through unchanged, and methods that declare a checked exception rethrow that type as is.
 * Any other throwable, including a ClassCastException from an unexpected reply, is wrapped in
 * NetworkException or, for methods without a throws clause, in FatalError.
 */
package uk.co.calvanex.system.common.remote.http;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralRequestor;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.common.remote.IServerFileSystemEx;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * <b>ServerFileSystemStub</b> is a client stub
 * for the remote interface IServerFileSystemEx.
 *
 * @see <code>GeneralRequestor</code>
 */
public class ServerFileSystemStub implements IServerFileSystemEx {

/**
 * There are no fields to set up, so one instance can serve any number of calls.
 */
public ServerFileSystemStub() {
}
public DirReply dir(RemoteSupportHelper RemoteSupportHelper_HELPER, String[] dir) throws VException {
	try {
		// The argument array order must match the positional casts in the skeleton's dir branch:
		// helper at index 0, the directory path array at index 1.
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","dir",new Object[]{RemoteSupportHelper_HELPER,dir});
		// Two casts happen here: the response must be a GeneralResponseEx and its data must be a
		// DirReply. A failure of either is a ClassCastException and ends in the Throwable handler
		// below.
		return (DirReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (VException e) {
		// Declared application errors cross back to the caller unwrapped, so they are not mistaken
		// for network failures.
		throw e;
	}
	catch (ThreadDeath e) {
		// ThreadDeath is caught ahead of Throwable so that a thread being stopped is not converted
		// into a NetworkException.
		throw e;
	}
	catch (Throwable t) {
		// Anything else, such as a transport failure or a bad cast, becomes a NetworkException
		// carrying the original throwable as its argument.
		throw new NetworkException(t);
	}
}
public GetFilePathReply getFilePath(RemoteSupportHelper RemoteSupportHelper_HELPER, String dir) throws VException {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getFilePath",new Object[]{RemoteSupportHelper_HELPER,dir});
		return (GetFilePathReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (VException e) {
		throw e;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new NetworkException(t);
	}
}
public WriteFileReply writeFile(RemoteSupportHelper RemoteSupportHelper_HELPER, String[] file) throws VException {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","writeFile",new Object[]{RemoteSupportHelper_HELPER,file});
		return (WriteFileReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (VException e) {
		throw e;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new NetworkException(t);
	}
}
public ReadFileReply readFile(RemoteSupportHelper RemoteSupportHelper_HELPER, String file) throws VException {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","readFile",new Object[]{RemoteSupportHelper_HELPER,file});
		return (ReadFileReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (VException e) {
		throw e;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new NetworkException(t);
	}
}
public DeleteFileReply deleteFile(RemoteSupportHelper RemoteSupportHelper_HELPER, String file) throws VException {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","deleteFile",new Object[]{RemoteSupportHelper_HELPER,file});
		return (DeleteFileReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (VException e) {
		throw e;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new NetworkException(t);
	}
}
/**
 * debug declares no checked exception, so its catch-all wraps failures in FatalError, which the
 * compiler allows only because that type is unchecked.
 */
public DebugReply debug(RemoteSupportHelper RemoteSupportHelper_HELPER, int level, String info) {
	try {
		// The int level is boxed as an Integer because params is an Object array. The skeleton
		// casts params[1] back to Integer and unboxes it, so boxing it as any other number type
		// would fail on the server.
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","debug",new Object[]{RemoteSupportHelper_HELPER,new Integer(level),info});
		return (DebugReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
/**
 * getSupportObject rethrows PosException instead of VException, matching its own throws clause;
 * NetworkException must also fit that clause for this method to compile.
 */
public GetSupportObjectReply getSupportObject(RemoteSupportHelper RemoteSupportHelper_HELPER, String objName) throws PosException {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getSupportObject",new Object[]{RemoteSupportHelper_HELPER,objName});
		return (GetSupportObjectReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (PosException e) {
		throw e;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new NetworkException(t);
	}
}
/**
 * From here to the end of the class every method has the same shape as debug: no throws clause,
 * ThreadDeath passed through, and everything else wrapped in FatalError.
 */
public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper RemoteSupportHelper_HELPER, Class type) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getSupportObjectByClass",new Object[]{RemoteSupportHelper_HELPER,type});
		return (GetSupportObjectByClassReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper RemoteSupportHelper_HELPER, ICurrencyInfo info, ScaledNumber rate) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","newCurrencyByType",new Object[]{RemoteSupportHelper_HELPER,info,rate});
		return (NewCurrencyByTypeReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public NewCurrencyReply newCurrency(RemoteSupportHelper RemoteSupportHelper_HELPER, String code, ScaledNumber rate) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","newCurrency",new Object[]{RemoteSupportHelper_HELPER,code,rate});
		return (NewCurrencyReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper RemoteSupportHelper_HELPER, String code) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getCurrencyInfo",new Object[]{RemoteSupportHelper_HELPER,code});
		return (GetCurrencyInfoReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper RemoteSupportHelper_HELPER) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getAllCurrencyInfo",new Object[]{RemoteSupportHelper_HELPER});
		return (GetAllCurrencyInfoReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public CurrentTransactionReply currentTransaction(RemoteSupportHelper RemoteSupportHelper_HELPER, boolean exception) {
	try {
		// The flag is boxed as a Boolean to match the skeleton's (Boolean)params[1] cast for
		// currentTransaction.
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","currentTransaction",new Object[]{RemoteSupportHelper_HELPER,new Boolean(exception)});
		return (CurrentTransactionReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public CurrentTransLineReply currentTransLine(RemoteSupportHelper RemoteSupportHelper_HELPER, boolean exception) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","currentTransLine",new Object[]{RemoteSupportHelper_HELPER,new Boolean(exception)});
		return (CurrentTransLineReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public GetTransactionReply getTransaction(RemoteSupportHelper RemoteSupportHelper_HELPER) {
	try {
		// Calls that take only the helper send a one-element array, so the skeleton reads nothing
		// beyond params[0] for them.
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getTransaction",new Object[]{RemoteSupportHelper_HELPER});
		return (GetTransactionReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public GetTransLineReply getTransLine(RemoteSupportHelper RemoteSupportHelper_HELPER) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getTransLine",new Object[]{RemoteSupportHelper_HELPER});
		return (GetTransLineReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public GetDebugLevelReply getDebugLevel(RemoteSupportHelper RemoteSupportHelper_HELPER) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getDebugLevel",new Object[]{RemoteSupportHelper_HELPER});
		return (GetDebugLevelReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		throw new FatalError(t);
	}
}
public GetDebugWriterReply getDebugWriter(RemoteSupportHelper RemoteSupportHelper_HELPER) {
	try {
		GeneralRequestEx request = new GeneralRequestEx("ServerFileSystem","getDebugWriter",new Object[]{RemoteSupportHelper_HELPER});
		return (GetDebugWriterReply)((GeneralResponseEx)GeneralRequestor.process(request)).data;
	}
	catch (ThreadDeath e) {
		throw e;
	}
	catch (Throwable t) {
		// A ClassCastException from a reply that is not a GetDebugWriterReply also lands here and
		// reaches the caller as a FatalError.
		throw new FatalError(t);
	}
}
}

/*
 * Receives a decoded request on the server side and turns it into a call on the inherited
 * ServerFileSystemEx methods. process reads the method name from the request and picks the
 * matching branch by exact string comparison. It casts each entry of the positional params array
 * to the type that method expects and wraps whatever the method returns in a GeneralResponseEx.
 * The name strings and parameter order here must match what ServerFileSystemStub sends, since only
 * position links a client argument to a server parameter. An unmatched name ends in
 * NoSuchMethodException, and any throwable from the called method leaves process unchanged.
 */
package uk.co.calvanex.system.common.remote.http;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.common.remote.ServerFileSystemEx;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface2.IServiceSkel;
import uk.co.calvanex.util.ScaledNumber;

/**
 * <b>ServerFileSystemSkel</b> is a server skeleton
 * for class ServerFileSystemEx.
 *
 * @see <code>GeneralRequestor</code>
 */
public class ServerFileSystemSkel extends ServerFileSystemEx implements IServiceSkel {

/**
 * Create a skeleton with a default
 * no-parameters constructor.
 */
public ServerFileSystemSkel() {
}

/**
 * Process a general request.
 *
 * @param request A request.
 * @return A general response.
 * @exception <code>NoSuchMethodException</code> if the method does not exist or throwable from the function call.
 */
public GeneralResponse process(GeneralRequest request) throws Throwable {
	// The request must be a GeneralRequestEx; any other GeneralRequest subtype fails here with
	// ClassCastException before any branch is tried. Every branch below reads params[0] as the
	// RemoteSupportHelper. Primitive arguments arrive boxed, so debug takes an Integer at
	// params[1] and the two current* calls take a Boolean, and each is unboxed before the call.
	Object[] params = ((GeneralRequestEx)request).params;
	
	// Branches are tested in order and names are case-sensitive. For example, a request with
	// method "readFile" and params {helper, "a.txt"} reaches readFile(helper, "a.txt"), while
	// "ReadFile" falls through to the NoSuchMethodException whose message is service, then ".",
	// then method.
	if (request.method.equals("dir"))
		return new GeneralResponseEx(dir((RemoteSupportHelper)params[0],(String[])params[1]));

	else if (request.method.equals("getFilePath"))
		return new GeneralResponseEx(getFilePath((RemoteSupportHelper)params[0],(String)params[1]));

	else if (request.method.equals("writeFile"))
		return new GeneralResponseEx(writeFile((RemoteSupportHelper)params[0],(String[])params[1]));

	else if (request.method.equals("readFile"))
		return new GeneralResponseEx(readFile((RemoteSupportHelper)params[0],(String)params[1]));

	else if (request.method.equals("deleteFile"))
		return new GeneralResponseEx(deleteFile((RemoteSupportHelper)params[0],(String)params[1]));

	else if (request.method.equals("debug"))
		return new GeneralResponseEx(debug((RemoteSupportHelper)params[0],((Integer)params[1]).intValue(),(String)params[2]));

	else if (request.method.equals("getSupportObject"))
		return new GeneralResponseEx(getSupportObject((RemoteSupportHelper)params[0],(String)params[1]));

	else if (request.method.equals("getSupportObjectByClass"))
		return new GeneralResponseEx(getSupportObjectByClass((RemoteSupportHelper)params[0],(Class)params[1]));

	else if (request.method.equals("newCurrencyByType"))
		return new GeneralResponseEx(newCurrencyByType((RemoteSupportHelper)params[0],(ICurrencyInfo)params[1],(ScaledNumber)params[2]));

	else if (request.method.equals("newCurrency"))
		return new GeneralResponseEx(newCurrency((RemoteSupportHelper)params[0],(String)params[1],(ScaledNumber)params[2]));

	else if (request.method.equals("getCurrencyInfo"))
		return new GeneralResponseEx(getCurrencyInfo((RemoteSupportHelper)params[0],(String)params[1]));

	else if (request.method.equals("getAllCurrencyInfo"))
		return new GeneralResponseEx(getAllCurrencyInfo((RemoteSupportHelper)params[0]));

	else if (request.method.equals("currentTransaction"))
		return new GeneralResponseEx(currentTransaction((RemoteSupportHelper)params[0],((Boolean)params[1]).booleanValue()));

	else if (request.method.equals("currentTransLine"))
		return new GeneralResponseEx(currentTransLine((RemoteSupportHelper)params[0],((Boolean)params[1]).booleanValue()));

	else if (request.method.equals("getTransaction"))
		return new GeneralResponseEx(getTransaction((RemoteSupportHelper)params[0]));

	else if (request.method.equals("getTransLine"))
		return new GeneralResponseEx(getTransLine((RemoteSupportHelper)params[0]));

	else if (request.method.equals("getDebugLevel"))
		return new GeneralResponseEx(getDebugLevel((RemoteSupportHelper)params[0]));

	else if (request.method.equals("getDebugWriter"))
		return new GeneralResponseEx(getDebugWriter((RemoteSupportHelper)params[0]));

	else
		throw new NoSuchMethodException(request.service+"."+request.method);
}
}

/*
 * Server-side dispatcher for ServerPropertiesSupportEx. process matches the request's method name
 * against a fixed set of strings, casts the positional params to the target method's parameter
 * types, calls the inherited method and wraps its return value in a GeneralResponseEx. Four names
 * are specific to this service (getDate, getServerProperties, getLocalDate, getLocalTimestamp).
 * The rest, from debug to getDebugWriter, use the same names and parameter layouts as the file
 * system skeleton. A caller must send names and argument order exactly as these branches expect,
 * and an unknown name raises NoSuchMethodException naming service and method.
 */
package uk.co.calvanex.system.common.remote.http;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.common.remote.ServerPropertiesSupportEx;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface2.IServiceSkel;
import uk.co.calvanex.util.ScaledNumber;

/**
 * <b>ServerPropertiesSupportSkel</b> is a server skeleton
 * for class ServerPropertiesSupportEx.
 *
 * @see <code>GeneralRequestor</code>
 */
public class ServerPropertiesSupportSkel extends ServerPropertiesSupportEx implements IServiceSkel {

/**
 * Create a skeleton with a default
 * no-parameters constructor.
 */
public ServerPropertiesSupportSkel() {
}

/**
 * Process a general request.
 *
 * @param request A request.
 * @return A general response.
 * @exception <code>NoSuchMethodException</code> if the method does not exist or throwable from the function call.
 */
public GeneralResponse process(GeneralRequest request) throws Throwable {
	// Casting to GeneralRequestEx gives access to the params array. The four date and properties
	// calls read only params[0], the RemoteSupportHelper, so any extra entries in the array are
	// ignored for them.
	Object[] params = ((GeneralRequestEx)request).params;
	
	// Exceptions thrown by the called method are not caught here and leave process as they are,
	// since it declares Throwable. For debug, a params[1] that is not an Integer fails in the cast
	// with ClassCastException before debug runs.
	if (request.method.equals("getDate"))
		return new GeneralResponseEx(getDate((RemoteSupportHelper)params[0]));

	else if (request.method.equals("getServerProperties"))
		return new GeneralResponseEx(getServerProperties((RemoteSupportHelper)params[0]));

	else if (request.method.equals("getLocalDate"))
		return new GeneralResponseEx(getLocalDate((RemoteSupportHelper)params[0]));

	else if (request.method.equals("getLocalTimestamp"))
		return new GeneralResponseEx(getLocalTimestamp((RemoteSupportHelper)params[0]));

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

/*
 * Every public method here follows the same path: it builds a new RemoteSupportHelper from
 * configInfo and the current getSendTransactionToServer() value, calls the method of the same name
 * on server, passes configInfo to the reply's unpack, and only then returns the reply's
 * getRetcode(). The host comes from "beanstore.ServerPropertiesSupport.server", falling back to
 * "beanstore.server" and then to "localhost". With neither key set, both factories receive
 * "localhost". Both fields are set when the object is constructed, so server already exists when
 * start() runs.
 */
package uk.co.calvanex.system.common.remote;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import uk.co.calvanex.system.base.server.BasicRemoteSupportStub;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.IServerPropertiesSupport;
import uk.co.calvanex.system.common.remote.http.ServerPropertiesSupportFactory;
import uk.co.calvanex.system.common.remote.rmi.ServerPropertiesSupportExFactory;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

// Client-side proxy for the "ServerPropertiesSupport" support object. It
// implements the IServerPropertiesSupport interface by forwarding each call
// to the server (over HTTP or RMI) and unpacking the reply.

public class ServerPropertiesSupport
	extends BasicRemoteSupportStub
	implements IServerPropertiesSupport
{
	//================================================================================
	// construction
	//================================================================================

	@Override
	public void start()
	{
		// invoke superclass method
		super.start();
		// signal success
		debug(DEBUG_NORMAL, "client-side networking for support object \"ServerPropertiesSupport\" on server \"" + hostname + "\"");
	}

	//================================================================================
	// members
	//================================================================================

	private String hostname = NetworkConfig.getString(
		"beanstore.ServerPropertiesSupport.server",
		NetworkConfig.getString("beanstore.server", "localhost"));

	/**
	 * useHttp selects the HTTP factory when true and the RMI factory otherwise; both receive the
	 * hostname resolved above, so hostname must stay declared before this field, since this
	 * initializer reads it.
	 */
	private IServerPropertiesSupportEx server = useHttp
		? ServerPropertiesSupportFactory.newServerPropertiesSupport(hostname)
		: ServerPropertiesSupportExFactory.newServerPropertiesSupportEx(hostname);

	//================================================================================
	// methods
	//================================================================================

	@Override
	public Date getDate()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetDateReply reply = server.getDate(helper);
		// unpack runs before getRetcode here and in every other method, so the reply has been
		// applied against configInfo before its value is handed back.
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * A fresh helper is built on each call, so a change to getSendTransactionToServer() takes
	 * effect on the next request rather than being fixed at construction.
	 */
	@Override
	public Properties getServerProperties()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetServerPropertiesReply reply = server.getServerProperties(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * getLocalDate and getLocalTimestamp below come back from the server's
	 * IServerPropertiesSupport, not from this machine's clock.
	 */
	@Override
	public LocalDate getLocalDate()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetLocalDateReply reply = server.getLocalDate(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * Same request, unpack, return sequence as getLocalDate, with a LocalTimestamp as the value.
	 */
	@Override
	public LocalTimestamp getLocalTimestamp()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetLocalTimestampReply reply = server.getLocalTimestamp(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * Because debug is overridden here, calls to debug from this object, including the one in
	 * start(), are sent to the server instead of being logged locally.
	 */
	@Override
	public void debug(int level, String message)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method
		IServerPropertiesSupportEx.DebugReply reply = server.debug(helper, level, message);
		// debug returns nothing, but the reply is still unpacked so its effects on configInfo are
		// applied just as in the methods that return a value.
		reply.unpack(configInfo);
	}

	/**
	 * This is the only method here declaring PosException; it comes from server.getSupportObject
	 * and reaches the caller unchanged, and in that case unpack is skipped.
	 */
	@Override
	public ISupport getSupportObject(String key) throws PosException
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetSupportObjectReply reply = server.getSupportObject(helper, key);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * The Class argument is passed straight to the server, which looks up matching support objects
	 * there and returns them as an array.
	 */
	@Override
	public ISupport[] getSupportObjectByClass(Class clazz)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetSupportObjectByClassReply reply = server.getSupportObjectByClass(helper, clazz);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * currencyInfo and value are sent as given; the server builds the ICurrency and this method
	 * returns whatever the reply holds.
	 */
	@Override
	public ICurrency newCurrencyByType(ICurrencyInfo currencyInfo, ScaledNumber value)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.NewCurrencyByTypeReply reply = server.newCurrencyByType(helper, currencyInfo, value);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * Like newCurrencyByType, but the server resolves the currency from its code string.
	 */
	@Override
	public ICurrency newCurrency(String code, ScaledNumber value)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.NewCurrencyReply reply = server.newCurrency(helper, code, value);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	@Override
	public ICurrencyInfo getCurrencyInfo(String code)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetCurrencyInfoReply reply = server.getCurrencyInfo(helper, code);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * Returns the array exactly as the reply carries it.
	 */
	@Override
	public ICurrencyInfo[] getAllCurrencyInfo()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetAllCurrencyInfoReply reply = server.getAllCurrencyInfo(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * The create flag is forwarded unchanged; whether a transaction is made when none exists is
	 * decided by the server's currentTransaction.
	 */
	@Override
	public ITransaction currentTransaction(boolean create)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.CurrentTransactionReply reply = server.currentTransaction(helper, create);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * As with currentTransaction, create is passed through and the choice is made on the server.
	 */
	@Override
	public ITransLine currentTransLine(boolean create)
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.CurrentTransLineReply reply = server.currentTransLine(helper, create);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * getTransaction and getTransLine take no flag and forward straight to the server methods of
	 * the same name.
	 */
	@Override
	public ITransaction getTransaction()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetTransactionReply reply = server.getTransaction(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	@Override
	public ITransLine getTransLine()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetTransLineReply reply = server.getTransLine(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * The level returned is the one the server reports, read fresh on each call.
	 */
	@Override
	public int getDebugLevel()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetDebugLevelReply reply = server.getDebugLevel(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}

	/**
	 * The PrintWriter is whatever the reply's getRetcode yields after unpack.
	 */
	@Override
	public PrintWriter getDebugWriter()
	{
		// construct helper
		RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

		// invoke method and return result
		IServerPropertiesSupportEx.GetDebugWriterReply reply = server.getDebugWriter(helper);
		reply.unpack(configInfo);
		return reply.getRetcode();
	}
}

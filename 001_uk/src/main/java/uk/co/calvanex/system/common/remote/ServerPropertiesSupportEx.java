package uk.co.calvanex.system.common.remote;

import uk.co.calvanex.system.base.server.BasicRemoteSupportImpl;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.IServerPropertiesSupport;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Server-side implementation behind the remote "ServerPropertiesSupport" interface. Each method
 * installs the caller's helper, then forwards to the application code located by that name in
 * start(). If the located object is not an IServerPropertiesSupport, the cast in start() throws
 * ClassCastException.
 */
public class ServerPropertiesSupportEx
	extends BasicRemoteSupportImpl
	implements IServerPropertiesSupportEx
{
	//================================================================================
	// members
	//================================================================================

	private IServerPropertiesSupport support = null;

	//================================================================================
	// construction
	//================================================================================

	@Override
	public void start()
	{
		// invoke superclass method
		super.start();
		// locate application code
		support = (IServerPropertiesSupport)
			locateApplicationCode("ServerPropertiesSupport");
	}

	//================================================================================
	// methods
	//================================================================================

	@Override
	public GetDateReply getDate(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetDateReply(this, support.getDate());
	}

	/**
	 * support is null until start() has run, so a call made before then throws
	 * NullPointerException.
	 */
	@Override
	public GetServerPropertiesReply getServerProperties(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetServerPropertiesReply(this, support.getServerProperties());
	}

	@Override
	public GetLocalDateReply getLocalDate(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetLocalDateReply(this, support.getLocalDate());
	}

	@Override
	public GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetLocalTimestampReply(this, support.getLocalTimestamp());
	}

	@Override
	public DebugReply debug(RemoteSupportHelper helper, int level, String message)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		support.debug(level, message);
		// There is no value to carry, but a reply is returned so the client still has one to
		// unpack.
		return new DebugReply(this);
	}

	/**
	 * A PosException from the application code propagates unchanged, and no reply is built for a
	 * failed lookup.
	 */
	@Override
	public GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String key) throws PosException
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetSupportObjectReply(this, support.getSupportObject(key));
	}

	@Override
	public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper, Class clazz)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetSupportObjectByClassReply(this, support.getSupportObjectByClass(clazz));
	}

	@Override
	public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo info, ScaledNumber value)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new NewCurrencyByTypeReply(this, support.newCurrencyByType(info, value));
	}

	@Override
	public NewCurrencyReply newCurrency(RemoteSupportHelper helper, String code, ScaledNumber value)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new NewCurrencyReply(this, support.newCurrency(code, value));
	}

	@Override
	public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String code)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetCurrencyInfoReply(this, support.getCurrencyInfo(code));
	}

	@Override
	public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetAllCurrencyInfoReply(this, support.getAllCurrencyInfo());
	}

	/**
	 * The helper is installed before create is passed on, the same order every method here keeps.
	 */
	@Override
	public CurrentTransactionReply currentTransaction(RemoteSupportHelper helper, boolean create)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new CurrentTransactionReply(this, support.currentTransaction(create));
	}

	@Override
	public CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean create)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new CurrentTransLineReply(this, support.currentTransLine(create));
	}

	@Override
	public GetTransactionReply getTransaction(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetTransactionReply(this, support.getTransaction());
	}

	@Override
	public GetTransLineReply getTransLine(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetTransLineReply(this, support.getTransLine());
	}

	/**
	 * The debug level and writer returned are those of the server-side application code.
	 */
	@Override
	public GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetDebugLevelReply(this, support.getDebugLevel());
	}

	@Override
	public GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetDebugWriterReply(this, support.getDebugWriter());
	}
}

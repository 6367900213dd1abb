package uk.co.calvanex.system.common.remote;

import uk.co.calvanex.system.base.server.BasicRemoteSupportImpl;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.IServerFileSystem;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Server-side implementation behind the remote "ServerFileSystem" interface. Each method installs
 * the caller's helper, forwards the call to the application code found in start(), and wraps the
 * outcome in a reply built with this object. If the located object is not an IServerFileSystem,
 * the cast in start() throws ClassCastException.
 */
public class ServerFileSystemEx
	extends BasicRemoteSupportImpl
	implements IServerFileSystemEx
{
	//================================================================================
	// members
	//================================================================================

	private IServerFileSystem support = null;

	//================================================================================
	// construction
	//================================================================================

	@Override
	public void start()
	{
		// invoke superclass method
		super.start();
		// locate application code
		support = (IServerFileSystem)
			locateApplicationCode("ServerFileSystem");
	}

	//================================================================================
	// methods
	//================================================================================

	@Override
	public DirReply dir(RemoteSupportHelper helper, String[] param) throws VException
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new DirReply(this, support.dir(param));
	}

	/**
	 * support stays null until start() has run, so any call made before then throws
	 * NullPointerException at the delegated line.
	 */
	@Override
	public GetFilePathReply getFilePath(RemoteSupportHelper helper, String filename) throws VException
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new GetFilePathReply(this, support.getFilePath(filename));
	}

	/**
	 * A VException from the application code propagates unchanged and no reply is built. The same
	 * holds for dir, getFilePath, readFile and deleteFile.
	 */
	@Override
	public WriteFileReply writeFile(RemoteSupportHelper helper, String[] param) throws VException
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		support.writeFile(param);
		// writeFile has no result, so the reply carries only this object.
		return new WriteFileReply(this);
	}

	@Override
	public ReadFileReply readFile(RemoteSupportHelper helper, String filename) throws VException
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new ReadFileReply(this, support.readFile(filename));
	}

	@Override
	public DeleteFileReply deleteFile(RemoteSupportHelper helper, String filename) throws VException
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		return new DeleteFileReply(this, support.deleteFile(filename));
	}

	@Override
	public DebugReply debug(RemoteSupportHelper helper, int level, String message)
	{
		// install helper
		installHelper(helper);

		// invoke method and return result
		support.debug(level, message);
		// The call yields no value, but a reply is still returned so the client has one to unpack.
		return new DebugReply(this);
	}

	/**
	 * A PosException from the lookup reaches the caller directly, with no reply.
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

	/**
	 * code and value are not checked here; they pass through as received.
	 */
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

package uk.co.calvanex.system.base.server;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * Basic implementation of a class which gives access to various things associated with this process.
 */

public abstract class BasicRemoteSupportImpl extends BasicRemoteSupport
{
	/**
	 * Null until installHelper is called. While null, the transaction and debug-level lookups fall
	 * back to the superclass.
	 */
	private RemoteSupportHelper helper;
	private CharArrayWriter charWriter;
	private PrintWriter debugWriter;
	
	public BasicRemoteSupportImpl()
	{
		super();
		
		charWriter = new CharArrayWriter();
		// Auto-flush pushes each println into charWriter, so readDiagnostics sees it at once.
		debugWriter = new PrintWriter(charWriter, true);
	}

	/**
	 * (IRemoteSupport) Get current transaction.
	 * @param includePosted true to include a posted transaction
	 * @return current transaction if started
	 */
	
	public ITransaction currentTransaction(boolean includePosted)
	{
		return this.helper != null ? this.helper.currentTransaction(includePosted) : super.currentTransaction(includePosted);
	}

	/**
	 * (IRemoteSupport) Get current transaction line.
	 * @param includePosted true to include a posted transaction line
	 * @return current transaction line if started
	 */
	
	public ITransLine currentTransLine(boolean includePosted)
	{
		return this.helper != null ? this.helper.currentTransLine(includePosted) : super.currentTransLine(includePosted);
	}

	/**
	 * (IRemoteSupport) Get debug level.
	 * @return debug level
	 */
	
	public int getDebugLevel()
	{
		return this.helper != null ? this.helper.getDebugLevel() : super.getDebugLevel();
	}

	/**
	 * (IRemoteSupport) Get debug writer.
	 * @return debug writer
	 */
	
	public PrintWriter getDebugWriter()
	{
		return this.debugWriter;
	}

	/**
	 * (IRemoteSupport) Write debug output.
	 * @param level level for output, only matching are output
	 * @param message message to write
	 */
	
	public void debug(int level, String message)
	{
		// level is a bit mask, and a message is written if any of its bits is enabled. For
		// example, level 4 with debug level 5 is written as "ERROR: name: message".
		if((level & getDebugLevel()) != 0)
		{
			String s = this.name+": "+message;
			if((level & DEBUG_EXCEPTION) != 0) s = "ERROR: "+s;
			this.debugWriter.println(s);
		}
	}

	/**
	 * Locate a named application specific piece of code.
	 * @param name name of code
	 * @return code required or null if not known
	 */
	
	protected ISupport locateApplicationCode(String name)
	{
		try
		{
			// A BasicRemoteSupport result gets this object as its container before it is returned.
			// A PosException gives null.
			ISupport support = this.configInfo.getSupport(name, getAppletContext());
			if(support instanceof BasicRemoteSupport)
				((BasicRemoteSupport)support).installContainer(this);
			return support;
		}
		catch(PosException e)
		{
			return null;
		}
	}
	
	protected void installHelper(RemoteSupportHelper helper)
	{
		// helper must be non-null when a current instance exists, because it is read straight away
		// below.
		this.helper = helper;
		
		// update thread data manager if available

		IInstanceComponent instance = InstanceThread.currentInstance();
		if(instance != null)
		{
			IRootData rootData = DataManagerFactory.findDataManager(instance).getRootData();
			// true includes an already posted transaction and line.
			rootData.setTransaction(helper.currentTransaction(true));
			rootData.setTransLine(helper.currentTransLine(true));
			rootData.setMappingData(helper.getMappingData());
		}
	}

	/**
	 * Read diagnostic buffer. This returns current diagnostics and resets to empty.
	 * @return diagnostics
	 */
	
	protected String readDiagnostics()
	{
		// The buffer is cleared after reading, so each call returns only the output written since
		// the previous call.
		String s = this.charWriter.toString();
		this.charWriter.reset();
		return s;
	}
}

/*
 * Posts transactions to a server taken from the server factory, with post choosing which server
 * call to make and a shutdown hook terminating that server when the program exits.
 */
package uk.co.calvanex.system.util;

import java.util.Vector;

import uk.co.calvanex.system.error.DuplicateInsertException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IServerFactory;

public class PostTransactionLog extends DumpTransactionLog
{
	protected IServer server;

	public static void main(String[] args)
	{
		new PostTransactionLog(args).process();
	}

	protected PostTransactionLog(String[] args)
	{
		super(args);
		server = IServerFactory.factory.getServer();
		// Java 17 runs no finalizers on exit, so this hook terminates the server at exit.
		Runtime.getRuntime().addShutdownHook(new Thread()
		{
			public void run()
			{
				try
				{
					// A failure to terminate is ignored, since the program is already exiting.
					server.terminate();
				}
				catch(VException e)
				{
				}
			}
		});
	}
	
	protected void post(Vector transaction, boolean sent) throws PosException
	{
		try
		{
			// A sent transaction goes through postDataEx along with the configuration info;
			// otherwise postData takes it alone.
			if (sent)
				server.postDataEx(transaction, Configuration.getConfigInfo());
			else
				server.postData(transaction);
			System.out.println("  Transaction posted");
		}
		catch(DuplicateInsertException e)
		{
			// A duplicate is reported and skipped so the run goes on; any other PosException
			// reaches the caller.
			System.out.println("  Duplicate transaction: not posted");
		}
	}
}

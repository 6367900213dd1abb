/*
 * Fetches a database id by looking up the "DatabaseId" service for the current instance, caching
 * the service statically. main prints the id as many times as its first argument says, default
 * once.
 */
package uk.co.calvanex.system.common;

import java.math.BigDecimal;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IDatabaseId;

public class DatabaseId
{
	private static IDatabaseId instance = null;

	public static synchronized BigDecimal getDatabaseId() throws VException
	{
		// Static and looked up once, so later callers under any instance reuse the first lookup's
		// service.
		if ( instance== null )
			instance = (IDatabaseId)ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject("DatabaseId");
		return instance.getDatabaseId();
	}

	public static void main(String[] args)
	{
		int count=0;

		if ( args.length==0 )
			count=1;
		else
			count=Integer.parseInt(args[0]);
		for ( int x=0; x<count; x++ )
			try
			{
				System.out.println(getDatabaseId());
			}
			catch ( VException e)
			{
				System.out.println(e);
				e.printStackTrace();
			}
	}

}

package uk.co.calvanex.system.common;

import java.util.Vector;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface2.IServer2;
import uk.co.calvanex.system.query.QQuery;

/***************************************************************************
 * Server-side representation of the client LookupClient; requests are
 * delegated to the table server registered for each class.
 *
 **************************************************************************/

public class LookupServer extends BeansApplet implements IServer2, ISupport
	{

/***************************************************************************
 * Print a message on the server.
 */
	public void
	  errlog(String message)
		throws VException
		{
		System.out.println(message);
		}

		public Object
		  fetchEqual(String className, Object[] key)
			throws VException
			{
			try
				{
				ITableServer server = getTableServer(className);
				return server.fetchEqual(className, key);
				}
			catch (PosException e)
				{
				throw new VException("" + e);
				}
			}

/***************************************************************************
 * Returns the records of the table matching key on keyName.
 */
		public Vector
		  fetchBy(String className, String keyName, Object key)
			throws VException
			{
			try
				{
				ITableServer server = getTableServer(className);
				return server.fetchBy(className, keyName, key);
				}
			catch (PosException e)
				{
				throw new VException("" + e);
				}
			}

/***************************************************************************
 * Returns all records for table name.
 */
		public Vector
		  fetchAll(String className)
			throws VException
			{
			try
				{
				ITableServer server = getTableServer(className);
				return server.fetchAll(className);
				}
			catch (PosException e)
				{
				throw new VException("" + e);
				}
			}

/***************************************************************************
 * Assemble data from a query.
 */
		public Vector
			fetchQuery(String className, QQuery query)
			throws VException
			{
			ITableServer server = getTableServer(className);
			return server.fetchQuery(className, query);
			}

/**************************************************************************
 * Optional update functions for high throughput database systems.
 */
		  /**
			* Fetch a block from className-keyName-1..n table.
			*/
		public Vector
		  fetchBlock(String className,boolean reverse)
			throws VException
			{
			return null; // not implemented
			}

		  /**
			* Fetch a block from className-keyName-1..n table.
			*/
		public Vector
		  fetchBlock(String className,Object key, boolean reverse)
			throws VException
			{
			return null; // not implemented
			}

		/**
		 * Read records from a key using a match specifier.
		 * @param className table name
		 * @param key an exact match record from which to base the match
		 * @param match a match specifier
		 */
		public Vector
		  fetchBlock	(	String className,
								Object[] key,
								int match,
								int exceed,
								boolean reverse
					)
			throws VException
			{
			return null; // not implemented
			}

		/**
		 * Delete all records of class name className.
		 */
		public void
		  deleteAll(String className)
		  	throws VException
		  	{
		  	}

		/***************************************************************************
		 * Common update point for one record to the server from the client.
		 */
	public void
	  postRecord(IFlattened record)
		throws VException
		{
		try
			{
			ITableServer server = getTableServer(record.serverClass());
			switch (record.action())
				{
				case IPostable.DELETE :
					server.delete(record);
					break;
				case IPostable.UPDATE :
					server.update(record);
					break;
				case IPostable.INSERT :
					server.insert(record);
					break;
				case IPostable.POST :
					server.post(record);
					break;
				case IPostable.REPLACE :
					server.replace(record);
					break;
				default :
					break;
				}
			}
		catch (PosException e)
			{
			throw new VException("" + e);
			}
		}

/***************************************************************************
 * Common update point for multiple records to the server from the client.
 */
	public void
	  postRecords(Vector records)
		throws VException
		{
		for (int i = 0; i < records.size(); i++)
			{
			IFlattened record = (IFlattened)records.elementAt(i);
			postRecord(record);
			}
		}

/***************************************************************************
 * Post a set of post actions to the server.
 */
	public void
	postData(Vector records)
	throws VException
	{
	// Implementation is Vector version of postRecord
	postRecords(records);
	}

/***************************************************************************
 * Post a set of post actions to the server.
 * the possibleDuplicate flag indicates that the data has been sent more
 * than once; it is currently ignored.
 */
	public void
	postData(Vector records, boolean possibleDuplicate)
	throws VException
	{
	// Implementation is Vector version of postRecord
	postRecords(records);
	}

/***************************************************************************
 * Find a server object associated with class.
 */
	protected ITableServer
	  getTableServer(String className)
		throws VException
		{
		System.out.println("LookupServer.getTableServer " + className);
		return
			(ITableServer)
				ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject(
					className
				);
		}

	}

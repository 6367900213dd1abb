/*
 * Till data item that works through the engine's shared cache controller rather than carrying
 * records of its own. Building one makes the controller write its cache to files. A later
 * updateTill call reads the cache files from the server and then switches over to them. The
 * controller reference is static, so it is fetched once from the engine's "CacheController"
 * support object and then shared by every instance.
 */
package uk.co.calvanex.system.till.base;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.server.ICacheController;
import uk.co.calvanex.system.till.iface.ITillData;

public class CompleteTillData implements ITillData
{
	///////////////////////////////////////////////////////////////////////////////
	// CompleteTillData ////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	public CompleteTillData(IPosEngine stub) throws PosException
	{
		super();
		// The controller is fetched only when no earlier instance or update has already stored it.
		if (cacheController == null)
		{
			cacheController = (ICacheController)stub.getSupportObject("CacheController");
		}
		cacheController.writeCacheToFiles(false);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// ITillData ////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	public int getRecordCount()
	{
		// Always zero, since this item carries no records of its own.
		return 0;
	}
	
	public boolean requestAsyncUpdate()
	{
		return true;
	}
	
	public void resolveData(IPosEngine stub)
	{
	}
	
	public void updateTill(IPosEngine stub) throws PosException
	{
		if (cacheController == null)
		{
			cacheController = (ICacheController)stub.getSupportObject("CacheController");
		}
		// Reading must come before changeOverCache so that the switch picks up the newly fetched
		// files.
		cacheController.readCacheFilesFromServer(false);
		cacheController.changeOverCache();
	}
	
	public void removeData()
	{
	}
	///////////////////////////////////////////////////////////////////////////////
	// Private //////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	static final long serialVersionUID = -8004209148009693628L;
	/**
	 * Static, so it is shared across all instances and set by whichever of the constructor or
	 * updateTill runs first.
	 */
	private static ICacheController cacheController;
}

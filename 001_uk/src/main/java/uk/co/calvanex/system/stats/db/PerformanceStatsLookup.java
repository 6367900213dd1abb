/*
 * Fetches, enumerates and writes performance statistics records by adapting the generic machinery
 * in BasicLookupEx to PerformanceStatsData and PerformanceStatsKey. Records arrive either from the
 * local cache, already as PerformanceStatsData, or from the server as server-side records that
 * unflatten wraps; several fetch methods branch on cacheComplete to choose the conversion. The
 * class is also its own database helper, writing keys in PerformanceStatsKey's external form and
 * data as plain serialized objects. A static theLookup holds the first instance constructed, and
 * findJoin asks the service manager for one when none exists yet.
 */
package uk.co.calvanex.system.stats.db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IExternalDataSource;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.stats.engine.IPerformanceStats;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class PerformanceStatsLookup extends BasicLookupEx implements IPerformanceStatsLookup, uk.co.calvanex.system.stats.engine.IPerformanceStatsLookup, IDatabaseHelper
{
    /**
     * The static block runs once, so this is 1, matching the key's single name field.
     */
    private static int nrKeys = 0;

    /**
     * Static, so setExternalDataSource on any instance replaces it for all.
     */
    private static IExternalDataSource externalDataSource;

    protected IServer server;

    static
    {
	nrKeys++;
    }

    static PerformanceStatsLookup theLookup = null;

    /**
     * initializeCache(true) is called before every lookup, not only when the instance is first
     * resolved; a null name then returns null from fetchEqual.
     */
    public static IPerformanceStats findJoin(String name) throws VException
    {
	if (theLookup == null)
	{
	    theLookup = (PerformanceStatsLookup) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject("PerformanceStatsLookup");
	}
	theLookup.initializeCache(true);
	return theLookup.fetchEqual(name);
    }

    public PerformanceStatsLookup()
    {
	// These inherited settings steer BasicLookupEx; className is the name passed to the server and
	// cache fetchBy calls.
	className = ".PerformanceStats";
	disposable = false;
	mandatory = false;
	cached = false;
	noPreload = true;
	loadCondition = null;
	if (theLookup == null)
	    theLookup = this;
	this.server = xserver;
    }

    public void setExternalDataSource(IExternalDataSource dataSource)
    {
	externalDataSource = dataSource;
    }

    /**
     * Starts the service
     */
    public void start()
    {
	super.start();
    }

    public IPerformanceStats fetchEmpty()
    {
	return new PerformanceStatsData();
    }

    public IPerformanceStats fetchEmpty(Vector keyStrings)
    {
	return new PerformanceStatsData(keyStrings);
    }

    public IPerformanceStats fetchEqual(String name) throws VException
    {
	if (name == null)
	{
	    return null;
	}
	// The cast assumes fetchEqualImpl returns a PerformanceStatsData or null.
	return (PerformanceStatsData) fetchEqualImpl(new PerformanceStatsKey(name));
    }

    public IPerformanceStats fetchEqual(Vector keyStrings) throws VException
    {
	return (PerformanceStatsData) fetchEqualImpl(new PerformanceStatsKey(keyStrings));
    }

    /**
     * Fetch list of objects
     */
    public IPerformanceStats[] fetchByName(String name) throws VException
    {
	PerformanceStatsData[] data;
	// With a complete cache, the indexed fetchBy is tried first; on IOException the cache is
	// scanned forward from the name's key, stopping at the first record whose name differs, where
	// a null name matches only null.
	if (cacheComplete)
	{
	    Vector vector;
	    try
	    {
		vector = reorgCache.fetchBy(className, "name", name);
	    } catch (IOException ex)
	    {
		vector = new Vector();
		BasicLookupEx.Enumerator e = new BasicLookupEx.Enumerator(false, new PerformanceStatsKey(name, false), reorgCache);
		try
		{
		    for (;;)
		    {
			PerformanceStatsData d = (PerformanceStatsData) e.fetchNext();
			if (d == null || (name == null ? d.getName() != null : d.getName() == null || !d.getName().equals(name)))
			    break;
			vector.addElement(d);
		    }
		} finally
		{
		    e.fetchClose();
		}
	    }
	    data = new PerformanceStatsData[vector.size()];
	    for (int i = 0; i < data.length; i++)
	    {
		Object o = vector.elementAt(i);
		// Elements may be records or server data, so anything that is not already
		// PerformanceStatsData is unflattened.
		data[i] = o instanceof PerformanceStatsData ? (PerformanceStatsData) o : (PerformanceStatsData) unflatten(o);
	    }
	} else
	{
	    Vector vector;
	    try
	    {
		// Without a complete cache, the server is asked; a NetworkException falls back to scanning
		// offlineCache the same way, or is rethrown if there is no offline cache.
		vector = xserver.fetchBy(className, "name", name);
		data = new PerformanceStatsData[vector.size()];
		for (int i = 0; i < data.length; i++)
		{
		    data[i] = (PerformanceStatsData) unflatten(vector.elementAt(i));
		}
	    } catch (NetworkException ex)
	    {
		if (offlineCache == null)
		    throw ex;
		vector = new Vector();
		BasicLookupEx.Enumerator e = new BasicLookupEx.Enumerator(false, new PerformanceStatsKey(name, false), offlineCache);
		try
		{
		    for (;;)
		    {
			PerformanceStatsData d = (PerformanceStatsData) e.fetchNext();
			if (d == null || (name == null ? d.getName() != null : d.getName() == null || !d.getName().equals(name)))
			    break;
			vector.addElement(d);
		    }
		} finally
		{
		    e.fetchClose();
		}
		data = new PerformanceStatsData[vector.size()];
		vector.copyInto(data);
	    }
	}
	return data;
    }

    /**
     * Fetch the record at the given position (or close)
     */
    public IPerformanceStats fetchRecord(int flags, IPerformanceStats record, int match) throws VException
    {
	PerformanceStatsData retcode = (PerformanceStatsData) fetchRecordImpl(flags, (ILookupDataEx) record, match);
	if (retcode == null)
	    return null;
	// With match >= 1, the record found is returned only if its name equals the probe record's
	// name, null matching only null; with a lower match value, whatever fetchRecordImpl found is
	// returned.
	if (match >= 1 && (retcode.getName() == null ? record.getName() != null : !retcode.getName().equals(record.getName())))
	    return null;
	return retcode;
    }

    /**
     * Fetch the entire list of records
     */
    public IPerformanceStats[] fetchAll() throws VException
    {
	Vector vector = fetchAllImpl();
	PerformanceStatsData[] data = new PerformanceStatsData[vector.size()];
	// A complete cache already holds PerformanceStatsData objects; otherwise each server record is
	// unflattened in turn.
	if (cacheComplete)
	    vector.copyInto(data);
	else
	{
	    for (int i = 0; i < data.length; i++)
		data[i] = (PerformanceStatsData) unflatten(vector.elementAt(i));
	}
	return data;
    }

    /**
     * Fetch a list of records satisfying a query
     */
    public IPerformanceStats[] fetchQuery(QQuery query) throws VException
    {
	Vector vector = fetchQueryImpl(query);
	PerformanceStatsData[] data = new PerformanceStatsData[vector.size()];
	for (int i = 0; i < data.length; i++)
	{
	    data[i] = (PerformanceStatsData) unflatten(vector.elementAt(i));
	}
	return data;
    }

    /**
     * Fetch a list of records satisfying a given condition-only expression
     */
    public IPerformanceStats[] fetchCondition(QCondition condition) throws VException
    {
	// The condition is wrapped in a query whose other two parts are null.
	return fetchQuery(new QQuery(null, condition, null));
    }

    /**
     * Open an enumeration of the entire list of objects
     */
    public int fetchOpen(boolean reverse) throws VException
    {
	return fetchOpenImpl(reverse);
    }

    /**
     * Open an enumeration of a list of objects satisfying a query script
     */
    public int fetchQuery(String condition) throws VException
    {
	return fetchQueryImpl(condition);
    }

    /**
     * Open an enumeration of a list of objects satisfying a query script
     */
    public int fetchQueryEx(String condition) throws VException
    {
	return fetchQueryExImpl(condition);
    }

    public IPerformanceStats fetchNext(int handle) throws VException
    {
	// Server data is unflattened only when the cache is incomplete; a null from fetchNextImpl
	// stays null in both branches.
	return cacheComplete ? (PerformanceStatsData) fetchNextImpl(handle) : (PerformanceStatsData) unflatten(fetchNextImpl(handle));
    }

    /**
     * Close an enumeration
     */
    public void fetchClose(int handle) throws VException
    {
	fetchCloseImpl(handle);
    }

    /**
     * Delete an object
     */
    public void delete(IPerformanceStats record) throws VException
    {
	deleteImpl((ILookupDataEx) record);
    }

    /**
     * Update an object
     */
    public void update(IPerformanceStats record) throws VException
    {
	update(record, false);
    }

    public void update(IPerformanceStats record, boolean updateCacheOnly) throws VException
    {
	// updateCacheOnly is passed straight to updateImpl, as the insert overload below does for
	// insertImpl.
	updateImpl((ILookupDataEx) record, updateCacheOnly);
    }

    /**
     * Insert an object
     */
    public void insert(IPerformanceStats record) throws VException
    {
	insert(record, false);
    }

    public void insert(IPerformanceStats record, boolean updateCacheOnly) throws VException
    {
	insertImpl((ILookupDataEx) record, updateCacheOnly);
    }

    /**
     * Post an object (update or insert as necessary)
     */
    public void post(IPerformanceStats record) throws VException
    {
	postImpl((ILookupDataEx) record);
    }

    /**
     * Must mirror writeKey, both using PerformanceStatsKey's versioned external form.
     */
    public IIndexableKey readKey(ObjectInput in) throws IOException, ClassNotFoundException
    {
	PerformanceStatsKey key = new PerformanceStatsKey();
	key.readExternal(in);
	return key;
    }

    public void writeKey(ObjectOutput out, IIndexableKey key) throws IOException
    {
	((PerformanceStatsKey) key).writeExternal(out);
    }

    public Object readData(ObjectInput in) throws IOException, ClassNotFoundException
    {
	// Data round-trips as ordinary serialized objects through writeData.
	return in.readObject();
    }

    public void writeData(ObjectOutput out, Object data) throws IOException
    {
	out.writeObject(data);
    }

    protected ILookupKey getKey(ILookupDataEx data)
    {
	return ((PerformanceStatsData) data).mainKey();
    }

    protected int getNrKeys()
    {
	return nrKeys;
    }

    /**
     * Both this and the next method derive the key from the server record's name; the next returns
     * its one-element flattened form.
     */
    protected IIndexableKey getKeyFromServerData(Object data)
    {
	return new PerformanceStatsKey((uk.co.calvanex.system.stats.server.PerformanceStatsData) data);
    }

    protected Object[] getServerKeysFromServerData(Object data)
    {
	return new PerformanceStatsKey((uk.co.calvanex.system.stats.server.PerformanceStatsData) data).flatten();
    }

    /**
     * Null maps to null; anything else must be a server-side PerformanceStatsData, or the cast
     * fails.
     */
    public ILookupDataEx unflatten(Object serverData) throws VException
    {
	if (serverData == null)
	    return null;
	return new PerformanceStatsData((uk.co.calvanex.system.stats.server.PerformanceStatsData) serverData);
    }

    protected IDatabaseHelper getDatabaseHelper()
    {
	return this;
    }

    protected IData rawFetchEmptyImpl()
    {
	return (IData) fetchEmpty();
    }

    public boolean getRegisterWithDataSource()
    {
	// Returns false for every instance.
	return false;
    }
}

/*
 * Serves scratch group records: fetch by name, walks within one name, queries, enumeration, and
 * insert, update, delete and post, each handed to the matching Impl method of BasicLookupEx.
 * Results come back either as ScratchGroupData from a complete local cache or in server form,
 * which unflatten wraps in ScratchGroupData. Each fetch method picks its path from cacheComplete.
 * The static theLookup holds the instance used by findJoin. The class also acts as its own
 * IDatabaseHelper, writing keys through the external form of ScratchGroupKey and writing data
 * through Java serialisation.
 */
package uk.co.calvanex.system.till.db;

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
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchGroupLookup extends BasicLookupEx
    implements IScratchGroupLookup, uk.co.calvanex.system.till.data.IScratchGroupLookup, IDatabaseHelper
{

	/**
	 * Set to one by the static initialiser and reported to the base class through getNrKeys.
	 */
	private static int nrKeys;
	/**
	 * Static, so a source set through any instance is shared by all of them.
	 */
	private static IExternalDataSource externalDataSource;

	/**
	 * Static entry point for other records. When no instance is held yet, the first call fetches
	 * one from the service manager of the current instance. Each call initialises the cache before
	 * fetching, and a null name returns null.
	 */
	public static IScratchGroup findJoin(String groupName) throws VException {
		if (theLookup == null) {
			theLookup = (ScratchGroupLookup)ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject("ScratchGroupLookup");
		}
		theLookup.initializeCache(true);
		return theLookup.fetchEqual(groupName);
	}

	/**
	 * Copied from xserver when the lookup is constructed.
	 */
	protected IServer server;

	public ScratchGroupLookup() {
		className = ".ScratchGroup";
		disposable = false;
		mandatory = false;
		cached = false;
		noPreload = true;
		loadCondition = null;
		// Only the first instance created becomes theLookup; later instances leave it as it is.
		if (theLookup == null)
			theLookup = this;
		server = xserver;
	}

	public void setExternalDataSource(IExternalDataSource source) {
		externalDataSource = source;
	}

	/**
	 * Also requests the ScratchUpdateLookup service, which ScratchGroupData uses to resolve its
	 * completeUpdate. A VException from that request is swallowed, so this lookup still starts.
	 */
	public void start() {
		super.start();
		try {
			ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getService("ScratchUpdateLookup", getAppletContext());
		} catch (VException e) {
		}
	}

    public IScratchGroup fetchEmpty() {
    	return new ScratchGroupData();
    }

    public IScratchGroup fetchEmpty(Vector keyStrings) {
    	return new ScratchGroupData(keyStrings);
    }

    public IScratchGroup fetchEqual(String groupName)
        throws uk.co.calvanex.system.error.VException
    {
        // A null name skips the lookup and returns null.
        if (groupName == null) {
            return null;
        }
        return ((ScratchGroupData)fetchEqualImpl(new ScratchGroupKey(groupName)));
    }

    public IScratchGroup fetchEqual(Vector keyStrings)
        throws uk.co.calvanex.system.error.VException
    {
        // The key strings are parsed as in ScratchGroupKey(Vector), with the first element giving
        // the group name.
        return ((ScratchGroupData)fetchEqualImpl(new ScratchGroupKey(keyStrings)));
    }

    /**
     * Collects every record with the given name. With a complete cache it asks reorgCache to
     * search by field, and if that throws IOException it walks the cache from the key instead.
     * Otherwise it asks the server, and on NetworkException it walks the offline cache, or
     * rethrows when there is none.
     */
    public IScratchGroup[] fetchByGroupName(String groupName)
        throws uk.co.calvanex.system.error.VException
    {
        ScratchGroupData[] data;
        Vector vector;
        if (cacheComplete) {
            try {
                vector = reorgCache.fetchBy(className, "groupName", groupName);
            } catch (IOException ex) {
                // the cache cannot search by field, so walk it from the key instead
                vector = new Vector();
                BasicLookupEx.Enumerator e = new BasicLookupEx.Enumerator(false, new ScratchGroupKey(groupName, false), reorgCache);
                try {
                    while (true) {
                        ScratchGroupData d = (ScratchGroupData)e.fetchNext();
                        if (d == null) {
                            break;
                        }
                        // Stops at the first record with another name, so the walk relies on
                        // records being ordered by key with matching names next to each other. A
                        // null name matches only records whose name is also null.
                        if (groupName == null ? d.getGroupName() != null
                                : d.getGroupName() == null || !d.getGroupName().equals(groupName)) {
                            break;
                        }
                        vector.addElement(d);
                    }
                } finally {
                    e.fetchClose();
                }
            }
            data = new ScratchGroupData[vector.size()];
            for (int i = 0; i < data.length; i++) {
                Object o = vector.elementAt(i);
                // fetchBy may return records already as ScratchGroupData or in server form, so
                // each element is checked before it is converted.
                data[i] = o instanceof ScratchGroupData ? (ScratchGroupData)o : (ScratchGroupData)unflatten(o);
            }
        } else {
            try {
                vector = xserver.fetchBy(className, "groupName", groupName);
                data = new ScratchGroupData[vector.size()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (ScratchGroupData)unflatten(vector.elementAt(i));
                }
            } catch (NetworkException ex) {
                // server unreachable: fall back to the offline cache if there is one
                if (offlineCache == null) {
                    // Without an offline cache, the network failure goes straight to the caller.
                    throw ex;
                }
                vector = new Vector();
                BasicLookupEx.Enumerator e = new BasicLookupEx.Enumerator(false, new ScratchGroupKey(groupName, false), offlineCache);
                try {
                    while (true) {
                        ScratchGroupData d = (ScratchGroupData)e.fetchNext();
                        if (d == null) {
                            break;
                        }
                        if (groupName == null ? d.getGroupName() != null
                                : d.getGroupName() == null || !d.getGroupName().equals(groupName)) {
                            break;
                        }
                        vector.addElement(d);
                    }
                } finally {
                    e.fetchClose();
                }
                data = new ScratchGroupData[vector.size()];
                for (int i = 0; i < data.length; i++) {
                    // Records from the offline cache enumerator are cast directly, without
                    // unflatten.
                    data[i] = (ScratchGroupData)vector.elementAt(i);
                }
            }
        }
        return data;
    }

    /**
     * From match 1 onward, a record whose name differs from the given record's is returned as
     * null, which keeps stepping within one group name.
     */
    public IScratchGroup fetchRecord(int flags, IScratchGroup record, int match)
        throws uk.co.calvanex.system.error.VException
    {
    	ScratchGroupData retcode = (ScratchGroupData)fetchRecordImpl(flags, (ILookupDataEx)record, match);
    	if (retcode == null) {
    		return null;
    	}
    	// At match 0 the record found is returned whatever its name. For example, with a record
    	// named A and match 1, a next record named B gives null.
    	if (match >= 1 && (retcode.getGroupName() == null ? record.getGroupName() != null : !retcode.getGroupName().equals(record.getGroupName()))) {
    		return null;
    	}
    	return retcode;
    }

    public IScratchGroup[] fetchAll()
        throws uk.co.calvanex.system.error.VException
    {
        Vector vector = fetchAllImpl();
        ScratchGroupData[] data = new ScratchGroupData[vector.size()];
        // A complete cache already holds ScratchGroupData, so the array is filled directly;
        // otherwise each server record is wrapped by unflatten.
        if (cacheComplete) {
        	vector.copyInto(data);
        } else {
        	for (int i = 0; i < data.length; i++) {
        		data[i] = (ScratchGroupData)unflatten(vector.elementAt(i));
        	}
        }
        return data;
    }

    public IScratchGroup[] fetchQuery(uk.co.calvanex.system.query.QQuery query)
        throws uk.co.calvanex.system.error.VException
    {
        // Query results are unflattened whatever the cache state, so every element must be in
        // server form.
        Vector vector = fetchQueryImpl(query);
        ScratchGroupData[] data = new ScratchGroupData[vector.size()];
        for (int i = 0; i < data.length; i++) {
        	data[i] = (ScratchGroupData)unflatten(vector.elementAt(i));
        }
        return data;
    }

    public IScratchGroup[] fetchCondition(uk.co.calvanex.system.query.QCondition condition)
        throws uk.co.calvanex.system.error.VException
    {
        // Wraps the condition in a query whose other two parts are null.
        return fetchQuery(new uk.co.calvanex.system.query.QQuery(null, condition, null));
    }

    /**
     * Returns a handle for fetchNext, as fetchQuery(String) does; pass the handle to fetchClose
     * when done.
     */
    public int fetchOpen(boolean descending)
        throws uk.co.calvanex.system.error.VException
    {
        return fetchOpenImpl(descending);
    }

    public int fetchQuery(java.lang.String query)
        throws uk.co.calvanex.system.error.VException
    {
        return fetchQueryImpl(query);
    }

    public int fetchQueryEx(java.lang.String query) throws uk.co.calvanex.system.error.VException {
        return fetchQueryExImpl(query);
    }

    public IScratchGroup fetchNext(int enumHandle)
        throws uk.co.calvanex.system.error.VException
    {
        // Converts by the same rule as fetchAll; unflatten passes null through unchanged.
        return (uk.co.calvanex.system.till.data.IScratchGroup)(cacheComplete ? (ScratchGroupData)fetchNextImpl(enumHandle) : (ScratchGroupData)unflatten(fetchNextImpl(enumHandle)));
    }

    public void fetchClose(int enumHandle)
        throws uk.co.calvanex.system.error.VException
    {
        fetchCloseImpl(enumHandle);
    }

    public void delete(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException
    {
        deleteImpl((ILookupDataEx)record);
    }

    public void update(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException
    {
        // Passing false means the change is not limited to the cache.
        update(record, false);
    }

    public void update(IScratchGroup record, boolean updateCacheOnly)
        throws uk.co.calvanex.system.error.VException
    {
        updateImpl((ILookupDataEx)record, updateCacheOnly);
    }

    public void insert(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException
    {
        insert(record, false);
    }

    public void insert(IScratchGroup record, boolean updateCacheOnly)
        throws uk.co.calvanex.system.error.VException
    {
        insertImpl((ILookupDataEx)record, updateCacheOnly);
    }

    public void post(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException
    {
        postImpl((ILookupDataEx)record);
    }

    /**
     * The key read and written here is always a ScratchGroupKey in its versioned external form, so
     * readKey and writeKey stay in step with each other.
     */
    public uk.co.calvanex.system.util.database.IIndexableKey readKey(java.io.ObjectInput in)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        uk.co.calvanex.system.till.db.ScratchGroupKey key = new uk.co.calvanex.system.till.db.ScratchGroupKey();
        key.readExternal(in);
        return key;
    }

    public void writeKey(java.io.ObjectOutput out, uk.co.calvanex.system.util.database.IIndexableKey key)
        throws java.io.IOException
    {
        ((uk.co.calvanex.system.till.db.ScratchGroupKey)key).writeExternal(out);
    }

    public java.lang.Object readData(java.io.ObjectInput in)
        throws java.io.IOException, java.lang.ClassNotFoundException
    {
        // Record data goes through plain Java object serialisation.
        return in.readObject();
    }

    public void writeData(java.io.ObjectOutput out, java.lang.Object data)
        throws java.io.IOException
    {
        out.writeObject(data);
    }

	/**
	 * Shared by the whole class; it is set by the first constructor call or by findJoin.
	 */
	static ScratchGroupLookup theLookup = null;

    /**
     * The index key of a record is built from its group name.
     */
    protected uk.co.calvanex.system.base.server.ILookupKey getKey(uk.co.calvanex.system.base.server.ILookupDataEx data) {
    	return ((ScratchGroupData)data).mainKey();
    }

    protected int getNrKeys() {
        return nrKeys;
    }

    protected uk.co.calvanex.system.util.database.IIndexableKey getKeyFromServerData(java.lang.Object data) {
        return new uk.co.calvanex.system.till.db.ScratchGroupKey((uk.co.calvanex.system.till.server.ScratchGroupData)data);
    }

    protected java.lang.Object[] getServerKeysFromServerData(java.lang.Object data) {
        return new uk.co.calvanex.system.till.db.ScratchGroupKey((uk.co.calvanex.system.till.server.ScratchGroupData)data).flatten();
    }

    /**
     * Null gives null; any other value must be the server form of ScratchGroupData, or the cast
     * fails.
     */
    public uk.co.calvanex.system.base.server.ILookupDataEx unflatten(java.lang.Object serverData) throws uk.co.calvanex.system.error.VException {
    	if (serverData == null) {
    		return null;
    	}
        return new uk.co.calvanex.system.till.db.ScratchGroupData((uk.co.calvanex.system.till.server.ScratchGroupData)serverData);
    }

    protected uk.co.calvanex.system.util.database.IDatabaseHelper getDatabaseHelper() {
        return this;
    }

    protected uk.co.calvanex.system.iface.IData rawFetchEmptyImpl()
    {
        return (IData)fetchEmpty();
    }

    public boolean getRegisterWithDataSource() {
        return false;
    }

	static {
        // Incremented once, which leaves nrKeys at one.
        nrKeys = 0;
        nrKeys++;
		theLookup = null;
	}
}

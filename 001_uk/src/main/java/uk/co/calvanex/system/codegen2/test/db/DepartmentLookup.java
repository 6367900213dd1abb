/*
 * Adapts the generic BasicLookupEx machinery to Department records. Its typed fetch, cursor and
 * write methods delegate to the inherited Impl methods and cast the results. Records come back
 * either as till DepartmentData already held in the cache or as server records that unflatten
 * converts. The inherited cacheComplete flag decides which of the two applies. The class is also
 * its own IDatabaseHelper: keys are written through DepartmentKey's external form and data through
 * plain object serialization.
 */
package uk.co.calvanex.system.codegen2.test.db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;
import uk.co.calvanex.system.codegen2.test.IDepartment;

/**
 * Lookup service for Department records, served by the store server's DepartmentServer.
 */
public class DepartmentLookup extends BasicLookupEx implements IDepartmentLookup, IDatabaseHelper
{
    public DepartmentLookup()
    {
        // The same name, with its leading dot, is the one passed to xserver.fetchBy.
        className = ".Department";
        cached = false;
        mandatory = false;
        disposable = false;
        noPreload = false;
    }

    public IDepartment fetchEmpty()
    {
        return new DepartmentData();
    }

    public IDepartment fetchEqual(int number)
        throws VException
    {
        // The key is built from the number alone, since DepartmentKey has that one field.
        return (DepartmentData)fetchEqualImpl(new DepartmentKey(number));
    }

    public IDepartment[] fetchByNumber(int number)
        throws VException
    {
        // Always unflattens, because fetchBy returns server records. An empty result gives an
        // empty array.
        return toArray(xserver.fetchBy(className, "number", number), true);
    }

    public IDepartment fetchRecord(int flags, IDepartment record, int match)
        throws VException
    {
        return (DepartmentData)fetchRecordImpl(flags, (ILookupDataEx)record, match);
    }

    /**
     * A complete cache holds till records; the server sends its own.
     */
    public IDepartment[] fetchAll()
        throws VException
    {
        // Passing !cacheComplete makes toArray unflatten only when the records came from the
        // server.
        return toArray(fetchAllImpl(), !cacheComplete);
    }

    public int fetchOpen(boolean reverse)
        throws VException
    {
        return fetchOpenImpl(reverse);
    }

    public int fetchQuery(String condition)
        throws VException
    {
        return fetchQueryImpl(condition);
    }

    public IDepartment fetchNext(int handle)
        throws VException
    {
        Object data = fetchNextImpl(handle);
        // Follows the same rule as fetchAll for a handle opened by fetchOpen or fetchQuery. Cached
        // records are returned as they are, and server records are unflattened, where a null
        // record stays null.
        return (DepartmentData)(cacheComplete ? data : unflatten(data));
    }

    public void fetchClose(int handle)
        throws VException
    {
        fetchCloseImpl(handle);
    }

    public void delete(IDepartment record)
        throws VException
    {
        deleteImpl((ILookupDataEx)record);
    }

    public void update(IDepartment record)
        throws VException
    {
        updateImpl((ILookupDataEx)record);
    }

    public void insert(IDepartment record)
        throws VException
    {
        insertImpl((ILookupDataEx)record);
    }

    public void post(IDepartment record)
        throws VException
    {
        postImpl((ILookupDataEx)record);
    }

    /**
     * With fromServer true each element goes through unflatten. With it false the element is cast
     * directly, so it must already be a DepartmentData.
     */
    private DepartmentData[] toArray(Vector records, boolean fromServer)
        throws VException
    {
        DepartmentData[] data = new DepartmentData[records.size()];
        for (int i = 0; i < data.length; i++)
            data[i] = (DepartmentData)(fromServer ? unflatten(records.elementAt(i)) : records.elementAt(i));
        return data;
    }

    public IIndexableKey readKey(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Fills an empty key from the stream. A wrong tag surfaces as InvalidObjectException from
        // readExternal.
        DepartmentKey key = new DepartmentKey();
        key.readExternal(in);
        return key;
    }

    public void writeKey(ObjectOutput out, IIndexableKey key) throws IOException
    {
        ((DepartmentKey)key).writeExternal(out);
    }

    public Object readData(ObjectInput in) throws IOException, ClassNotFoundException
    {
        return in.readObject();
    }

    public void writeData(ObjectOutput out, Object data) throws IOException
    {
        out.writeObject(data);
    }

    protected ILookupKey getKey(ILookupDataEx data)
    {
        // Uses the record's current number. A record of another type fails the cast.
        return ((DepartmentData)data).mainKey();
    }

    protected IIndexableKey getKeyFromServerData(Object data)
    {
        // Builds the key straight from a server record's number, without first converting the
        // record to till data.
        return new DepartmentKey((uk.co.calvanex.system.codegen2.test.server.DepartmentData)data);
    }

    protected Object[] getServerKeysFromServerData(Object data)
    {
        // Gives a one-element array, which matches getNrKeys.
        return new DepartmentKey((uk.co.calvanex.system.codegen2.test.server.DepartmentData)data).flatten();
    }

    protected int getNrKeys()
    {
        return 1;
    }

    public ILookupDataEx unflatten(Object serverData) throws VException
    {
        // Null in gives null out. Anything else must be a server DepartmentData, whose values
        // become both current and old_.
        return serverData == null ? null : new DepartmentData((uk.co.calvanex.system.codegen2.test.server.DepartmentData)serverData);
    }

    protected IDatabaseHelper getDatabaseHelper()
    {
        return this;
    }
}

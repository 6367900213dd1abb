package uk.co.calvanex.system.codegen2.test.server;

import java.io.File;
import java.io.IOException;

import uk.co.calvanex.system.base.server.BasicCacheServer;
import uk.co.calvanex.system.codegen2.test.db.DepartmentLookup;
import uk.co.calvanex.system.codegen2.test.db.DepartmentKey;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.util.database.ExpandingFileDatabase;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

/**
 * The Department table in the cache file cache/Department.ser3, the file the till's cached
 * DepartmentLookup reads (same keys and records): MergeUpdates merges data updates into it.
 */
public class DepartmentCacheServer extends BasicCacheServer
{
    /**
     * The lookup's own key and record format, so the file this writes is the one the lookup reads.
     * Static: BasicCacheServer's constructor asks for it before any instance field is set.
     */
    private static final IDatabaseHelper HELPER = new DepartmentLookup();

    static
    {
        // BasicCacheServer creates its file in cache/ when it is constructed
        new File("cache").mkdirs();
    }

    /**
     * BasicCacheServer creates the file marked as in use, which ExpandingFileDatabase refuses to
     * open; the flush clears the mark, so the till's next start opens the file.
     */
    public DepartmentCacheServer() throws IOException
    {
        ((ExpandingFileDatabase)database).flush();
    }

    public String getName()
    {
        return "Department";
    }

    /**
     * The lookups install new cache files by renaming them into cache/, so a merge reads the file
     * that is there now.
     */
    public IHandle fetchOpen(String className, boolean reverse) throws VException
    {
        try
        {
            database = new ExpandingFileDatabase();
            database.setHelper(HELPER);
            database.open("cache" + File.separator + getName());
        }
        catch (Exception e)
        {
            throw new ServerException(e);
        }
        return super.fetchOpen(className, reverse);
    }

    public IHandle fetchCondition(String className, String condition, String[] conditionfield) throws VException
    {
        throw new VException("Unimplemented");
    }

    public void deleteCondition(String condition, String[] conditionfield) throws VException
    {
        throw new VException("Unimplemented");
    }

    protected IDatabaseHelper getDatabaseHelper()
    {
        return HELPER;
    }

    protected IIndexableKey getKey(Object record)
    {
        return new DepartmentKey((DepartmentData)record);
    }

    protected IIndexableKey makeKey(Object[] keys, boolean inclusive)
    {
        return new DepartmentKey(((Integer)keys[0]).intValue());
    }

    protected boolean compareFirstKey(Object record, Object[] keys)
    {
        return ((DepartmentData)record).number == ((Integer)keys[0]).intValue();
    }

    protected String firstKeyName()
    {
        return "number";
    }
}

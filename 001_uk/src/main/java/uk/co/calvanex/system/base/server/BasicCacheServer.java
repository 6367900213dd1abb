package uk.co.calvanex.system.base.server;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.engine.server.Handle;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IPostListener;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.util.database.ExpandingFileDatabase;
import uk.co.calvanex.system.util.database.FetchResult;
import uk.co.calvanex.system.util.database.IDatabase;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

/**
 * This is the basic implementation of a class which handles a cache server. It manages a data file
 * and an index and a certain set of actions can be performed on this.
 */

public abstract class BasicCacheServer extends BasicServer implements ICacheServer
{
	protected IDatabase database;    // data file
	private String databaseClassName = null;    
	
	/**
	 * The config handle is fetched once, when the class loads, from the instance current on that
	 * thread. A null value selects the default database class.
	 */
	private static final IConfigManager.StringConfig cacheClass =
			ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance())
			.getDynamicString("beanstore.server.cacheClass", null);
	
	/**
	 * Constructor.
	 */
	
	public BasicCacheServer()
	{
		// getName() and getDatabaseHelper() run from this superclass constructor, before any
		// subclass field is initialised, so their overrides must not depend on subclass state.
		try
		{
			this.database = databaseFactory();
			this.database.setHelper(getDatabaseHelper());
			// The file is named from the server name, for example "cache/Items" where the
			// separator is '/'.
			this.database.create("cache"+File.separator+getName(), new Boolean(false));
			// Set only for IDatabaseConnection implementations. It stays null for the default file
			// database.
			if(this.database instanceof IDatabaseConnection) this.databaseClassName = this.database.getClass().getName();
		}
		catch(IOException e)
		{
			// Failures become an unchecked FatalError, so a server never exists without its data
			// file.
			throw new FatalError(e);
		}
		catch(ClassNotFoundException e)
		{
			throw new FatalError(e);
		}
	}

	/**
	* Get database class name. This is only set for a shared database.
	* @return database class name
	*/
	
	public String getDatabaseClassName()
	{
		return this.databaseClassName;
	}
	
	/**
	 * Fetch a record based on an exact key.
	 * @param className class name
	 * @param key key to use
	 * @return matching data or null if not found
	 * @throws VException error with server
	 */
	
	public Object fetchEqual(String className, Object[] key) throws VException
	{
		try
		{
			return this.database.fetchEqual(makeKey(key, false));
		}
		catch(IOException e)
		{
			throw new ServerException(e);
		}
	}
	
	/**
	 * Fetch a vector of records that match the first key value.
	 * @param className class name
	 * @param keyName crosscheck name of first key - error if not matching superclass value
	 * @param key matching key
	 * @return vector of matching data
	 * @throws VException error with server
	 */
	
	public Vector fetchBy(String className, String keyName, Object key) throws VException
	{
		// Only the first key is supported. Any other name is a FatalError, not a VException.
		if(!keyName.equals(firstKeyName()))
			throw new FatalError(new Exception("fetchBy "+keyName+" not implemented"));
			
		// A single value is wrapped so it can be treated as a one-field key.
		if(!(key instanceof Object[]))
		{
			Object[] k = {key};
			key = k;
		}
		
		Vector v = new Vector();
		// Forward scan starting from the key position built by makeKey with inclusive false.
		Enumerator e = new Enumerator(false, (Object[])key);
		for(;;)
		{
			Object d = e.fetchNextImpl();
			if(d == null) return v;
			// Records come back in key order, so the first record whose first key differs ends the
			// run.
			if(compareFirstKey(d, (Object[])key) == false) return v;
			v.addElement(d);
		}
	}
	
	/**
	 * Fetch a vector of all records.
	 * @param className class name
	 * @return vector of data
	 * @throws VException error with server
	 */
	
	public Vector fetchAll(String className) throws VException
	{
		Vector v = new Vector();
		Enumerator e = new Enumerator(false);
		for(;;)
		{
			Object d = e.fetchNextImpl();
			if(d == null) break;
			v.addElement(d);
		}
		return v;
	}
	
	/**
	 * Fetch by declarative.
	 * @param className class name
	 * @param condition condition to evaluate
	 * @return mechanism to access data
	 * @throws VException error within fetch
	 */
	
	public IHandle fetchCondition(String className, String condition) throws VException
	{
		// The condition string is not used. Every record is returned in forward order.
		return fetchOpen(className, false);
	}
	
	/**
	 * Fetch by declarative.
	 * @param className class name
	 * @param key key to use for starting at a matching record
	 * @param condition condition to evaluate
	 * @return mechanism to access data
	 * @throws VException error within fetch
	 */
	
	public IHandle fetchCondition(String className, Object key, String condition) throws VException
	{
		return fetchOpen(className, key, false);
	}
	
	/**
	 * Fetch by declarative extended.
	 * @param className class name
	 * @param condition condition to evaluate
	 * @return mechanism to access data
	 * @throws VException error within fetch
	 */
	
	public IHandle fetchConditionEx(String className, String condition) throws VException
	{
		return fetchOpen(className, false);
	}
	
	/**
	 * Open a fetch by class name.
	 * @param className class name
	 * @param reverse true if fetching in reverse order
	 * @return iterator which can be used to fetch records
	 * @throws VException error within fetch
	 */
	
	public IHandle fetchOpen(String className, boolean reverse) throws VException
	{
		return new Enumerator(reverse);
	}
	
	/**
	 * Open a fetch by class name and key.
	 * @param className class name
	 * @param key starting key
	 * @param reverse true if fetching in reverse order
	 * @return iterator which can be used to fetch records
	 * @throws VException error within fetch
	 */
	
	public IHandle fetchOpen(String className, Object key, boolean reverse) throws VException
	{
		// The key is treated as a single field.
		Object[] k = new Object[1];
		k[0] = key;
		return new Enumerator(reverse, k);
	}
	
	/**
	 * Open a fetch by class name and key.
	 * @param className class name
	 * @param key starting key
	 * @param matchLevel number of fields in key which has to match
	 * @param exceedLevel maximum number of fields which the match can exceed
	 * @param reverse true if fetching in reverse order
	 * @return iterator which can be used to fetch records
	 * @throws VException error within fetch
	 */
	
	public IHandle fetchOpen(String className, Object[] key, int matchLevel, int exceedLevel, boolean reverse)
		throws VException
	{
		// exceedLevel allowances are ignored
		
		if(matchLevel <= 0 || key == null || key.length < matchLevel) return new Enumerator(reverse);
		
		// Only the first matchLevel fields form the start key. For example, a 3-field key with
		// matchLevel 2 uses fields 0 and 1. Bad or short keys fall back to a full scan above.
		Object[] k = new Object[matchLevel];
		System.arraycopy(key, 0, k, 0, matchLevel);
		return new Enumerator(reverse, k);
	}
	
	/**
	 * Delete all records.
	 * @throws VException error while writing to server
	 */
	
	public void deleteAll() throws VException
	{
		// Each secondary index is emptied through its own empty(), which also clears that index's
		// own secondary indexes.
		this.database.empty();
		Vector v = secondaryIndexes();
		if(v != null)
			for(int i = 0 ; i < v.size() ; i++)
				((BasicCacheServer)v.elementAt(i)).empty();
	}
	
	/**
	 * Delete a single record.
	 * @param record data to delete
	 * @throws VException error while writing to server
	 */
	
	public void delete(Object record) throws VException
	{
		try
		{
			// The primary entry is removed first, then each secondary is given the whole record so
			// it can derive its own key.
			this.database.delete(getKey(record), record);
			Vector v = secondaryIndexes();
			if(v != null)
				for(int i = 0 ; i < v.size() ; i++)
					((BasicCacheServer)v.elementAt(i)).delete(record);
		}
		catch(IOException e)
		{
			throw new ServerException(e);
		}
	}
	
	/**
	 * Update a single record.
	 * @param record data to update
	 * @throws VException error while writing to server
	 */
	
	public void update(Object record) throws VException
	{
		try
		{
			// Secondary indexes always receive post, whatever the primary operation was.
			this.database.update(getKey(record), record);
			Vector v = secondaryIndexes();
			if(v != null)
				for(int i = 0 ; i < v.size() ; i++)
					((BasicCacheServer)v.elementAt(i)).post(record);
		}
		catch(IOException e)
		{
			throw new ServerException(e);
		}
	}
	
	/**
	 * Insert a single record.
	 * @param record data to insert
	 * @throws VException error while writing to server
	 */
	
	public void insert(Object record) throws VException
	{
		try
		{
			this.database.insert(getKey(record), record);
			Vector v = secondaryIndexes();
			if(v != null)
				for(int i = 0 ; i < v.size() ; i++)
					((BasicCacheServer)v.elementAt(i)).post(record);
		}
		catch(IOException e)
		{
			throw new ServerException(e);
		}
	}
	
	/**
	 * Post a single record.
	 * @param record data to post
	 * @throws VException error while writing to server
	 */
	
	public void post(Object record) throws VException
	{
		try
		{
			this.database.post(getKey(record), record);
			Vector v = secondaryIndexes();
			if(v != null)
				for(int i = 0 ; i < v.size() ; i++)
					((BasicCacheServer)v.elementAt(i)).post(record);
		}
		catch(IOException e)
		{
			throw new ServerException(e);
		}
	}
	
	/**
	 * (ICacheServer) Empty data file. Create a new empty file.
	 */
	
	public void empty()
	{
		// Only each secondary's data file is emptied, one level deep, unlike deleteAll.
		this.database.empty();
		Vector v = secondaryIndexes();
		if(v != null)
			for(int i = 0 ; i < v.size() ; i++)
				((BasicCacheServer)v.elementAt(i)).database.empty();
	}
	
	/**
	 * (ICacheServer) Rebuild data file. Create a new file containing only active records.
	 */
	
	public void rebuild()
	{
		// Rebuild reaches secondary data files one level deep only.
		this.database.rebuild();
		Vector v = secondaryIndexes();
		if(v != null)
			for(int i = 0 ; i < v.size() ; i++)
				((BasicCacheServer)v.elementAt(i)).database.rebuild();
	}
	
	protected void installNewFile(String directory) throws IOException
	{
		this.database.installNewFile(directory);
	}
	
	/**
	 * No helper by default. Called from the constructor, before the file is created.
	 */
	protected IDatabaseHelper getDatabaseHelper()
	{
		return null;
	}
	
	/**
	 * Generate the primary key for a record
	 * @param record data record to use
	 * @return primary key used to index into the file
	 */
	
	protected abstract IIndexableKey getKey(Object record);
	
	/**
	 * Generate the primary key for selecting records.
	 * @param keys array of objects containing key values
	 * @param inclusive true if inclusive of last index
	 * @return primary key maximum for selection
	 */
	
	protected abstract IIndexableKey makeKey(Object[] keys, boolean inclusive);
	
	/**
	 * Given a record for further keying, check whether the first key field matches.
	 * @param record record for keying
	 * @param keys keys in Object array to compare
	 * @return true if first key field matches
	 */
	
	protected abstract boolean compareFirstKey(Object record, Object[] keys);
	
	/**
	 * Get first key name.
	 * @return first key name
	 */
	
	protected abstract String firstKeyName();
	
	/**
	 * Get secondary indexes. This is a vector of BasicCacheServer objects containing different keys on
	 * the same file.
	 * @return vector of secondary indexes
	 */
	
	protected Vector secondaryIndexes()
	{
		// Null means there are no secondary indexes. Every caller checks for it before looping.
		return null;
	}
	
	/**
	 * The configured name is resolved inside the uk.co.calvanex.system.util.database package. Any
	 * failure to load or instantiate it is logged at level 4. The method then falls back to
	 * ExpandingFileDatabase, so it never returns null.
	 */
	private IDatabase databaseFactory()
	{
		IDatabase db = null;
		
		if(cacheClass.value != null)
		{
			try
			{
				db = (IDatabase)Class.forName("uk.co.calvanex.system.util.database."+cacheClass.value).newInstance();
			}
			catch(ClassNotFoundException e)
			{
			}
			catch(InstantiationException e)
			{
			}
			catch(IllegalAccessException e)
			{
			}
			
			if(db == null) debug(DEBUG_EXCEPTION, "Database cache class "+cacheClass.value+" not found");
		}
		
		if(db == null)
		{
			db = new ExpandingFileDatabase();
		}
		
		return db;
	}
	
	/**
	 * close runs before terminate. An IOException from close is printed and terminate still runs.
	 * super.finalize runs in every case.
	 */
	public void finalize() throws Throwable
	{
		try
		{
			System.out.println("Cache Server: Dying gracefully....");
			try
			{
				this.database.close();
			}
			catch(IOException e)
			{
				e.printStackTrace(System.out);
			}
			if(this.database instanceof IDatabaseConnection)
				((IDatabaseConnection)this.database).terminate();
		}
		finally
		{
			super.finalize();
		}
	}
	
	/**
	 * Walks FetchResult entries from the enclosing server's database and hands back only their
	 * data.
	 */
	public class Enumerator extends Handle
	{
		private Enumeration results;
		
		public Enumerator(boolean reverse) throws VException
		{
			try
			{
				this.results = reverse ? database.fetchReverse() : database.fetchForward();
			}
			catch(IOException e)
			{
				throw new ServerException(e);
			}
		}
		
		public Enumerator(boolean reverse, Object[] keys) throws VException
		{
			try
			{
				// Reverse scans ask makeKey for an inclusive key, and forward scans for a
				// non-inclusive one.
				IIndexableKey key = makeKey(keys, reverse);
				this.results = reverse ? database.fetchPrev(key) : database.fetchNext(key);
			}
			catch(IOException e)
			{
				throw new ServerException(e);
			}
		}
		
		protected Object fetchNextImpl()
		{
			// Null marks the end of the scan. fetchBy and fetchAll stop on it.
			return (this.results.hasMoreElements()) ? ((FetchResult)this.results.nextElement()).data : null;
		}
		
		protected void fetchCloseImpl()
		{
		}
	}
	
	public void addPostListener(IPostListener listener)
	{
	}
}

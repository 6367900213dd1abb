package uk.co.calvanex.system.base.server;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.CacheRenameException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IGenericLookup;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransLineSale;
import uk.co.calvanex.system.iface.ITransLineTender;
import uk.co.calvanex.system.iface.ITransLineTotal;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IJMXManager;
import uk.co.calvanex.system.iface2.IServerFactoryManager;
import uk.co.calvanex.system.iface2.ITransactionManager;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.util.database.ExpandingFileDatabase;
import uk.co.calvanex.system.util.database.FetchResult;
import uk.co.calvanex.system.util.database.IDatabase;
import uk.co.calvanex.system.util.database.IDatabaseEnumeration;
import uk.co.calvanex.system.util.database.IDatabaseEx;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IDatabaseQuery;
import uk.co.calvanex.system.util.database.IIndexableKey;
import uk.co.calvanex.system.util.database.LruMemoryDatabase;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.Stopwatch;

/**
	BasicLookupEx is an ancestor class for client side lookups that talk to a lookup on the server.

	<p>This class implements several features used by all LookupEx classes:-

	<ul>
	<li><b>Cache file</b><br>
		When the lookup is <b>cached</b> and caching is forced by configuration, records are read
		from a local cache database. If the cache holds all the data, no fetches go to the server;
		otherwise lookups not found in the cache go to the server and the results are stored.
	<li><b>Offline cache</b><br>
		An optional memory cache that is filled as records are fetched and posted, and used
		when the server cannot be reached.
	<li><b>Memory buffer</b><br>
		Recent fetchEqual results, including misses, are kept in an LRU buffer, which is
		cleared whenever data changes.
	<li><b>Fetch closer</b><br>
		The handle used by <b>fetchRecord</b> is closed by a background thread if it is not
		used within the configured timeout.
	<li><b>WAN optimization</b><br>
		Records are read from the server a block at a time and handed out one by one.
	</ul>

	<P>The <B>parameters</B> supported are:-
	<ul>
	<li>cached(Boolean) - enables the local cache
	<li>cloned(Boolean) - returns clones of cached records
	<li>name(String) - the name of the object
	<li>exportedToClient(Boolean) - whether the contents can be written to a client cache file
		(defaults to the cached value)
	<li>auditSetting(Integer)
	</ul>

	<H4>Configuration Properties</H4>
	<ul>
	<li><b>beanstore.client.cacheName</b> - directory of the cache files. Default "cache".
	<li><b>beanstore.client.cacheClass</b> - short name of a class in
		<i>uk.co.calvanex.system.util.database</i> used as the cache database; if not set or
		not found, <i>ExpandingFileDatabase</i> is used. Default null.
	<li><b>beanstore.forceCache</b> - the cache file is only used when this is set.
	<li><b>beanstore.client.wanOptimization</b> - reads server records a block at a time.
	<li><b>beanstore.client.fetchRecordTimeout</b> - seconds before an unused fetchRecord
		handle is closed. Default 10.
	<li><b>beanstore.lite</b> - lookups do not go to the server.
	<li><b>beanstore.client.transactionCaching</b> - buffers lookups without a cache file
		until the end of the transaction.
	</ul>
*/
public abstract class BasicLookupEx extends BasicSupport implements
	IGenericLookup,
	ILoadCache,
	IFetchRecord,
	Runnable,
	IModifier
{

	protected static IServer server;
	protected IServer xserver;
	protected boolean cached = false;
	protected boolean cloned = false;
	protected String className = null;
	protected String primaryClassName = null;
	protected boolean secondaryIndex = false;
	protected boolean disposable;
	protected boolean mandatory;
	protected boolean noPreload;
	protected String loadCondition;

	protected boolean cacheComplete;                // indicates all records are in the cache
	protected boolean cacheEnabled = true;
	private boolean useCacheBuffer = true;
	private Lru cacheBuffer = new Lru();
	private boolean saveCacheComplete;
	private boolean forceRemote;
	private boolean cacheMissing = true;
	private int auditSetting = 0;

	private static boolean stateless;
	private static boolean statelessSet;
	private static boolean beanstoreLite;
	private static boolean transactionCaching;

	private static IConfigManager.StringConfig reorgCacheName;
	protected IDatabase reorgCache;           // local cache file
	private boolean cacheLoaded;
	private boolean cacheDisabled;
	private boolean initialized;

	protected IDatabase offlineCache;

	private Object fetchRecordLock = new Object();
	
	private ILookupKey lastKey;
	private boolean lastTerminator;
	private boolean lastReverse;
	private boolean lastThere;
	private int lastMatch;
	private int lastHandle = -1;
	private Thread closerThread;
	private int closerTimeout;
	private boolean exportedToClient = true;

	private Vector cacheListeners = null;
	private Vector handles = new Vector();

	private ITransactionManager transactionManager;
	private IServerFactoryManager serverFactoryManager;
	private IJMXManager jmxManager;

	private Object jmxHandle;

	private static IConfigManager.StringConfig cacheClass;
	private static IConfigManager.BooleanConfig wanOptimization;
	private static IConfigManager.BooleanConfig forceCache;
	private static IConfigManager.IntegerConfig fetchRecordTimeout;
	private static ILookupDataEx nullData = new NullLookupData();

	static {
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		cacheClass = config.getDynamicString("beanstore.client.cacheClass", null);
		wanOptimization = config.getDynamicBoolean("beanstore.client.wanOptimization");
		forceCache = config.getDynamicBoolean("beanstore.forceCache");
		fetchRecordTimeout = config.getDynamicInteger("beanstore.client.fetchRecordTimeout", 10);
		reorgCacheName = config.getDynamicString("beanstore.client.cacheName", "cache");
		// Lite mode and transaction caching are read once when the class loads, so later
		// configuration changes do not affect them. The other settings keep their config objects
		// and read value on each use.
		beanstoreLite = config.getDynamicBoolean("beanstore.lite").value;
		transactionCaching = config.getDynamicBoolean("beanstore.client.transactionCaching").value;
	}

/*--------------------------------------- BasicLookupEx Class ---------------------------------------------*/

public BasicLookupEx() {
	// Managers and the server are only looked up when an instance is current.
	if (InstanceThread.currentInstance() != null) {
		transactionManager = TransactionManagerFactory.findTransactionManager(InstanceThread.currentInstance());
		serverFactoryManager = ServerFactoryManagerFactory.findServerFactoryManager(transactionManager);
		jmxManager = JMXManagerFactory.findJMXManager(transactionManager);
		if (xserver == null) {
			xserver = serverFactoryManager.getServer();
		}
		// server is static, so it holds the server of the first lookup created with a current
		// instance and is shared by all lookups.
		if (server == null) {
			server = xserver;
		}
	}
}

/**
	Initializes the lookup settings from its parameter values.
*/
public void init() {

	String param = getParameter("cached");
	if (param != null) {
		setCached(Boolean.valueOf(param));
	}

	/*
		When set, clones of cached records are returned instead
		of the cached records themselves.
	*/
	param = getParameter("cloned");
	if (param != null) {
		setCloned(Boolean.valueOf(param));
	}

	param = getParameter("name");
	if (param != null) {
		setName(param);
	}

	// exportedToClient defaults to the cached value, so "cached" must be read before this line. An
	// explicit exportedToClient parameter overrides the default.
	exportedToClient = cached;
	param = getParameter("exportedToClient");
	if (param != null) {
		setExportedToClient(Boolean.valueOf(param));
	}

	param = getParameter("auditSetting");
	if (param != null) {
		// A value that is not an integer throws NumberFormatException.
		setAuditSetting(Integer.parseInt(param));
	}
}

public boolean getCached() {
	return cached;
}

public void setCached(boolean cached) {
	this.cached = cached;
}

public boolean getCloned() {
	return cloned;
}

public void setCloned(boolean cloned) {
	this.cloned = cloned;
}

public int getAuditSetting() {
	return auditSetting;
}

public void setAuditSetting(int value) {
	auditSetting = value;
}

/**
	Sets whether the contents of this lookup can be written to a client cache file.

	@param value <I>true</i> to allow the contents to be exported.
*/
public void setExportedToClient(boolean value) {
	exportedToClient = value;
}

public boolean isExportedToClient() {
	return exportedToClient;
}

/**
	Indicates whether this object is only an index onto data maintained by another
	object. When set, changes are not sent to the server by this object.

	@return True if the object is only updated from another object.
*/
public boolean isSecondaryIndex() {
	return secondaryIndex;
}

/**
	Returns the class name that this object accesses, preferring the primary class
	name when one is set.

	@return A String value of the object's name
*/
public String getClassName() {
	return primaryClassName != null ? primaryClassName : className;
}

/**
	Sets the server table name that this object accesses.

	@param className A String value containing the name to be assigned to
		the object.
*/
public void setClassName(String className) {
	this.className = className;
}

/**
	Returns whether local cacheing is enabled for the object.

	@return A boolean value that enables or disables cacheing.
*/
public boolean getCacheEnabled() {
	return cacheEnabled;
}

/**
	Enables or disables local cacheing. Enabling opens the cache file if none is open;
	disabling closes it.

	@param value A boolean value to enable or disable cacheing
*/
public void setCacheEnabled(boolean value) {
	if (value) {
		if (reorgCache == null) {
			try {
				// Enabling the cache opens the file from the cache directory itself.
				installNewFile(reorgCacheName.value, null);
			} catch (CacheRenameException e) {
				/*
					Silently ignore in case the cache file is not
					available.
				*/
			}
		}
	} else {
		closeCacheFile();
	}
	cacheEnabled = value;
}

/** Closes the cache file. With no file, nothing is complete, so fetches go to the server. */
private void closeCacheFile() {
	if (reorgCache != null) {
		try {
			reorgCache.close();
		} catch (IOException e) {}
	}
	reorgCache = null;
	cacheComplete = false;
}

public void start() {
	initializeCache(false);
	jmxHandle = jmxManager.register(new CacheManager());
}

public void stop() {
	jmxManager.unregister(jmxHandle);
	try {
		if (reorgCache != null) {
			reorgCache.close();
			reorgCache = null;
			cacheComplete = false;
		}
	} catch (IOException e) {}
	// Lets initializeCache run again on the next start. cacheLoaded stays set, so the file is not
	// reopened there.
	initialized = false;
}

public interface CacheManagerMBean {
	boolean getCached();
	boolean getCacheEnabled();
	void setCacheEnabled(boolean value);
	boolean isCacheMissing();
	boolean isCacheCorrupt();
}

public class CacheManager implements
	CacheManagerMBean,
	IJMXManager.NamedObject {

	public String getName() {
		return BasicLookupEx.this.getName();
	}

	public boolean getCached() {
		return BasicLookupEx.this.getCached();
	}

	public boolean getCacheEnabled() {
		return BasicLookupEx.this.getCacheEnabled();
	}

	public void setCacheEnabled(boolean value) {
		BasicLookupEx.this.setCacheEnabled(value);
	}

	public boolean isCacheMissing() {
		return BasicLookupEx.this.isCacheMissing();
	}

	public boolean isCacheCorrupt() {
		return BasicLookupEx.this.isCacheCorrupt();
	}
}


/**
	Does nothing in this class.

	@param another The lookup that would receive cache changes.
*/
public void addCacheListener(BasicLookupEx another) {
}

/**
	Disables the cache file and sets up an LRU memory cache instead.
	The cache is populated as lookup fetches and postings are performed on the server.
*/
public void initializeOfflineCache() throws Exception {
	// The cache file is closed and cached is cleared first, so fetches go to the server and only
	// the offline cache holds records.
	setCacheEnabled(false);
	setCached(false);
	if (offlineCache == null) {
		offlineCache = new LruMemoryDatabase();
		offlineCache.open(reorgCacheName.value + File.separator + className.substring(1));
	}
}


/* -------------------------------------- Raw Access Methods  -------------------------------------------- */

public IData rawFetchEmpty() {
	return rawFetchEmptyImpl();
}

/* Fetches all records, unflattening them unless they came from a complete cache.
*/
public IData[] rawFetchAll() throws VException {

	Vector vector = fetchAllImpl();
	IData[] data = new IData[vector.size()];
	// Records enumerated from a complete cache are already unflattened by Enumerator; server
	// records still need unflatten.
	if (cacheComplete) {
		vector.copyInto(data);
	} else {
		for (int i = 0; i < data.length; i++) {
			data[i] = unflatten(vector.elementAt(i));
		}
	}
	return data;
}

public int rawFetchOpen(boolean reverse) throws VException {
	return fetchOpenImpl(reverse);
}

public IData rawFetchNext(int handle) throws VException {
	// Records from a complete cache are already unflattened,
	// simply cast the objects to IData
	return cacheComplete ? (IData)fetchNextImpl(handle) :
		unflatten(fetchNextImpl(handle));
}

public void rawFetchClose(int handle) throws VException {
	fetchCloseImpl(handle);
}

public void rawDelete(IData record) throws VException {
	deleteImpl((ILookupDataEx)record);
}

public void rawUpdate(IData record) throws VException {
	updateImpl((ILookupDataEx)record, false);
}

public void rawInsert(IData record) throws VException {
	insertImpl((ILookupDataEx)record);
}

public void rawPost(IData record) throws VException {
	postImpl((ILookupDataEx)record);
}

public void deleteCondition(String where, String[] params) throws VException {
	// The condition cannot be applied to the local copies, so they are dropped and fetches go to
	// the server. The cache file is closed, not emptied: emptying keeps its complete header, so a
	// later start would trust an empty file. installNewFile opens it again.
	clearCacheBuffer();
	if (reorgCache != null) {
		closeCacheFile();
		saveCacheComplete = false;
	}
	if (offlineCache != null) {
		offlineCache.empty();
	}
	if (cacheListeners != null) {
		for (int i=0; i<cacheListeners.size(); i++) {
			((BasicLookupEx)cacheListeners.elementAt(i)).deleteCondition(where, params);
		}
	}
	if (!secondaryIndex) {
		try {
			transactionManager.flushPostBuffer();
			xserver.deleteCondition(className, where, params);
		} catch (NetworkException e) {
			debug(DEBUG_EXCEPTION, "Server offline: deleteAll failed for: " + className);
			throw e;
		}
	}
}

public void deleteAll() throws VException {
	// The local caches and listeners are emptied before the server call, so they stay empty even
	// if that call fails.
	clearCacheBuffer();
	if (reorgCache != null) {
		reorgCache.empty();
	}
	if (offlineCache != null) {
		offlineCache.empty();
	}
	if (cacheListeners != null) {
		for (int i=0; i<cacheListeners.size(); i++) {
			((BasicLookupEx)cacheListeners.elementAt(i)).deleteAll();
		}
	}
	// A secondary index changes only its local copies.
	if (!secondaryIndex) {
		try {
			transactionManager.flushPostBuffer();
			xserver.deleteAll(className);
		} catch (NetworkException e) {
			debug(DEBUG_EXCEPTION, "Server offline: deleteAll failed for: " + className);
			throw e;
		}
	}
}

public boolean getForceRemote() {
	return forceRemote;
}

public void setForceRemote(boolean value) {
	// Returning early stops a second call with the same value from overwriting the saved
	// cacheComplete.
	if (value == forceRemote) {
		return;
	}
	if (value) {
		// With cacheComplete cleared, every fetch goes to the server; the saved value is restored
		// when forcing ends.
		saveCacheComplete = cacheComplete;
		cacheComplete = false;
	} else {
		cacheComplete = saveCacheComplete;
	}
	forceRemote = value;
}

/* -------------------------------------- ServerLookup Methods ------------------------------------------- */

protected ILookupDataEx fetchEqualImpl(ILookupKey key) throws VException {

	try {
		Stopwatch.start("DB:" + getClass().getName() + ".fetchEqual()");
		ILookupDataEx data = null;

		// With transaction caching, results stay in the memory buffer until the transaction ends
		// or data changes, and are returned without going to the server.
		if (useTransactionCaching()) {
			data = (ILookupDataEx)cacheBuffer.get(key);
			if (data != null) {
				// NullLookupData marks a key known to have no record, so the miss is returned as
				// null without another lookup.
				if (! (data instanceof NullLookupData)) {
					return cloned ? (ILookupDataEx)data.clone() : data;
				} else {
					return null;
				}
			}
		}

		if (reorgCache != null && !forceRemote) {
			if (useCacheBuffer) {
				data = (ILookupDataEx)cacheBuffer.get(key);
			}
			if (data == null) {
				// Not in the memory buffer: read the cache file
				data = unflatten(reorgCache.fetchEqual(key));
				if (useCacheBuffer) {
					if (data != null) {
						cacheBuffer.put(key, data);
					} else {
						cacheBuffer.put(key, nullData);
					}
				}
			}
			if (data != null) {
				if (! (data instanceof NullLookupData)) {
					return cloned ? (ILookupDataEx)data.clone() : data;
				} else {
					return null;
				}
			} else {
				// A miss in a complete cache is final; an incomplete cache falls through to the
				// server.
				if (cacheComplete) {
					return null;
				}
			}
		}

		// In lite mode, lookups not answered by the cache never reach the server.
		if (beanstoreLite) {
			return null;
		}

		try {
			// Changes still waiting in the post buffer are sent before the server read.
			transactionManager.flushPostBuffer();
			data = unflatten(xserver.fetchEqual(className, key.flatten()));
			if (useCacheBuffer) {
				if (data != null) {
					cacheBuffer.put(key, data);
				} else {
					cacheBuffer.put(key, nullData);
				}
			}
		} catch (NetworkException e) {
			// Fall back to the offline cache when the server is unreachable
			if (offlineCache != null) {
				// The offline cache answers only when it holds the key; a miss there returns null
				// instead of the network error.
				Object offlineData = offlineCache.fetchEqual(key);
				if (offlineData == null) {
					return null;
				}
				data = unflatten(offlineData);
				if (data != null) {
					return cloned ? (ILookupDataEx)data.clone() : data;
				}
			}

			// Without an offline cache, or when the offline record unflattens to null, the network
			// error is passed on.
			debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
			throw e;
		}

		// A record fetched from the server is also posted to the cache file and the offline cache.
		// Misses are only kept in the memory buffer.
		if (data != null && reorgCache != null) {
			reorgCache.post(key, data.toServerData(IPostable.POST));
		}
		if (offlineCache != null && data != null) {
			offlineCache.post(key, data.toServerData(IPostable.POST));
		}
		return data;
	} catch (IOException e) {
		throw new FatalError(e);
	} finally {
		Stopwatch.stop("DB:" + getClass().getName() + ".fetchEqual()");
	}
}

private boolean useTransactionCaching() {
	// Transaction caching applies only to cached lookups with no cache file open and no forced
	// remote reads.
	return 	transactionCaching &&
		reorgCache == null &&
		cached &&
		!forceRemote &&
		useCacheBuffer;
}

protected ILookupDataEx fetchRecordImpl(int flags, ILookupDataEx data, int match) throws VException {

	ILookupDataEx retcode;

	// A complete cache that cannot open keyed fetches answers the request by enumeration or
	// fetchEqual, with no server call and no handle left open.
	if (cacheComplete && ! (reorgCache instanceof IDatabaseEx)) {
		// Serve the request from the complete cache, either with an
		// enumeration or a fetchEqual
		if ((flags & 1) != 0) {
			if (secondaryIndex) {
				retcode = (ILookupDataEx)new Enumerator(false, getKey(data), reorgCache).fetchNextAndClose();
				// The enumeration starts at the key, so a record whose key fields differ is a
				// following record, not a match.
				if (retcode != null) {
					Object[] want = getKey(data).flatten();
					Object[] got = getKey(retcode).flatten();
					for (int i = 0; i < getNrKeys(); i++) {
						if (want[i] == null ? got[i] != null : !want[i].equals(got[i])) {
							retcode = null;
							break;
						}
					}
				}
			} else {
				retcode = fetchEqualImpl(getKey(data));
			}

		} else if ((flags & 6) != 0 && (data == null || match == 0)) {

			// With no record or a zero match, a terminator fetch returns the first record, or the
			// last one when bit 4 is set.
			retcode = (ILookupDataEx)new Enumerator((flags & 4) != 0, reorgCache).fetchNextAndClose();

		} else {

			// The enumeration from the key may return the given record itself, so that record is
			// skipped to reach the next one.
			Enumerator e = new Enumerator((flags & 8) != 0, getKey(data), reorgCache);
			try {
				retcode = (ILookupDataEx)e.fetchNext();
				if (retcode != null && retcode.equals(data)) {
					retcode = (ILookupDataEx)e.fetchNext();
				}
			} finally {
				e.fetchClose();
			}
		}
		return retcode;
	}

	synchronized (fetchRecordLock) {

		/*
			Check if this fetch repeats the last one, in
			which case return null.
		*/
		ILookupKey key = data == null ? null : getKey(data);

		// An equal fetch matches on every key field.
		if ((flags & 1) != 0) {
			match = getNrKeys();
		}
		// Flag bits as this method reads them: bits 1, 2 and 4 make the fetch a terminator, and
		// bits 4 and 8 reverse it. For example flags 4 gives a reverse terminator fetch, and flags
		// 8 gives a reverse fetch that is not a terminator.
		boolean terminator = (flags & 7) != 0;
		boolean reverse = (flags & 0xc) != 0;
		boolean samekey = key != null && lastKey != null && key.compare(lastKey) == 0;

		// A fetch with the same key and direction, and at least the same match, as one that
		// already found no record cannot find more. Null is then returned without a server call.
		// The second case covers stepping past a record that was reached by a terminator fetch in
		// the other direction.
		if (
			(samekey && !terminator &&
				!lastThere &&
				reverse == lastReverse &&
				match >= lastMatch) ||
			(samekey && !terminator &&
				lastTerminator &&
				reverse != lastReverse &&
				match >= lastMatch)
			) {
			/*
				The same fetch has already run past the last record.
			*/
			return null;
		}

		// The open handle continues only a fetch with the same key and direction, no terminator,
		// and no wider match than before. For example, with lastMatch 2 a fetch with match 1 or 2
		// reuses the handle, while one with match 3 opens a new fetch.
		boolean useprev = samekey &&
			!terminator &&
			lastThere &&
			reverse == lastReverse &&
			match <= lastMatch;

		/*
			In stateless mode the last handle may have used up
			its block of records. If it held the whole table,
			there is nothing more to fetch; otherwise a new
			fetch is opened.
		*/
		if (useprev && lastHandle >= 0) {
			// In stateless mode a used-up block either ends the fetch, when the last block was
			// short, or forces a new fetch below.
			IHandle h = getHandle(lastHandle);
			if (h instanceof FetchNextHelper) {
				if (((FetchNextHelper)h).isComplete()) {
					return null;
				}
				if (((FetchNextHelper)h).isExhausted()) {
					useprev = false;
				}
			}
		}
		if (useprev && lastHandle >= 0) {
			try {
				ILookupDataEx save = data;
				data = unflatten(fetchNextImpl(lastHandle));
				if (data != null) {
					lastKey = getKey(data);
					lastTerminator = false;
					return data;
				} else if (match >= lastMatch) {
					lastKey = key;
					lastThere = false;
					closeLastHandle();
					return data;
				}
				data = save;
			} catch (NetworkException e) {
				// When the server is offline, the handle number is dropped without closing it and
				// a new fetch is tried below.
				lastHandle = -1;
			}
		}
		if (lastHandle >= 0) {
			closeLastHandle();
		}
		Object[]keys = data == null ? null : getKey(data).flatten();

		int exceed;
		if (terminator) {
			exceed = 0;
		} else {
			// exceed is the number of key fields beyond the match. For example, with 3 keys and
			// match 1 it is 2. Terminator fetches pass 0.
			exceed = getNrKeys() - match;
		}
		try {
			transactionManager.flushPostBuffer();
			// A complete cache that supports keyed fetches serves the handle locally; otherwise
			// the server is asked.
			IHandle h = cacheComplete ?
				((IDatabaseEx)reorgCache).fetchOpen(keys, match, exceed, reverse) :
				xserver.fetchOpen(className, keys, match, exceed, reverse);

			lastHandle = allocateIndex(new FetchNextHelper(h, false));
			// The closer countdown restarts only when a new handle is opened here, not when an
			// open handle is read further.
			closerTimeout = fetchRecordTimeout.value;
			// No closer thread is started in stateless mode, where FetchNextHelper has already
			// closed the server handle. Only one closer thread runs at a time, and it clears
			// closerThread when it ends.
			if (!isStateless() && closerThread == null) {
				closerThread = new DebugThread(this, className);
				closerThread.setDaemon(true);
				closerThread.start();
			}
		} catch (NetworkException e) {
			debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
			throw e;
		}
		data = unflatten(fetchNextImpl(lastHandle));
		if (data != null) {
			lastKey = getKey(data);
		}
		// The state saved here is what the repeat checks above compare against. lastThere false
		// marks that this key and direction ran past the last record.
		lastThere = data != null;
		lastTerminator = terminator;
		lastReverse = reverse;
		lastMatch = match;
		// A miss closes the handle at once, so no handle is left open after the end.
		if (data == null) {
			closeLastHandle();
		}
		return data;
	}
}

protected Vector fetchQueryImpl(QQuery query) throws VException {

	// Only queries marked as working offline are answered from a complete cache that supports
	// queries.
	if (cacheComplete && reorgCache instanceof IDatabaseQuery && query.getWorksOffline()) {
		return ((IDatabaseQuery)reorgCache).fetchQuery(query);
	}
	if (beanstoreLite) {
		return new Vector();
	}
	return xserver.fetchQuery(className, query);
}

public Vector rawFetchQuery(QQuery query) throws VException {

	Vector vector = fetchQueryImpl(query);
	Vector newVector = new Vector();
	Enumeration enumeration = vector.elements();
	while (enumeration.hasMoreElements()) {
		newVector.addElement(unflatten(enumeration.nextElement()));
	}
	return newVector;
}

public Vector rewFetchQuery(QQuery query) throws VException {
	return rawFetchQuery(query);
}

/*
	Implements the closer thread. Every second it counts down the
	fetchRecord timeout, and closes the handle used by the
	<code>fetchRecord</code> method when the countdown reaches zero.
	The thread ends once there is no open handle.
*/
public void run() {

	while (true) {
		try {
			// The countdown is in whole seconds. With the default of 10, the handle is closed
			// about 10 seconds after it was opened.
			Thread.sleep(1000);
			synchronized (fetchRecordLock) {
				// A handle already closed by fetchRecordImpl ends the thread.
				if (lastHandle == -1) {
					closerThread = null;
					return;
				} else if (--closerTimeout == 0) {
					closeLastHandle();
					closerThread = null;
					return;
				}
			}
		} catch (ThreadDeath t) {
			// ThreadDeath is passed on so the thread can still be stopped. Other errors are
			// swallowed to keep the countdown going.
			throw t;
		} catch (Throwable t) {
		}
	}
}

/* Close the last handle and free up its index.
*/
private void closeLastHandle() throws VException {
	synchronized (fetchRecordLock) {
		try {
			// A network error while closing is ignored, so lastHandle is always reset to -1.
			fetchCloseImpl(lastHandle);
		} catch (NetworkException e) {
		}
		lastHandle = -1;
	}
}

/* Returns all records, from the cache if it is complete, otherwise from the server.
*/
protected Vector fetchAllImpl() throws VException {

	if (cacheComplete) {
		Vector vector = new Vector();
		Enumerator e = new Enumerator(false, reorgCache);
		try {
			while (true) {
				ILookupDataEx d = (ILookupDataEx)e.fetchNext();
				if (d == null) {
					return vector;
				}
				vector.addElement(d);
			}
		} finally {
			e.fetchClose();
		}
	}
	if (beanstoreLite) {
		return new Vector();
	}
	try {
		transactionManager.flushPostBuffer();
		return xserver.fetchAll(className);
	} catch (NetworkException e) {
		debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
		throw e;
	}
}


protected int fetchOpenImpl(boolean reverse) throws VException {

	try {
		transactionManager.flushPostBuffer();
		return allocateIndex(cacheComplete ?
			new Enumerator(reverse, reorgCache) :
				new FetchNextHelper(xserver.fetchOpen(className, reverse), reverse));
	} catch (NetworkException e) {
		debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
		throw e;
	}
}

protected int fetchQueryImpl(String condition) throws VException {
	/*
		Raw queries are not supported in stateless mode.
	*/
	if (isStateless()) {
		throw new VException("Unimplemented");
	}
	try {
		transactionManager.flushPostBuffer();
		return allocateIndex(
			new FetchNextHelper(xserver.fetchCondition(className, condition), false));
	} catch (NetworkException e) {
		debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
		throw e;
	}
}

protected int fetchQueryImpl(String condition, String[] params) throws VException {

	if (isStateless()) {
		throw new VException("Unimplemented");
	}
	try {
		transactionManager.flushPostBuffer();
		return allocateIndex(
			new FetchNextHelper(xserver.fetchCondition(className, condition, params), false));
	} catch (NetworkException e) {
		debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
		throw e;
	}
}

protected int fetchQueryExImpl(String condition) throws VException {

	if (isStateless()) {
		throw new VException("Unimplemented");
	}
	try {
		transactionManager.flushPostBuffer();
		return allocateIndex(
			new FetchNextHelper(xserver.fetchConditionEx(className, condition), false));
	} catch (NetworkException e) {
		debug(DEBUG_EXCEPTION, "Server offline: lookup failed for: " + className);
		throw e;
	}
}

/* Returns the next record of the handle; the handle is freed if the fetch fails.
*/
protected Object fetchNextImpl(int handle) throws VException {
	try {
		return getHandle(handle).fetchNext();
	} catch (VException e) {
		// A failed read frees the index, so that handle number must not be used again.
		freeIndex(handle);
		throw e;
	}
}

protected void fetchCloseImpl(int handle) throws VException {
	IHandle h = freeIndex(handle);
	// freeIndex leaves null in the slot, so closing an index twice closes the handle only once.
	if (h != null) {
		h.fetchClose();
	}
}

protected void deleteImpl(ILookupDataEx data) throws VException {

	// Action codes used with LookupHelper here are 1 delete, 2 update, 3 insert and 4 post. The
	// same code selects the record's server form.
	IFlatten flatten = new LookupHelper(IPostable.DELETE, data);

	clearCacheBuffer();
	if (reorgCache != null) {
		try {
			reorgCache.delete(getKey(data), data);
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (offlineCache != null) {
		try {
			offlineCache.delete(getKey(data), data);
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (cacheListeners != null) {
		for (int i=0; i<cacheListeners.size(); i++) {
			((BasicLookupEx)cacheListeners.elementAt(i)).deleteImpl(data);
		}
	}
	// The local caches change first. The server is told only for a primary object outside lite
	// mode.
	if (!secondaryIndex && !beanstoreLite) {
		transactionManager.immediatePost(flatten);
	}
}

protected void updateImpl(ILookupDataEx data) throws VException {
	updateImpl(data, false);
}

protected void updateImpl(ILookupDataEx data, boolean updateCacheOnly) throws VException {

	IFlatten flatten = new LookupHelper(IPostable.UPDATE, data);

	clearCacheBuffer();
	if (reorgCache != null) {
		try {
			reorgCache.update(getKey(data), data.toServerData(IPostable.UPDATE));
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (offlineCache != null) {
		try {
			offlineCache.update(getKey(data), data.toServerData(IPostable.UPDATE));
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (cacheListeners != null) {
		for (int i=0; i<cacheListeners.size(); i++) {
			((BasicLookupEx)cacheListeners.elementAt(i)).updateImpl(data, updateCacheOnly);
		}
	}
	// With updateCacheOnly, the caches and listeners change but nothing is posted.
	if (updateCacheOnly) {
		return;
	}
	if (!secondaryIndex && !beanstoreLite) {
		transactionManager.immediatePost(flatten);
	}
}

protected void insertImpl(ILookupDataEx data) throws VException {
	insertImpl(data, false);
}

protected void insertImpl(ILookupDataEx data, boolean updateCacheOnly) throws VException {

	IFlatten flatten = new LookupHelper(IPostable.INSERT, data);

	clearCacheBuffer();
	if (reorgCache != null) {
		try {
			reorgCache.insert(getKey(data), data.toServerData(IPostable.INSERT));
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (offlineCache != null) {
		try {
			offlineCache.insert(getKey(data), data.toServerData(IPostable.INSERT));
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (cacheListeners != null) {
		for (int i=0; i<cacheListeners.size(); i++) {
			((BasicLookupEx)cacheListeners.elementAt(i)).insertImpl(data);
		}
	}
	if (updateCacheOnly) {
		return;
	}
	if (!secondaryIndex && !beanstoreLite) {
		transactionManager.immediatePost(flatten);
	}
}

protected void postImpl(ILookupDataEx data) throws VException {

	IFlatten flatten = new LookupHelper(IPostable.POST, data);

	clearCacheBuffer();
	if (reorgCache != null) {
		try {
			reorgCache.post(getKey(data), data.toServerData(IPostable.POST));
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (offlineCache != null) {
		try {
			offlineCache.post(getKey(data), data.toServerData(IPostable.POST));
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}
	if (cacheListeners != null) {
		for (int i=0; i<cacheListeners.size(); i++) {
			((BasicLookupEx)cacheListeners.elementAt(i)).postImpl(data);
		}
	}
	if (!secondaryIndex && !beanstoreLite) {
		transactionManager.immediatePost(flatten);
	}
}

/* -------------------------------------- DoLoadCache Methods  ------------------------------------------- */

protected abstract ILookupKey getKey(ILookupDataEx data);

protected abstract IIndexableKey getKeyFromServerData(Object data);

protected abstract int getNrKeys();

public abstract ILookupDataEx unflatten(Object data) throws VException;

protected Object[] getServerKeysFromServerData(Object data) throws VException {
	throw new VException("Unimplemented");
}

/*
	Applies changes sent from the server to the cache file and
	the offline cache, where they are active.
*/
public synchronized void updateAvailable(Vector vector) throws VException {

	if (vector != null) {
		for (int i = 0; i < vector.size(); i++) {

			IFlattened data = (IFlattened)vector.elementAt(i);
			ILookupDataEx record = unflatten(data);
			ILookupKey key = getKey(record);
			// The buffer is cleared for each change, so no stale result survives.
			clearCacheBuffer();

			if (reorgCache != null) {
				try {
					// Action 1 deletes the record; any other action posts it.
					if (data.action() == IPostable.DELETE) {
						reorgCache.delete(key, data);
					} else {
						reorgCache.post(key, data);
					}
				} catch (IOException e) {
					throw new FatalError(e);
				}
			}
			if (offlineCache != null) {
				try {
					if (data.action() == IPostable.DELETE) {
						offlineCache.delete(key, data);
					} else {
						offlineCache.post(key, data);
					}
				} catch (IOException e) {
					throw new FatalError(e);
				}
			}
		}
	}
}

/**
	Opens the local cache file when the lookup is cached and caching is forced by
	configuration. If the file cannot be opened, the cache is marked as missing.
*/
public synchronized void initializeCache(boolean forcePreload) {

	// Runs once until stop clears initialized.
	if (initialized) {
		return;
	}
	initialized = true;
	if (!forceCache.value) {
		// cacheDisabled is never cleared in this class. Without forceCache the cache file stays
		// off for this object, and installNewFile then only clears the memory buffer.
		cacheDisabled = true;
	}
	if (cached && !cacheDisabled && !cacheLoaded) {
		serverFactoryManager.addUpdateListener(this);
		// The file is named after the class name without its first character, inside the cache
		// directory. An empty class name throws StringIndexOutOfBoundsException.
		String fileName = reorgCacheName.value + File.separator + className.substring(1);
		try {
			new File(reorgCacheName.value).mkdirs();
			IDatabase temp = databaseFactory();
			try {
				temp.setHelper(getDatabaseHelper());
				temp.setRollbackMode();
				temp.open(fileName);
				reorgCache = temp;
				// The file header holds the complete flag, which writeCacheToFile sets to true.
				cacheComplete = (Boolean)reorgCache.header();
				cacheMissing = false;
				debug(DEBUG_NORMAL, "Loading cache from file: " + fileName);
				if (!cacheComplete) {
					debug(DEBUG_NORMAL, "Cache file does not contain all the data: lookups not found in the cache will go to the server");
				}
			} catch (FileNotFoundException e) {
				// A missing file leaves the lookup working from the server and reported as
				// missing.
				cacheMissing = true;
			}
		} catch (IOException e) {
			cacheMissing = true;
		} catch (ClassNotFoundException e) {
			throw new FatalError(e);
		}
		// Set even when opening failed, so a later initialization after stop neither reopens nor
		// retries the file.
		cacheLoaded = true;
	}
}

public boolean isCacheMissing() {
	return cached && cacheMissing;
}

public boolean isCacheCorrupt() {
	// A missing or unopened cache also counts as corrupt. A lookup that is not cached is never
	// reported as corrupt.
	return cached && (cacheMissing || reorgCache == null || reorgCache.hasRolledBack());
}

/* Writes the server contents of this lookup to a cache file in the
	given directory and returns the file names. Returns null if the
	lookup is not exported to the client.
*/
public String writeCacheToFile(String directoryName) {

	if (!exportedToClient) {
		return null;
	}
	if (xserver == null) {
		xserver = serverFactoryManager.getServer();
	}
	if (server == null) {
		server = xserver;
	}
	try {
		// True marks the written file as holding every record; initializeCache and installNewFile
		// read this into cacheComplete.
		Boolean header = new Boolean(true);
		String baseName = className.substring(1);

		new File(directoryName).mkdirs();
		IDatabase database = databaseFactory();
		database.setHelper(getDatabaseHelper());
		database.create(directoryName + File.separator + baseName, header);

		try {
			transactionManager.flushPostBuffer();
			IHandle handle = new FetchNextHelper(xserver.fetchOpen(className, false), false);

			try {
				while (true) {
					Vector v = handle.fetchBlock();
					// A null or empty block ends the copy.
					if (v == null || v.size() == 0) {
						break;
					}
					for (int i=0; i<v.size(); i++) {
						Object data = v.elementAt(i);
						// Records are stored in server form, keyed by getKeyFromServerData.
						database.insert(getKeyFromServerData(data), data);
					}
				}
			} finally {
				handle.fetchClose();
			}
		} finally {
			database.close();
		}
		return database.fileNames();

	} catch (VException e) {
		// Any failure becomes a FatalError, and the file may be left partly written.
		throw new FatalError(e);
	} catch (IOException e) {
		throw new FatalError(e);
	} catch (ClassNotFoundException e) {
		throw new FatalError(e);
	}
}

/* Switches the cache to a new file from the given directory, opening
the cache if none is open. Throws CacheRenameException if the file is
not found.
*/
public void installNewFile(String directoryName, Vector dataNames) throws CacheRenameException {

	clearCacheBuffer();
	if (cached && !cacheDisabled) {
		try {
			if (reorgCache == null) {
				String cacheFileName = reorgCacheName.value +
					File.separator + className.substring(1);
				IDatabase temp = databaseFactory();
				temp.setHelper(getDatabaseHelper());
				temp.setRollbackMode();
				temp.open(cacheFileName, directoryName);
				reorgCache = temp;
			} else {
				reorgCache.installNewFile(directoryName);
			}

			cacheComplete = (Boolean)reorgCache.header();
			cacheMissing = false;
			debug(DEBUG_NORMAL, "Switching cache to new file");

		} catch (FileNotFoundException e) {
			// A missing file is reported as CacheRenameException, which setCacheEnabled ignores.
			throw new CacheRenameException();
		} catch (IOException e) {
			throw new FatalError(e);
		} catch (ClassNotFoundException e) {
			throw new FatalError(e);
		}
	}
}

protected IDatabaseHelper getDatabaseHelper() {
	/*
		Allow a model to provide a database helper so that
		it can save large objects into more than one record.
	*/
	return null;
}

/* Calls the fetchEmpty method of this object by reflection. Returns
null if that fails.
*/
protected IData rawFetchEmptyImpl() {

	try {
		// Needs a public fetchEmpty with no arguments. Any failure, including its absence, returns
		// null.
		return (IData)getClass().getMethod("fetchEmpty").invoke(this);
	} catch (Exception e) {
		return null;
	}
}

/*
	Asks the server once whether it is stateless and remembers the answer.
*/
protected boolean isStateless() throws VException {
	// The answer is kept in static fields, so it is asked once and shared by every lookup.
	if (!statelessSet) {
		stateless = xserver.isStateless();
		statelessSet = true;
	}
	return stateless;
}

public void clearCacheBuffer() {
	if (useCacheBuffer && !cacheBuffer.isEmpty()) {
		// A new Lru replaces the old one instead of clearing it. Nothing is replaced when the
		// buffer is already empty.
		cacheBuffer = new Lru();
	}
}

/**
	Constructs a database cache object: the configured cacheClass from the
	database package, or an ExpandingFileDatabase if none is set or it cannot be loaded.
*/
private IDatabase databaseFactory() {

	IDatabase db = null;
	if (cacheClass.value != null) {
		try {
			// The configured value is a short class name in the database package. A class that is
			// missing or cannot be instantiated falls back to ExpandingFileDatabase with a debug
			// message.
			db = (IDatabase)Class.forName("uk.co.calvanex.system.util.database." +
				cacheClass.value).newInstance();
		} catch (ClassNotFoundException e) {
		} catch (InstantiationException e) {
		} catch (IllegalAccessException e) {
		}
		if (db == null) {
			debug(DEBUG_EXCEPTION, "Database cache class " + cacheClass.value + " not found");
		}
	}
	if (db == null) {
		db = new ExpandingFileDatabase();
	}
	return db;
}

private synchronized int allocateIndex(IHandle handle) {

	int i;

	// The first empty slot is reused. For example, with slots [h0, null, h2] the new handle gets
	// index 1; with no empty slot it gets the next index, 3.
	for (i = 0; i < handles.size(); i++) {
		if (handles.elementAt(i) == null) {
			handles.setElementAt(handle, i);
			return i;
		}
	}
	handles.addElement(handle);
	return i;
}

private IHandle getHandle(int index) {
	// An index that was never allocated throws ArrayIndexOutOfBoundsException.
	return (IHandle)handles.elementAt(index);
}

protected synchronized IHandle freeIndex(int index) {

	IHandle handle = (IHandle)handles.elementAt(index);
	handles.setElementAt(null, index);
	return handle;
}

/**
	Pos transaction initialization, using transaction hooks
*/
public void initialize(IPosEngine posEngine) throws Exception {
}

/**
	Pos "after transaction line" handler, using transaction hooks
*/
public void afterFirstSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
}

/**
	Pos "after transaction line" handler, using transaction hooks
*/
public void afterFirstTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
}

/**
	Pos "after transaction line" handler, using transaction hooks
*/
public void afterOtherLine(ITransaction transaction, ITransLine transLine) throws PosException {
}

/**
	Pos "after transaction line" handler, using transaction hooks
*/
public void afterSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
}

/**
	Pos "after transaction line" handler, using transaction hooks
*/
public void afterTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
}

/**
	Pos "after transaction line" handler, using transaction hooks
*/
public void afterTotalLine(ITransaction transaction, ITransLineTotal transLine) throws PosException {
}

/**
	Pos "after transaction" handler, using transaction hooks
*/
public void afterTransaction(ITransaction transaction) throws PosException {
	// With transaction caching, the end of each transaction drops the buffered lookups.
	if (useTransactionCaching()) {
		clearCacheBuffer();
	}
}

/**
	Pos "before transaction line" handler, using transaction hooks
*/
public void beforeFirstSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
}

/**
	Pos "before transaction line" handler, using transaction hooks
*/
public void beforeFirstTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
}

/**
	Pos "before transaction line" handler, using transaction hooks
*/
public void beforeOtherLine(ITransaction transaction, ITransLine transLine) throws PosException {
}

/**
	Pos "before transaction line" handler, using transaction hooks
*/
public void beforeSaleLine(ITransaction transaction, ITransLineSale transLine) throws PosException {
}

/**
	Pos "before transaction line" handler, using transaction hooks
*/
public void beforeTenderLine(ITransaction transaction, ITransLineTender transLine) throws PosException {
}

/**
	Pos "before transaction line" handler, using transaction hooks
*/
public void beforeTotalLine(ITransaction transaction, ITransLineTotal transLine) throws PosException {
}

/**
	Pos "before transaction" handler, using transaction hooks
*/
public void beforeTransaction(ITransaction transaction) throws PosException {
}

/**
	Returns the order that this listener shall be called in.

	@return The order that this listener shall be called in, within the transaction listener queue.
*/
public int getOrder() {
	return Integer.MAX_VALUE;
}

/* -------------------------------------- Enumerator Class  ---------------------------------------------- */
/* Walks the cache database in key order, forwards or in reverse.
*/
public class Enumerator implements IHandle {

	private Enumeration enumeration;

	public Enumerator (boolean reverse, IDatabase cache) {
		try {
			enumeration = reverse ? cache.fetchReverse() : cache.fetchForward();
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}

	public Enumerator(boolean reverse, ILookupKey key, IDatabase cache) {
		try {
			enumeration = reverse ? cache.fetchPrev(key) : cache.fetchNext(key);
		} catch (IOException e) {
			throw new FatalError(e);
		}
	}

	public Object fetchNext() throws VException {

		ILookupDataEx data;

		if (!enumeration.hasMoreElements()) {
			return null;
		}
		data = unflatten(((FetchResult)enumeration.nextElement()).data);
		// Records are cloned when cloned is set.
		return cloned ? data.clone() : data;
	}
	/*
		Returns up to 100 records, using fetchNext.
	*/
	public Vector fetchBlock() throws VException {
		Vector v = new Vector();
		Object obj;
		for (int i=0; i<100 && (obj=fetchNext()) != null; i++) {
			v.addElement(obj);
		}
		return v;
	}

	/* Closes the underlying database enumeration if it supports closing.
	*/
	public void fetchClose() {

		if (enumeration instanceof IDatabaseEnumeration) {
			((IDatabaseEnumeration)enumeration).close();
		}
	}

	Object fetchNextAndClose() throws VException {

		try {
			return fetchNext();
		} finally {
			fetchClose();
		}
	}
}

/* -------------------------------------- LookupHelper Class  -------------------------------------------- */

/* Wraps a record and an action so that the change can be posted to the server.
*/
public static class LookupHelper implements IFlatten {

	private int theAction;
	private ILookupDataEx theData;

	public LookupHelper(int action, ILookupDataEx data) {

		theAction = action;
		theData = data;
	}

	public int action() {
		return theAction;
	}

	public IData data() {
		return theData;
	}

	/*
		Adds the server form of the record for this action to the posts.
	*/
	public void flatten(Vector posts, IData root) {
		posts.addElement(theData.toServerData(theAction));
	}

	public void flatten(Vector posts, IData root, boolean recursive) {
		flatten(posts, root);
	}

	public void successful() {
		theData.successful();
	}
}

/* -------------------------------------- FetchNextHelper Class  ----------------------------------------- */
/*
	Wraps a handle on the server. In stateless mode the first block of records is read
	and the server handle closed at once; when a full block of 100 records has been used,
	a new fetch is opened from the key of the last record. With WAN optimization, records
	are read from the server handle a block at a time. Otherwise each fetchNext goes to
	the server handle.
*/
public class FetchNextHelper implements IHandle {

	private boolean direction;
	private boolean stateless;

	private IHandle handle;

	// Used if stateless or wanOptimization is set
	private Vector lookAhead;
	private int index;

	public FetchNextHelper(IHandle handle, boolean direction) throws VException {

		this.direction = direction;
		stateless = isStateless();
		if (stateless) {
			// In stateless mode the server handle is read once and closed straight away; later
			// records come from new fetches in fetchNext.
			lookAhead = handle.fetchBlock();
			handle.fetchClose();
		} else {
			this.handle = handle;
		}
	}

	/* Returns the next record, reading a new block when the
	current one has been used up.*/

	public Object fetchNext() throws VException {

		if (wanOptimization.value || stateless) {
			if (lookAhead == null || index >= lookAhead.size()) {
				if (stateless) {
					// A block shorter than 100 records means there are no more, so the fetch ends.
					// A full block of 100 may be followed by more, so a new fetch is opened from
					// the key of its last record with match 0 and every key field as exceed.
					if (lookAhead == null || lookAhead.size() < 100) {
						return null;
					} else {
						Object[] keys = getServerKeysFromServerData(lookAhead.elementAt(lookAhead.size()-1));
						IHandle h = xserver.fetchOpen(className, keys, 0, getNrKeys(), direction);
						lookAhead = h.fetchBlock();
						h.fetchClose();
					}
				} else {
					lookAhead = handle.fetchBlock();
				}
				index = 0;
			}

			if (lookAhead == null || lookAhead.size() == 0) {
				return null;
			}
			// index counts the records handed out from lookAhead. For example, after 40 records of
			// a 100 record block it is 40.
			return lookAhead.elementAt(index++);
		} else {
			return handle.fetchNext();
		}
	}

	public Vector fetchBlock() throws VException {

		// In stateless mode there is no server handle, so the block is built with fetchNext,
		// which opens new fetches as needed.
		if (stateless) {
			Vector v = new Vector();
			Object obj;
			for (int i=0; i<100 && (obj=fetchNext()) != null; i++) {
				v.addElement(obj);
			}
			return v;
		}
		// A block already read ahead is handed over and dropped, so it is not returned twice.
		if (lookAhead != null) {
			Vector ret = lookAhead;
			lookAhead = null;
			return ret;
		} else {
			return handle.fetchBlock();
		}
	}

	/* Closes the server handle, which is already closed in stateless mode.
	*/
	public void fetchClose() throws VException {

		// In stateless mode the server handle was already closed in the constructor.
		if (!stateless) {
			handle.fetchClose();
		}
	}

	boolean isExhausted() {
		// This is always false outside stateless mode.
		return stateless && (lookAhead == null || index >= lookAhead.size());
	}

	boolean isComplete() {
		// A short last block means the whole result has been read. For example, with blocks of 100
		// and then 37, this is true after the 37th record of the second block.
		return isExhausted() && lookAhead != null && lookAhead.size() < 100;
	}
}

/* -------------------------------------- NullLookupData Class  ------------------------------------------ */
/*
	Stored in the memory buffer to record that a key has no record, since a
	null value cannot be cached.
*/
private static class NullLookupData implements ILookupDataEx {

	/**
	 * The fetch paths test for this class before cloning, so this null is never handed out.
	 */
	public Object clone() {
		return null;
	}

	public void successful() {
	}

	public IFlattened toServerData(int action) {
	 return null;
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	public Object getValue(String name) {
		return null;
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
	}

	public void setValue(String name, IInput value) {
	}

	public void setValue(String name, Object value) {
	}
	public IData getCustomExtension() {
		return null;
	}

	public void setCustomExtension(IData obj) {
	}

}

}

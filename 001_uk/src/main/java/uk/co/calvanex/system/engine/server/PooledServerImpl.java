/*
 * Gives table servers pooled database connections for fetch, delete and post calls, reusing
 * connections kept in a static LRU pool keyed by database class name. Single-shot operations
 * resolve an ITableServer through findServer and take a connection, preferring the thread's
 * pending-update connection and otherwise calling findConnection. They attach the connection, run
 * the call, then terminate the server and free any connection they obtained themselves. Posts keep
 * their connection in a per-thread Hashtable until commitImpl or rollbackImpl finishes it, while
 * handle-returning fetches pass their connection to a PooledHandle that frees it on close or after
 * an idle timeout.
 */
package uk.co.calvanex.system.engine.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.SQLDatabase;
import uk.co.calvanex.system.error.DatabaseOfflineException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IAuditListener;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IPostListener;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixConn;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface.server.ITableServerJoin;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.query.INameTranslation;
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.ITableServerFix;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.ICloneable;
import uk.co.calvanex.util.LruSet;
import uk.co.calvanex.util.Removable;

/**
 * The static fields are process-wide, so the pool, its lock and connectionCount are shared by
 * every instance; zapped and destroyFailedConnections affect only this instance.
 */
public class PooledServerImpl extends BasicServerImpl {
	/**
	 * Upper bound on connectionCount while pooling is on; 0 means no limit. It is a dynamic
	 * setting, re-read through value on each check.
	 */
	private static IConfigManager.IntegerConfig connectionPoolLimit;
	/**
	 * How many times a connection may be freed back before free terminates it instead; 0 lets it
	 * be reused without limit.
	 */
	private static IConfigManager.IntegerConfig connectionPoolUsage;
	/**
	 * True when the configured pool size is above 0; when false, findConnection never takes from
	 * the pool and free always terminates.
	 */
	private static boolean connectionPoolUsed;
	/**
	 * Free connections keyed by database class name, where remove(key) takes one connection for
	 * that key. It is also the monitor that guards connectionCount and carries the wait/notify
	 * between free and findConnection.
	 */
	private static LruSet connectionPool;
	/**
	 * Live connections: incremented under the pool lock before a new one is built, and decremented
	 * on a failed build or in terminate.
	 */
	private static int connectionCount;
	/**
	 * Seconds findConnection keeps trying before it throws a Timeout DatabaseOfflineException; 0
	 * or less means it tries until zapped.
	 */
	private static IConfigManager.IntegerConfig connectionOpenTimeout;
	/**
	 * Idle seconds after which a PooledHandle's watchdog closes it; 0 starts no watchdog thread.
	 */
	private static IConfigManager.IntegerConfig connectionHandleTimeout;
	/**
	 * When true, a VException from a table server call disables the connection, so it is
	 * terminated rather than pooled when freed.
	 */
	private boolean destroyFailedConnections = true;
	/**
	 * Set by terminateImpl so that findConnection loops on this instance stop and end with the
	 * Timeout exception.
	 */
	private boolean zapped;
	protected ModeStopwatch sw = ModeStopwatch.getInstance();

	// Thread local used to store connections waiting for commit
	private static ThreadLocal tl = new ThreadLocal();
	/**
	 * Lazily creates the calling thread's map from database class name to the connection holding
	 * its uncommitted posts. Because the map belongs to one thread, it is read by
	 * postRecordImplEx, commitImpl, rollbackImpl, terminateImpl, lookForCurrentConnection and
	 * PooledConnection.disable without extra locking.
	 */
	protected Hashtable threadUpdateConnections() {
		Hashtable h = (Hashtable) tl.get();
		if (h == null) {				
			h = new Hashtable();
			tl.set(h);
		}
		return h;
	}

	protected ILogHandler log = IDebug.debug.getLogHandler(getClass().getName());
	
	static {
		// Runs once, on class load, against the configuration of whichever instance the loading
		// thread carries.
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		connectionPoolLimit = config.getDynamicInteger("beanstore.server.connectionPoolLimit", 0);
		connectionPoolUsage = config.getDynamicInteger("beanstore.server.connectionPoolUsage", 0);
		connectionOpenTimeout = config.getDynamicInteger("beanstore.server.connectionOpenTimeout", 60);
		connectionHandleTimeout = config.getDynamicInteger("beanstore.server.connectionHandleTimeout", 0);
		// The pool size is read once rather than dynamically, so changing it needs a reload; a
		// size of 0 turns pooling off.
		int i = config.getInteger("beanstore.server.connectionPoolSize", 100);
		connectionPool = new LruSet(i);
		connectionPoolUsed = i > 0;
	}

	/**
	 * Creates a <code>PooledServerImpl</code> to provide access to the database store
	 * 
	 */
	public PooledServerImpl() {
	}

	/**
	 * Fetches an object based on an <tt>Object[]</tt> key
 	 * @param className classname of the object
	 * @param key key of the object as an <tt>Object[]</tt>
	 * @return the object
	 * @throws VException
	 */
	Object fetchEqualImpl(String className, Object[] key) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = null;
		boolean temporary = false;
		// Reusing the thread's update connection runs the read in the same connection as its
		// uncommitted posts; that connection stays owned by commit or rollback and is not freed
		// here.
		connection = lookForCurrentConnection(tableServer);
		if (connection == null) {
			connection = findConnection(tableServer);
			// Only a connection obtained here is returned in the finally block.
			temporary = true;
		}
		// A null connection means the table server reported no database class name, so the call
		// runs without an attached connection.
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			return tableServer.fetchEqual(className, key);
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				// disable drops the connection from the thread map and terminates it. The finally
				// block may still free it, and free then reaches terminate, which returns at once
				// because terminated is set.
				connection.disable();
			}
			throw e;
		} finally {
			// The server is terminated before the connection is freed, on both success and
			// failure.
			tableServer.terminate();
			if (temporary) {
				freeConnection(connection);
			}
		}
	}

	/**
	 * Fetches a <code>Vector</code> of objects based on a column value
	 * @param className classname of the objects
 	 * @param keyName name of the key
 	 * @param key value of the key
	 * @return a <tt>Vector</tt> of objects
	 * @throws VException
	 */
	Vector fetchByImpl(String className, String keyName, Object key) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = null;
		boolean temporary = false;
		// Same acquire, attach and release pattern as fetchEqualImpl.
		connection = lookForCurrentConnection(tableServer);
		if (connection == null) {
			connection = findConnection(tableServer);
			temporary = true;
		}
		if (connection != null) {
 			connection.attachToServer(tableServer);
		}
		try {
			return tableServer.fetchBy(className, keyName, key);
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			throw e;
		} finally {
			tableServer.terminate();
			if (temporary) {
				freeConnection(connection);
			}
		}
	}

	/**
	 * Fetches a <code>Vector</code> of all the objects of a class
	 * @param className classname of the objects
	 * @return a <tt>Vector</tt> of objects
	 * @throws VException
	 */
	Vector fetchAllImpl(String className) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = null;
		boolean temporary = false;
		connection = lookForCurrentConnection(tableServer);
		if (connection == null) {
			connection = findConnection(tableServer);
			temporary = true;
		}
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			return tableServer.fetchAll(className);
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			throw e;
		} finally {
			tableServer.terminate();
			if (temporary) {
				freeConnection(connection);
			}
		}
	}

	/**
	 * Fetches a <code>Vector</code> of objects based on a <tt>QQuery</tt> object
	 * @param className classname of the objects
	 * @param query object of the <tt>QQuery</tt> class
	 * @param translation name translation used when the table server supports it
	 * @return a <tt>Vector</tt> of objects
	 * @throws VException
	 */
	Vector fetchQueryImpl(String className, QQuery query, INameTranslationEx translation) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = null;
		boolean temporary = false;
		connection = lookForCurrentConnection(tableServer);
		if (connection == null) {
			connection = findConnection(tableServer);
			temporary = true;
		}
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			// Only ITableServerFix servers receive the name translation; other servers run the
			// plain query and ignore it.
			return (tableServer instanceof ITableServerFix) ?
					((ITableServerFix) tableServer).fetchQueryFix(className, query, translation) :
						tableServer.fetchQuery(className, query);
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			throw e;
		} finally {
			tableServer.terminate();
			if (temporary) {
				freeConnection(connection);
			}
		}
	}

	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class with the conditions
	 * @param className classname of the objects
	 * @param condition where clause
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchConditionImpl(String className, String condition) throws VException {
		ITableServer tableServer = findServer(className);
		// Always takes a connection of its own rather than the thread's update connection, because
		// the returned handle keeps it busy after this method returns.
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			// The handle now owns both the server and the connection, and releases them in
			// fetchClose, called by the caller or by the idle watchdog.
			return new PooledHandle(tableServer.fetchCondition(className, condition), tableServer, connection);
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			// No handle exists on this path, so the server and connection are released here.
			tableServer.terminate();
			freeConnection(connection);
			throw e;
		}
	}


	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class with the conditions
	 * @param className classname of the objects
	 * @param condition where clause
	 * @param params <tt>String[]</tt> of <tt>String</tt> values
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchConditionImpl(String className, String condition, String[] params) throws VException {
		ITableServer tableServer = findServer(className);
		// As above, the connection passes to the PooledHandle and is released through its
		// fetchClose.
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		return new PooledHandle(tableServer.fetchCondition(className, condition, params), tableServer, connection);
	}

	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class with the conditions
	 * @param className classname of the objects
	 * @param key key used to indicate the start of the data
	 * @param condition where clause
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchConditionImpl(String className, Object key, String condition) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		return new PooledHandle(tableServer.fetchCondition(className, key, condition), tableServer, connection);
	}
	
	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class with the conditions
	 * @param className classname of the objects
	 * @param condition where clause
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchConditionExImpl(String className, String condition) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		return new PooledHandle(tableServer.fetchConditionEx(className, condition), tableServer, connection);
	}

	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class
	 * @param className classname of the objects
	 * @param reverse if <tt>true</tt> fetch data in reverse order
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchOpenImpl(String className, boolean reverse) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		return new PooledHandle(tableServer.fetchOpen(className, reverse), tableServer, connection);
	}

	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class order by key information
	 * @param className classname of the objects
	 * @param key key used to indicate the start of the data
	 * @param reverse if <tt>true</tt> fetch data in reverse order
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchOpenImpl(String className, Object key, boolean reverse) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		return new PooledHandle(tableServer.fetchOpen(className, key, reverse), tableServer, connection);
	}

	/**
	 * Fetches a <code>IHandle</code> for all the objects of a class order by key information
	 * @param className classname of the objects
	 * @param key key used to indicate the start of the data
	 * @param match number of key columns to <i>match</i>
	 * @param exceed number of least significant key columns to <i>exceed</i>
	 * @param reverse if <tt>true</tt> fetch data in reverse order
	 * @return a <tt>IHandle</tt> used to fetch objects of the class
	 * @throws VException
	 */
	IHandle fetchOpenImpl(String className, Object[] key, int match, int exceed, boolean reverse) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = findConnection(tableServer);
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		return new PooledHandle(tableServer.fetchOpen(className, key, match, exceed, reverse), tableServer, connection);
	}

	/**
	 * Deletes all the objects of a class
	 * @param className classname of the objects
	 * @throws VException
	 */
	void deleteAllImpl(String className) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = null;
		boolean temporary = false;
		connection = lookForCurrentConnection(tableServer);
		if (connection == null) {
			connection = findConnection(tableServer);
			temporary = true;
		}
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			tableServer.deleteAll();
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			throw e;
		} finally {
			tableServer.terminate();
			if (temporary) {
				freeConnection(connection);
			}
		}
	}

	/**
	 * Deletes objects using the <tt>where</tt> clause
	 * @param className classname of the objects
	 * @param where where clause
	 * @param params <tt>String[]</tt> of <tt>String</tt> values
	 * @throws VException 
	 */
	void deleteConditionImpl(String className, String where, String[] params) throws VException {
		ITableServer tableServer = findServer(className);
		IPooledConnection connection = null;
		boolean temporary = false;
		connection = lookForCurrentConnection(tableServer);
		if (connection == null) {
			connection = findConnection(tableServer);
			temporary = true;
		}
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			tableServer.deleteCondition(where, params);
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			throw e;
		} finally {
			tableServer.terminate();
			if (temporary) {
				freeConnection(connection);
			}
		}
	}

	/**
	 * Posts a Flattened object.
	 * @param record Flattened object
	 * @throws VException
	 */
	synchronized void postRecordImplEx(IFlattened record) throws VException {
		// Synchronized on this instance. Every post this thread makes to one database shares a
		// single connection, held in the thread map until commitImpl or rollbackImpl.
		ITableServer tableServer = findServer(record.serverClass());
		IPooledConnection connection = null;
		String s = tableServer.getDatabaseClassName();
		if (s != null) {
			Hashtable updateConnections = threadUpdateConnections();
			connection = (IPooledConnection) updateConnections.get(s);
			if (connection == null) {
				connection = findConnection(tableServer);
				// The connection is stored before use, so commit and rollback find it even if this
				// post fails.
				updateConnections.put(s, connection);
			}			
		}
		if (connection != null) {
			connection.attachToServer(tableServer);
		}
		try {
			// An action outside the five listed cases does nothing, but the server is still
			// terminated in finally.
			switch (record.action()) {
				case IPostable.DELETE:
					tableServer.delete(record);
					break;
				case IPostable.UPDATE:
					tableServer.update(record);
					break;
				case IPostable.INSERT:
					tableServer.insert(record);
					break;
				case IPostable.POST:
					tableServer.post(record);
					break;
				case IPostable.REPLACE:
					tableServer.replace(record);
					break;
				default:
					break;
			}
		} catch (VException e) {
			if (destroyFailedConnections && connection != null) {
				connection.disable();
			}
			throw e;
		} finally {
			// The connection is deliberately not freed; the pending transaction still needs it.
			tableServer.terminate();
		}
	}

	/** 
	 * Commit changes
	 * @throws VException 
	 */
	synchronized void commitImpl() throws VException {
		// Commits each of the thread's connections in turn. If one throws, ok stays false and the
		// finally block runs rollbackImpl on whatever remains in the map. A connection whose
		// commit failed has already removed itself through disable, so rollback skips it. The
		// commit exception then propagates unless rollbackImpl throws its own.
		boolean ok = false;
		try {
			Hashtable updateConnections = threadUpdateConnections();
			for (Enumeration e = updateConnections.elements(); e.hasMoreElements();) {
				IPooledConnection conn = (IPooledConnection) e.nextElement();
				conn.commit();
			}
			ok = true;
			// Connections are freed only after every commit has succeeded.
			for (Enumeration e = updateConnections.elements(); e.hasMoreElements();) {
				IPooledConnection conn = (IPooledConnection) e.nextElement();
				freeConnection(conn);
			}
			// Clearing the map lets the thread's next post start a new set of connections.
			updateConnections.clear();
		} finally {
			if (!ok) {
				rollbackImpl();
			}
		}

	}

	/** 
	 * Rollback changes
	 * @throws VException 
	 */
	synchronized void rollbackImpl() throws VException {
		// Tries every rollback even after a failure, keeping only the last VException, then frees
		// all connections and clears the map before rethrowing. A connection whose rollback fails
		// disables itself, which removes it from the map and terminates it.
		Hashtable v = threadUpdateConnections();
		VException ex = null;
		try {
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				IPooledConnection conn = (IPooledConnection) e.nextElement();
				try {
					conn.rollback();
				} catch (VException exx) {
					ex = exx;
				}
			}
		} finally {
			for (Enumeration e = v.elements(); e.hasMoreElements();) {
				IPooledConnection conn = (IPooledConnection) e.nextElement();
				freeConnection(conn);
			}
			v.clear();			
		}
		if (ex != null) {
			throw ex;
		}
	}

	synchronized void terminateImpl() {
		// Stops any findConnection loop running on this instance.
		zapped = true;
		Hashtable updateConnections = threadUpdateConnections();
		for (Enumeration e = updateConnections.elements(); e.hasMoreElements();) {
			IPooledConnection conn = (IPooledConnection) e.nextElement();
			// disable terminates the connection, so the following free ends in a terminate that
			// returns immediately.
			conn.disable();
			freeConnection(conn);
		}
		// With a forced database name, every idle pooled connection for that name is also drained
		// and terminated, until remove returns null.
		if (forceDbname != null) {
			while (true) {
				IPooledConnection conn = (IPooledConnection) connectionPool.remove(forceDbname);
				if (conn != null) {
					conn.disable();
					freeConnection(conn);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Returns the table server itself when it implements INameTranslation, and null when it does
	 * not or when findServer fails.
	 */
	INameTranslation findTranslation(String className) {
		try {
			ITableServer server = findServer(className);
			return (server instanceof INameTranslation) ? (INameTranslation) server : null;
		} catch (VException e) {
			return null;
		}
	}

	/**
	 * Wraps a helper handle together with the table server and connection it reads through,
	 * releasing all three on close. When the handle timeout is positive, a daemon watchdog thread
	 * counts idle seconds and closes the handle, while each fetch resets the count.
	 */
	public class PooledHandle implements IHandle, Runnable {
		private IHandle helper;
		private ITableServer tableServer;
		private IPooledConnection connection;
		private boolean closed;
		/**
		 * Seconds since the last fetch, advanced by run and reset by fetchNext and fetchBlock
		 * under the same lock.
		 */
		private int timeout;

		public PooledHandle(IHandle helper, ITableServer tableServer, IPooledConnection connection) {
			this.helper = helper;
			this.tableServer = tableServer;
			this.connection = connection;
			if (connectionHandleTimeout.value > 0) {
				Thread t = new DebugThread(this);
				t.setDaemon(true);
				t.start();
			}
		}

		public synchronized Object fetchNext() throws VException {
			if (closed) {
				// Once closed, whether by the caller or by the watchdog, every fetch fails with a
				// Timeout VException.
				throw new VException("Timeout");
			} else {
				timeout = 0;
				return helper.fetchNext();
			}
		}

		public synchronized Vector fetchBlock() throws VException {
			if (closed) {
				throw new VException("Timeout");
			} else {
				timeout = 0;
				return helper.fetchBlock();			
			}
		}

		public synchronized void fetchClose() throws VException {
			// closed is set first, so a repeated call is a no-op. The server is terminated and the
			// connection freed even if the helper's close throws.
			if (!closed) {
				closed = true;
				try {
					helper.fetchClose();
				} finally {
					tableServer.terminate();
					freeConnection(connection);
				}
			}
		}

		/**
		 * Wakes about once a second and bumps the idle count under the handle's lock. With a
		 * timeout of 30, a handle that goes 30 ticks without a fetch is closed. The limit is
		 * re-read each tick, and any exception, including one from fetchClose, ends the thread
		 * silently.
		 */
		public void run() {
			try {
				while (!closed) {
					Thread.sleep(1000);
					synchronized (this) {
						if (++timeout >= connectionHandleTimeout.value) {
							fetchClose();
						}
					}
				}
			} catch (Exception e) {
				// ignore
			}
		}
	}

	/**
	 * A name starting with "." looks up a registered server by the rest of the name, for example
	 * ".orders" looks up "orders"; any other name is a class instantiated through its no-arg
	 * constructor, giving a new server on each call. Join servers receive the mapping data of the
	 * thread's instance, or of this server's rootData when the thread has none. Reflection
	 * failures are wrapped in ServerException, and the stopwatch is stopped in every case.
	 */
	synchronized ITableServer findServer(String className) throws VException {
		sw.modeStart("PooledServerImpl.findServer");
		try {
			ITableServer server;
			if (className.startsWith(".")) {
				server = Server.getRegisteredServer(className.substring(1));
				if (server == null) {
					throw new ServerException(new VException("ServerMainServerNotFound", className));
				}
			} else {
				Class factoryClass = Class.forName(className);
				server = (ITableServer) factoryClass.newInstance();
			}
			if (server instanceof ITableServerJoin) {
				IInstanceComponent in = InstanceThread.currentInstance();
				IRootData rd = (in == null) ? rootData :
						DataManagerFactory.findDataManager(in).getRootData();
	    		IMappingData md = rd.getMappingData();
	    		if (md instanceof IServerEx) {
					((ITableServerJoin) server).setJoinServer((IServerEx) md);
	    		}								
			}
			if (log.isLogValuesEnabled()) {
				log.logValues("Found a server for className " + className);
			}
			return server;
		} catch (ClassNotFoundException e) {
			throw new ServerException(e);
		} catch (InstantiationException e) {
			throw new ServerException(e);
		} catch (IllegalAccessException e) {
			throw new ServerException(e);
		} finally {
			sw.modeStop("PooledServerImpl.findServer");
		}
	}

	/**
	 * Returns the thread's pending-update connection for the server's database, or null when there
	 * is none or the server has no database name.
	 */
	private IPooledConnection lookForCurrentConnection(ITableServer tableServer) {
		String className = tableServer.getDatabaseClassName();
		return (className == null) ? null :
			(IPooledConnection) threadUpdateConnections().get(className);
	}

	/**
	 * Returns null when the server has no database name. A forceDbname replaces the server's
	 * database, and the forced flag makes a new worker a plain SQLDatabase for that name.
	 */
	protected IPooledConnection findConnection(ITableServer tableServer) throws VException {
		String className = tableServer.getDatabaseClassName();
		if (className == null) {
			return null;
		} else {
			if (forceDbname != null) {
				className = forceDbname;
			}
			return findConnection(className, (forceDbname != null));
		}
	}

	/**
	 * First tries a pooled connection for the name. Otherwise it loops, alternating between trying
	 * to build a new connection and waiting up to one second for one to be freed, until the open
	 * timeout passes or the instance is zapped. Example: with a limit of 10 and 10 live
	 * connections, the first pass finds the limit reached, waits, and tries remove. If that finds
	 * nothing, the flag flips and the next pass checks the limit again.
	 */
	protected IPooledConnection findConnection(String className, boolean forced) throws VException {
		sw.modeStart("PooledServerImpl.findConnection");
		if (log.isLogTraceEnabled()) {
			log.logTrace("Connection pool statistics:" +
					"total=" + connectionCount + ";" +
					"free=" + connectionPool.size());
		}
		try {
			IPooledConnection connection = 
				connectionPoolUsed ? (IPooledConnection) connectionPool.remove(className) : null;
			if (connection != null) {
				return connection;
			}
			boolean makeNewConnection = true;
			long start = System.currentTimeMillis();
			// alternate between opening a new connection and waiting for a pooled one
			while (!zapped && (connectionOpenTimeout.value <= 0 || 
					System.currentTimeMillis() - start <= connectionOpenTimeout.value * 1000L)) {
				synchronized (connectionPool) {
					if (makeNewConnection) {
						// The slot is reserved under the lock before the slow build, so concurrent
						// callers cannot exceed the limit. The finally block below gives it back
						// if the build fails.
						if (connectionPoolUsed && connectionPoolLimit.value != 0 &&
								connectionCount >= connectionPoolLimit.value) {
							makeNewConnection = false;
						} else {
							connectionCount++;
						}
					}
					if (!makeNewConnection) {
						// Waits only when no connection at all is free; free and terminate notify.
						// Remove can still return null when the free connections belong to other
						// databases.
						if (connectionPool.isEmpty()) {
							try {
								connectionPool.wait(1000);
							} catch (InterruptedException e) {
								// ignore
							}
						}
						connection = (IPooledConnection) connectionPool.remove(className);
						if (connection != null) {
							return connection;
						}
					}
				}
				if (makeNewConnection) {
					boolean ok = false;
					IDatabaseConnection worker = null;
					try {
						// One worker per database name is registered and shared. The lock keeps
						// two threads from both creating and registering one.
						synchronized (Server.registeredDatabases) {
							worker = (IDatabaseConnection) Server.registeredDatabases.get(className);
							if (worker == null) {
								if (forced) {
									worker = new SQLDatabase(className);
								} else {
									Class factoryClass = Class.forName(className);
									worker = (IDatabaseConnection) factoryClass.newInstance();
								}
								Server.registeredDatabases.put(className, worker);
							}
						}
						// A cloneable worker is cloned so each pooled connection has its own copy;
						// otherwise all connections share the registered worker.
						if (worker instanceof ICloneable) {
							 worker = (IDatabaseConnection) ((ICloneable) worker).clone();
						}
						connection = new PooledConnection(className, worker);
						// Validation happens before return, so a connection that cannot connect
						// goes through the SQLException handling and gives back its count.
						connection.validate();
						ok = true;
						return connection;
					} catch (SQLException e) {
						if (log.isLogTraceEnabled()) {
							log.logTrace("SQLException in PooledServerImpl.", e);
						}
						// Failures before a worker exists, and certain vendor-specific codes,
						// become DatabaseOfflineException. Other SQL errors are logged and retried
						// when pooling is on, and otherwise wrapped in ServerException.
						if (worker == null) {
							throw new DatabaseOfflineException(e.getMessage());
						} if (worker.getDatabaseType().equals("db2") && 
								e.getSQLState() == null && e.getErrorCode() == -4499) {
							throw new DatabaseOfflineException(e.getMessage());
						} else if (worker.getDatabaseType().equals("sqlserver") &&
								e.getSQLState() != null && e.getSQLState().equals("08S01")) {
							throw new DatabaseOfflineException(e.getMessage());
						} else if (worker.getDatabaseType().equals("oracle") &&
								(e.getMessage().indexOf("ORA-12505") >= 0 ||
										e.getMessage().indexOf("ORA-01033") >= 0)) {
							throw new DatabaseOfflineException(e.getMessage());
						} else if (connectionPoolUsed) {
							log.logError("SQL Exception thrown from a pooled connection " + e.getMessage(), e);
						} else {
							throw new ServerException(e);
						}
					} catch (ClassNotFoundException e) {
						throw new ServerException(e);
					} catch (InstantiationException e) {
						throw new ServerException(e);
					} catch (IllegalAccessException e) {
						throw new ServerException(e);
					} finally {
						synchronized (connectionPool) {
							// ok is false on every exception path, so the reserved count is
							// released exactly once.
							if (!ok) {
								connectionCount--;
							}
						}
					}
				}
				// A failed build attempt falls through here, and the next pass waits for a pooled
				// connection instead.
				makeNewConnection = !makeNewConnection;
			}
		} finally {
			sw.modeStop("PooledServerImpl.findConnection");
		}
		// Reached only when the loop ends by timeout or by zapped.
		throw new DatabaseOfflineException("Timeout");
	}

	private void freeConnection(IPooledConnection connection) {
		if (connection != null) {
			connection.free();
		}
	}

	/**
	 * Adds binding to a table server and forced removal on top of the database, post-listener and
	 * removable contracts.
	 */
	public interface IPooledConnection extends IDatabaseConnection, IPostListener, Removable {
		public void attachToServer(ITableServer server);
		public void disable();
	}

	/**
	 * Wraps one database worker under a database class name, which is also its pool key. Any
	 * SQLException from the delegating statement, sequence or connection methods disables it, so
	 * it is terminated instead of returning to the pool. It owns an audit listener that receives
	 * change notifications and supplies audit rows at commit.
	 */
	public class PooledConnection implements IPooledConnection {
		private String className;
		private IDatabaseConnection helper;
		private boolean disabled;
		private boolean terminated;
		/**
		 * Number of times this connection has been freed, checked against connectionPoolUsage.
		 */
		private int usage;
		private IAuditListener auditListener;

		public PooledConnection(String className,
				IDatabaseConnection helper) throws VException {
			this.className = className;
			this.helper = helper;			
			auditListener = Server.createAuditListener();
		}

		/**
		 * free uses this as the pool key, so it must stay equal to the database class name.
		 */
		public String toString() {
			return className;
		}

		public String getDatabaseType() {
			return helper.getDatabaseType();
		}

		public void validate() throws SQLException {
			helper.validate();
		}

		public ISQLFix getStatement(String sql,
				boolean update) throws SQLException {
			try {
				return helper.getStatement(sql, update);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}

		public ISQLFix getStatement(String sql,
				int serverIndex, boolean update) throws SQLException {
			try {
				return helper.getStatement(sql, serverIndex, update);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}

		public BigDecimal getNextSequence(String sequenceName) throws SQLException {
			try {
				return helper.getNextSequence(sequenceName);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}
		
		public BigDecimal getSequenceInterval(String sequenceName) throws SQLException {
			try {
				return helper.getSequenceInterval(sequenceName);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}

		public ISQLFix getStatement(String sql,
				String tablename, boolean update) throws SQLException {
			try {
				return helper.getStatement(sql, tablename, update);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}

		public ISQLFix getStatement(String sql, String tablename, int serverIndex,
				boolean update) throws SQLException {
			try {
				return helper.getStatement(sql, tablename, serverIndex, update);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}

		public ISQLFixConn findConnection(boolean update) throws SQLException {
			try {
				return helper.findConnection(update);
			} catch (SQLException e) {
				disable();
				throw e;
			}
		}

		/**
		 * After the worker commits, the audit listener's records are written and committed through
		 * audit. On a VException, the listener's failure records are audited first, then the
		 * connection is disabled and the error rethrown.
		 */
		public void commit() throws VException {
			try {
				helper.commit();
				if (auditListener != null) {
					audit(auditListener.commit());
				}
			} catch (VException e) {
				if (auditListener != null) {
					audit(auditListener.commitFailure(e));
				}
				disable();
				throw e;
			}
		}

		public void rollback() throws VException {
			try {
				helper.rollback();
				if (auditListener != null) {
					audit(auditListener.rollback());
				}
			} catch (VException e) {
				disable();
				throw e;
			}
		}
		
		/**
		 * Posts each audit record through its own table server bound to this connection,
		 * terminating each server, then issues one further commit covering all of them. A null or
		 * empty list does nothing.
		 */
		private void audit(Vector v) throws VException {
			if (v == null || v.isEmpty()) {
				return;
			}
			for (int i = 0; i < v.size(); i++) {
				IFlattened record = (IFlattened) v.elementAt(i);
				ITableServer tableServer = findServer(record.serverClass());
				attachToServer(tableServer);
				try {
					tableServer.post(record);				
				} finally {
					tableServer.terminate();
				}
			}
			helper.commit();
		}

 		public void free() {
 			// The usage cap is checked first. With a cap of 5, frees 1 to 5 can return the
 			// connection to the pool and the sixth terminates it.
 			if (connectionPoolUsage.value != 0 &&
 					++usage > connectionPoolUsage.value) {
 				terminate();
 			} else if (connectionPoolUsed && !disabled) {
				// Disabled connections are never pooled. contains guards against a double free
				// adding the same connection twice, and notify wakes one thread waiting in
				// findConnection.
				synchronized (connectionPool) {
					helper.free();
					String key = toString();
					if (!connectionPool.contains(key, this)) {
						connectionPool.put(key, this);
					}
					connectionPool.notify();
				}
			} else {
				terminate();
			}
		}

		public void terminate() {
			// The terminated flag makes this idempotent, so connectionCount drops only once per
			// connection, however many of disable, free and remove reach it.
			if (terminated) {
				return;
			}
			terminated = true;
			if (auditListener != null) {
				auditListener.terminate();
				auditListener = null;
			}
 			synchronized (connectionPool) {
				connectionCount--;
				// Waking a waiter lets it retry creation now that the count has fallen below any
				// limit.
				connectionPool.notify();
			}
			helper.terminate();
		}

		/**
		 * Removal through the Removable contract ends the connection outright.
		 */
		public void remove(Object key) {
			terminate();
		}

 		public Connection getSelectedConnection(int index) {
			return helper.getSelectedConnection(index);
		}

		public String getURL() {
			return helper.getURL();
		}
		
		public void forceLocal() {
			helper.forceLocal();
		}

		public void changeNotification(IFlattened record, String name, IServerEx mapping) {
			if (auditListener != null) {
				auditListener.changeNotification(record, name, mapping);
			}
		}

		public String getName() {
			return className;
		}

		/**
		 * Removes this connection under every key in the calling thread's map, so commit, rollback
		 * and lookForCurrentConnection no longer see it, then terminates it. Maps of other threads
		 * are untouched.
		 */
		public void disable() {
			Hashtable updateConnections = threadUpdateConnections();
			for (Enumeration e = updateConnections.keys(); e.hasMoreElements();) {  
				Object k = e.nextElement();
				if (updateConnections.get(k) == this) {
					updateConnections.remove(k);
				}
			}
			disabled = true;
			terminate();
		}

		public void attachToServer(ITableServer server) {
			// The connection is registered as both the database server and the post listener, so
			// the table server's change notifications reach the audit listener.
			server.setDatabaseServer(this);
			server.setAuditListener(this);	
		}
	}
}

/*
 * Acts as a per-client facade over table storage. The constructor picks a pooled implementation
 * from configuration, optionally wraps it in ServerTiming, and every table operation delegates to
 * it. The IRootData posting methods and sendMail also forward to a static feedback once the
 * delegate returns, tagged with the host name that addUpdateListener captures and terminate
 * clears. Static state is shared by all instances: registered table servers keyed by lower-cased
 * name, registered databases, one audit listener factory, and post listeners grouped by instance
 * component. Each registered table server gets the shared PostListenerHelper, which routes change
 * notifications to the listeners of the calling thread's instance component.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IAuditListener;
import uk.co.calvanex.system.iface.server.IAuditListenerFactory;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IPostListener;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface.server.IUnreferenced;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.util.TimeZoneInfo;
import uk.co.calvanex.util.ICloneable;

//============================================================================
// The Server class passes the basic table operations on to a pooled
// server implementation and reports posted data to a registered feedback.
//============================================================================
public class Server implements IServer, IUnreferenced {
	private static ILogHandler log = IDebug.debug.getLogHandler(Server.class.getName());
	/**
	 * Keyed by lower-cased server name; lookups lower-case too, so registration and lookup are
	 * case-insensitive.
	 */
	static Hashtable registeredServers = new Hashtable();
	static Hashtable registeredDatabases = new Hashtable();
	/**
	 * These dynamic flags are read in each Server constructor, so a changed setting affects only
	 * Servers created afterwards.
	 */
	private static IConfigManager.BooleanConfig performanceStats;
	private static IConfigManager.BooleanConfig multipleDatabases;
	/**
	 * One feedback is shared by all Server instances; while it is null, no posting or mail is
	 * forwarded.
	 */
	private static IFeedback feedback;
	/**
	 * Maps each instance component to a Vector of PostListenerInfo entries, created on first add.
	 */
	private static Hashtable postListeners = new Hashtable();
	private static IPostListener postListenerHelper = new PostListenerHelper();
	/**
	 * The implementation chosen in the constructor; it may be wrapped in ServerTiming.
	 */
	private IServer helper;
	/**
	 * Set by addUpdateListener and cleared by terminate; it tags every feedback call made by this
	 * instance.
	 */
	private String hostName;
	private static IAuditListenerFactory auditListenerFactory;
	
	static {
		// The static block runs once, when the class loads, so the configuration comes from the
		// instance component of the thread that first touches Server.
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		performanceStats = config.getDynamicBoolean("beanstore.server.performanceStats");
		multipleDatabases = config.getDynamicBoolean("beanstore.server.multipleDatabases");

		TimeZoneInfo.setSqlDefault();
	}
	
	public static void registerServer(ITableServer server) {
		// Lower-casing makes "Orders" and "ORDERS" the same entry. The first registration wins,
		// and a later one with the same name is only logged, never gets the post listener, and
		// never replaces the first.
		String name = server.getName().toLowerCase();
		if(getRegisteredServer(name) == null) {
			registeredServers.put(name, server);
			server.setPostListener(postListenerHelper);
		} else {
			log.logTrace("Server.registerServer ignoring duplicate "+name,null);
		}
	}
	
	public static ITableServer getRegisteredServer(String name) {
		// A server that implements ICloneable is returned as a fresh copy on each call. Any other
		// server is returned as the shared registered object, and an unknown name yields null.
		ITableServer server = (ITableServer)registeredServers.get(name.toLowerCase());
		if(server instanceof ICloneable) {
			server = (ITableServer)((ICloneable)server).clone();  // Cloneable servers are handed out as copies
		}
		return server;
	}
	
	public static IDatabaseConnection getRegisteredDatabase(String name) {
		// Unlike server lookup, the database name is used exactly as given, so case matters here.
		return (IDatabaseConnection)registeredDatabases.get(name);
	}
	
	public static void registerFeedback(IFeedback feedback) {
		// Replaces any earlier feedback; passing null stops all forwarding.
		Server.feedback = feedback;
	}
	
	public static void addPostListener(IPostListener listener) {
		addPostListener(listener, null);
	}

    // Listeners are kept per InstanceComponent.
	public static void addPostListener(IPostListener listener, String tableName) {
        IInstanceComponent currentInstance = InstanceThread.currentInstance();

        // The list is created lazily, so an instance with no listeners has no map entry.
        Vector v = (Vector)postListeners.get(currentInstance);
        if(v == null) {
            v = new Vector();
            postListeners.put(currentInstance, v);
        }

        String newName = listener.getName();
        // Duplicates are detected by getName, not identity: a second listener with an existing
        // name is ignored even if its table filter differs, so the first filter stays in force.
        for(int i = 0; i < v.size(); i++) {
            if(newName.equals(((PostListenerInfo)v.elementAt(i)).name)) {
                return; // Already added, don't do it again
            }
        }
        v.add(new PostListenerInfo(listener, tableName));
    }

	/**
	 * Matching is by name within the current instance's list only. The index advances only when
	 * nothing is removed, so consecutive entries with the same name are all removed.
	 */
	public static void removePostListener(IPostListener listener) {
        IInstanceComponent currentInstance = InstanceThread.currentInstance();
        Vector v = (Vector)postListeners.get(currentInstance);
        if(v != null) {
            for(int i = 0; i < v.size();) {
                PostListenerInfo info = (PostListenerInfo)v.elementAt(i);
                if(info.name.equals(listener.getName())) {
                    v.removeElementAt(i);
                } else {
                    i++;
                }
            }
        }
    }

	/**
	 * Add an audit listener factory to the manager. Only one factory can be
	 * registered at a time.
	 * 
	 * @param factory the factory
	 * @exception TooManyListenersException if a listener is already registered
	 */
	public static void addAuditListener(IAuditListenerFactory factory) throws TooManyListenersException {
		if(auditListenerFactory != null) {
			throw new TooManyListenersException();
		}
		auditListenerFactory = factory;
	}
	
	/**
	 * Remove the current audit listener.
	 * 
	 * @param factory the factory to be removed (ignored if different to currently
	 * registered one).
	 */
	public static void removeAuditListener(IAuditListenerFactory factory) {
		// An identity comparison, so a different factory object leaves the current one registered.
		if(auditListenerFactory == factory) {
			auditListenerFactory = null;
		}
	}
	
	/*package*/static IAuditListener createAuditListener() throws VException {
		// Yields null when no factory is registered, so callers must handle a missing audit
		// listener.
		return auditListenerFactory == null ? null : auditListenerFactory.createAuditListener();
	}
	
	public Server() {
		// The pool type is chosen per Server from the live flag; ServerTiming is applied last, so
		// it wraps the whole pooled implementation.
		if(multipleDatabases.value) {
			helper = new PooledSpreadServerImpl();
		} else {
			helper = new PooledServerImpl();
		}
		if(performanceStats.value) {
			helper = new ServerTiming(helper);
		}
	}
	
	public String getForceDbname() {
		return helper.getForceDbname();
	}
	
	public void setForceDbname(String value) {
		helper.setForceDbname(value);
	}
	
	public void errlog(String string) throws VException {
		helper.errlog(string);
	}
	
	public Object fetchEqual(String className, Object[] key) throws VException {
		return helper.fetchEqual(className, key);
	}
	
	public Vector fetchBy(String className, String keyName, Object key) throws VException {
		return helper.fetchBy(className, keyName, key);
	}
	
	public Vector fetchAll(String className) throws VException {
		return helper.fetchAll(className);
	}

	public Vector fetchQuery(String className, QQuery query) throws VException {
		return helper.fetchQuery(className, query);
	}

	public IHandle fetchCondition(String className, String condition) throws VException {
		return helper.fetchCondition(className, condition);
	}
	
	public IHandle fetchCondition(String className, Object key, String condition) throws VException {
		return helper.fetchCondition(className, key, condition);
	}
	
	public IHandle fetchCondition(String className, String condition, String[] params) throws VException {
		return helper.fetchCondition(className, condition, params);
	}

	public IHandle fetchConditionEx(String className, String condition) throws VException {
		return helper.fetchConditionEx(className, condition);
	}

	public IHandle fetchOpen(String className, boolean reverse) throws VException {
		return helper.fetchOpen(className, reverse);
	}
	
	public IHandle fetchOpen(String className, Object key, boolean reverse) throws VException {
		return helper.fetchOpen(className, key, reverse);
	}
	
	public IHandle fetchOpen(String className, Object[] key, int match, int exceed, boolean reverse) throws VException {
		return helper.fetchOpen(className, key, match, exceed, reverse);
	}

	public void deleteCondition(String className, String where, String[] params) throws VException {
		helper.deleteCondition(className, where, params);
	}
	
	public void deleteAll(String className) throws VException {
		helper.deleteAll(className);
	}
	
	public void postRecord(IFlattened record) throws VException {
		helper.postRecord(record);
	}

	public void postRecords(Vector records) throws VException {
		helper.postRecords(records);
	}
	
	public void postRecordEx(IFlatten record, IRootData root) throws VException {
		// Feedback is told only after the delegate returns; if the delegate throws, the feedback
		// sees nothing. The single record is wrapped in a one-element Vector to match the
		// feedback's list form.
		helper.postRecordEx(record, root);

		if(feedback != null) {
			Vector records = new Vector();
			records.addElement(record);
			feedback.postData(hostName, records, root);
		}
	}
	
	public void postRecordsEx(Vector records, IRootData root) throws VException {
		helper.postRecordsEx(records, root);

		if(feedback != null) {
			feedback.postData(hostName, records, root);
		}
	}

	/**
	 * These postData overloads default possibleDuplicate to false and, having no root data, are
	 * never forwarded to the feedback. Synchronization is per Server instance.
	 */
	public synchronized void postData(Vector records) throws VException {
		postData(records, false);
	}
	
	public synchronized void postData(Vector records, boolean possibleDuplicate) throws VException {
		helper.postData(records, possibleDuplicate);
	}
	
	public synchronized void postDataEx(Vector records, IRootData root) throws VException {
		postDataEx(records, root, false);
	}
	
	/**
	 * Synchronized like the other postData calls; the feedback gets the same records and root,
	 * once the delegate has accepted them.
	 */
	public synchronized void postDataEx(Vector records, IRootData root, boolean possibleDuplicate) throws VException {
		helper.postDataEx(records, root, possibleDuplicate);

		if(feedback != null) {
			feedback.postData(hostName, records, root);
		}
	}

	public void commit() throws VException {
		helper.commit();
	}
	
	public void rollback() throws VException {
		helper.rollback();
	}
	
	/**
	 * Mail goes to the delegate first and is then copied to the feedback, if one is registered.
	 */
	public void sendMail(IInput inp) throws VException {
		helper.sendMail(inp);

		if(feedback != null) {
			feedback.sendMail(inp);
		}
	}

	public void addUpdateListener(IUpdateListener listener) throws VException {
		// Each call overwrites the host name, so a later listener replaces the tag used by
		// feedback and by logoff in terminate. The feedback is told of the logon before the
		// delegate registers the listener, so a failure in the delegate comes after the logon was
		// reported.
		hostName = listener.getHostName();
		IDebug.debug.debug(IDebug.DEBUG_NORMAL, "Server", "Client started " + hostName);
		
		if(feedback != null) {
			feedback.logon(hostName, listener);
		}
		
		helper.addUpdateListener(listener);
	}
	
	public void removeUpdateListener(IUpdateListener listener) throws VException {
		helper.removeUpdateListener(listener);
	}

	public void terminate() throws VException {
		// The delegate terminates first; if it throws, the host name is kept and the feedback
		// logoff is skipped. Once the name is null, repeat calls only reach the delegate.
		helper.terminate();
			
		if(hostName != null) {
			IDebug.debug.debug(IDebug.DEBUG_NORMAL, "Server", "Client ended " + hostName);
		
			if(feedback != null) {
				feedback.logoff(hostName);
			}
		
			hostName = null;
		}
	}
	
	// Not stateless: the client's host name is held between calls
	public boolean isStateless() {
		return false;
	}
	
	/**
	 * Errors from terminate are swallowed, since this callback has no caller to report them to.
	 */
	public void unreferenced() {
		try {
			terminate();
		} catch(VException e) {
			// ignored
		}
	}
	
	/**
	 * Holds a listener with its optional table filter. The name is captured when the entry is
	 * created and used for the duplicate check and for removal.
	 */
	static class PostListenerInfo {
		String name;
		IPostListener listener;
		String tableName;
		
		PostListenerInfo(IPostListener listener,String tableName) {
			this.listener = listener;
			this.tableName = tableName;
			name = listener.getName();
		}
	}
	
	/** 
	 * Statically called interface. Tries to find the users changeNotification listener
	 * on the InstanceComponent and forwards the message on. 
	 */
	static class PostListenerHelper implements IPostListener {
		public String getName() {
			return "";
		}
		
		/**
		 * The listener list is chosen by the instance component of the thread delivering the
		 * notification. A null table filter receives every table, and otherwise the table name
		 * must match exactly, case included. With no current instance, nothing is delivered and a
		 * warning is logged.
		 */
		public void changeNotification(IFlattened record, String name, IServerEx mapping) {
            IInstanceComponent currentInstance = InstanceThread.currentInstance();
            if(currentInstance != null) {
                Vector v = (Vector)postListeners.get(currentInstance);
                if(v != null) {
                    for(int i = 0; i < v.size(); i++) {
                        PostListenerInfo info = (PostListenerInfo)v.elementAt(i);
                        if(info.tableName == null || info.tableName.equals(name)) {
                    		info.listener.changeNotification(record,name,mapping);
                        }
                    }
                }
            } else {
                log.logWarn("changeNotification received null InstanceComponent!. Record=" + record + ", name=" + name + ",Mapping=" + mapping);
            }
		}
	}
}

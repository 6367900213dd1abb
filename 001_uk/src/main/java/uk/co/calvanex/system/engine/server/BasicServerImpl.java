/*
 * Abstract base for server implementations of IServer. Each public fetch, delete, commit and
 * rollback call logs at verbose level. The condition and query calls first rewrite names through
 * the table translation found for the class, when one exists. Each call then delegates to a
 * matching package-private abstract *Impl method. Posting flattens IFlatten objects into
 * IFlattened records, and every record goes through postRecordImpl. Only the postData paths wrap
 * the posts in a commit, with rollback on failure.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.query.INameTranslation;
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.Translation;
import uk.co.calvanex.system.util.ModeStopwatch;

abstract public class BasicServerImpl implements IServer {
    protected ModeStopwatch	sw = ModeStopwatch.getInstance();
    /**
     * This is looked up once per server object, for the instance that is current on the
     * constructing thread.
     */
    protected IRootData rootData = DataManagerFactory.findDataManager(InstanceThread.currentInstance()).getRootData();
    /**
     * It is null unless set through setForceDbname. This class only stores it and returns it.
     * Subclasses can read it directly.
     */
    protected String forceDbname = null;

    static {
        // The result is discarded. The call runs once, at class initialisation, for whichever
        // instance is current on that thread.
        ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
    }

	public BasicServerImpl() {
        sw.modeStart("BasicServerImpl.constructor");
        sw.modeStop("BasicServerImpl.constructor");
	}

    public String getForceDbname() {
    	return forceDbname;
    }

    public void setForceDbname(String dbname) {
        this.forceDbname = dbname;
    }

    public void errlog(String str) {
		IDebug.debug.getDebugWriter().print(str);
    }

    public Object fetchEqual(String className, Object[] key) throws VException {
        // The key text is built only when the verbose bit is set. The other methods build their
        // message strings on every call.
        if ((IDebug.debug.getDebugLevel() & IDebug.DEBUG_VERBOSE) != 0) {
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < key.length; ++i)
                b.append(" key[" + i + "]=" + key[i]);
            IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch equal " + className + " " + b);
        }
    	return fetchEqualImpl(className, key);
    }

    public Vector fetchBy(String className, String field, Object val) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch by " + className + " " + field + "=" + val);
    	return fetchByImpl(className, field, val);
    }

    public Vector fetchAll(String className) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch all " + className);
    	return fetchAllImpl(className);
    }

    public Vector fetchQuery(String className, QQuery qq) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch query " + className);
        // A null translation is passed on as null, so the implementation gets no helper and must
        // work with untranslated names.
        INameTranslation trans = findTranslation(className);
        Vector v = fetchQueryImpl(className, qq, trans == null ? null : new TranslationHelper(trans));
        return v;
    }

    public IHandle fetchCondition(String className, String where) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch condition " + className + " condition=\"" + where + "\"");
        INameTranslation trans = findTranslation(className);
        // Field and table names in the condition are rewritten before delegation, so the
        // implementation receives translated names.
        if (trans != null)
            where = Translation.translateCondition(where, new TranslationHelper(trans));
    	return fetchConditionImpl(className, where);
    }

    public IHandle fetchCondition(String className, String where, String[] params) throws VException {
        // params must be non-null, because its length is read here. This overload passes the
        // condition on untranslated.
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch condition with bind " + className + " condition=\"" + where + " params length" + params.length + "\"");
    	return fetchConditionImpl(className, where, params);
    }

    public IHandle fetchCondition(String className, Object key, String condition) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch condition " + className + " key=" + key + " condition=\"" + condition + "\"");
        INameTranslation trans = findTranslation(className);
        if (trans != null)
            condition = Translation.translateCondition(condition, new TranslationHelper(trans));
    	return fetchConditionImpl(className, key, condition);
    }

    public IHandle fetchConditionEx(String className, String where) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch condition where" + className + " condition=\"" + where + "\"");
        INameTranslation trans = findTranslation(className);
        if (trans != null)
            where = Translation.translateConditionEx(where, new TranslationHelper(trans));
    	return fetchConditionExImpl(className, where);
    }

    public IHandle fetchOpen(String className, boolean reverse) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch open " + className + " " + (reverse ? "reverse" : "forward"));
    	return fetchOpenImpl(className, reverse);
    }

    public IHandle fetchOpen(String className, Object key, boolean reverse) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch open " + className + " " + (reverse ? "reverse" : "forward") + " key=" + key);
    	return fetchOpenImpl(className, key, reverse);
    }

    public IHandle fetchOpen(String className, Object[] key, int numMatch, int numExceed, boolean reverse) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Fetch open " + className + " " + (reverse ? "reverse" : "forward"));
        // The counter i is shared by both loops, so the exceed list picks up where the match list
        // stopped. For example, with 3 keys, numMatch 1 and numExceed 2, key[0] is logged under
        // match and key[1] and key[2] under exceed. Both loops also stop at key.length.
        int i = 0;
        if (key != null) {
        	if (numMatch > 0) {
        		IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "  match:");
        		while (i < numMatch && i < key.length)
        			IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "    " + key[i++]);
        	}
        	if (i < numMatch + numExceed) {
                IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "  exceed:");
                while (i < numMatch + numExceed && i < key.length)
                    IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "    " + key[i++]);
        	}
        }
    	return fetchOpenImpl(className, key, numMatch, numExceed, reverse);
    }

    public void deleteAll(String className) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Delete all " + className);
    	deleteAllImpl(className);
    }

    public void deleteCondition(String className, String where, String[] params) throws VException {
        // params must be non-null here as well, since its length goes into the log message.
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Delete condition " + className + " where" + where + "params length" + params.length);
    	deleteConditionImpl(className, where, params);
    }

	public void postRecord(IFlattened data) throws VException {
    	postRecordImpl(data);
	}
    public void postRecordEx(IFlatten data, IRootData dict) throws VException {
        Vector temp = new Vector();
        // One object may append several records to temp. They are then posted one by one without a
        // commit.
        data.flatten(temp, dict);
        postRecords(temp);
    }
    public void postRecordsEx(Vector data, IRootData dict) throws VException {
	    Vector temp = new Vector();
	    for (int i = 0; i < data.size(); ++i)
	        ((IFlatten) data.elementAt(i)).flatten(temp, dict);
	    postRecords(temp);
	}
	/**
	 * Records are posted individually, with no commit or rollback. The caller controls the
	 * transaction.
	 */
	public void postRecords(Vector data) throws VException {
    	for (int i = 0; i < data.size(); ++i)
        	postRecordImpl((IFlattened) data.elementAt(i));
	}
	/**
	 * Every post path ends here, so each record is logged before postRecordImplEx runs.
	 */
	public void postRecordImpl(IFlattened data) throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Posting data " + data.toString());
        postRecordImplEx(data);
	}

	public void postData(Vector data) throws VException {
	    postData(data, false);
	}
	public void postData(Vector data, boolean hasDuplicates) throws VException {
    	postDataImpl(data);
	}
	public void postDataEx(Vector data, IRootData dict) throws VException {
	    postDataEx(data, dict, false);
	}
    /**
     * All objects are flattened first, then posted and committed together through postData.
     */
    public void postDataEx(Vector data, IRootData dict, boolean hasDuplicates) throws VException {
        Vector temp = new Vector();
        for (int i = 0; i < data.size(); ++i)
            ((IFlatten) data.elementAt(i)).flatten(temp, dict);
        postData(temp, hasDuplicates);
	}
	// Posts all records and commits; rolls back if anything fails
	private void postDataImpl(Vector data) throws VException {
		// ok becomes true only after the commit succeeds. Any exception from a post or from the
		// commit triggers rollbackImpl in the finally block, and the exception still propagates.
		boolean ok = false;
		try {
	    	for (Enumeration records = data.elements(); records.hasMoreElements();)
	        	postRecordImpl((IFlattened) records.nextElement());
	    	commitImpl();
	    	ok = true;
		}
		finally {
    		if (!ok)
    			rollbackImpl();
		}
	}

    public void commit() throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Commit");
    	commitImpl();
    }
    public void rollback() throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "Server", "Rollback");
        rollbackImpl();
    }

    public void sendMail(IInput request) {
	}

	public synchronized void addUpdateListener(IUpdateListener L) throws VException {
	}
	public synchronized void removeUpdateListener(IUpdateListener L) {
	}

	/**
	 * terminate is also called from finalize. terminateImpl can therefore run on an explicit call
	 * and again when the object is collected.
	 */
	public void terminate() {
    	terminateImpl();
    }
    
    public boolean isStateless() {
    	return false;
    }

	@Override
	protected void finalize() throws Throwable {
        terminate();
		super.finalize();
	}

    /**
     * These abstract methods are package-private, so only a subclass in this package can implement
     * them.
     */
    abstract Object		fetchEqualImpl(String className, Object[] key) throws VException;
    abstract Vector		fetchByImpl(String className, String field, Object val) throws VException;
    abstract Vector		fetchAllImpl(String className) throws VException;
    abstract Vector		fetchQueryImpl(String className, QQuery qq, INameTranslationEx trans) throws VException;
    abstract IHandle	fetchConditionImpl(String className, String where) throws VException;
    abstract IHandle	fetchConditionImpl(String className, String where, String[] params) throws VException;
    abstract IHandle	fetchConditionImpl(String className, Object key, String condition) throws VException;
    abstract IHandle	fetchConditionExImpl(String className, String where) throws VException;
    abstract IHandle	fetchOpenImpl(String className, boolean reverse) throws VException;
    abstract IHandle	fetchOpenImpl(String className, Object key, boolean reverse) throws VException;
    abstract IHandle	fetchOpenImpl(String className, Object[] key, int numMatch, int numExceed, boolean reverse) throws VException;
    abstract void		deleteAllImpl(String className) throws VException;
    abstract void		deleteConditionImpl(String table, String where, String[] params) throws VException;
    abstract void		postRecordImplEx(IFlattened data) throws VException;
    abstract void		commitImpl() throws VException;
    abstract void		rollbackImpl() throws VException;
    abstract void		terminateImpl();
    /**
     * It is called with class names from the fetch methods and with "."-prefixed table names from
     * TranslationHelper. A null result means no translation is available.
     */
    abstract INameTranslation	findTranslation(String tableName);

    /**
     * This is an inner class so that it can reach the enclosing server's findTranslation.
     * Unqualified names use the main table's translation. Table-qualified names look up that
     * table's own translation.
     */
    public class TranslationHelper implements INameTranslationEx {
        private INameTranslation mainTable;

        public TranslationHelper(INameTranslation mainTable) {
            this.mainTable = mainTable;
        }

        public String database() {
            return mainTable.database();
        }

        public String tableName() {
            return mainTable.tableName();
        }

        public String translateFieldName(String fieldName) {
            return mainTable.translateFieldName(fieldName);
        }

        public String translateFieldName(String tableName, String fieldName) {
            // For example, table "orders" and field "id" look up ".orders". If nothing is found,
            // the miss is logged at DEBUG_ALWAYS and "id" is returned unchanged.
            INameTranslation t = findTranslation("." + tableName);
            if (t == null)
                IDebug.debug.debug(IDebug.DEBUG_ALWAYS, "Server", "Unable to translate table name " + tableName + " in search condition");
            return t != null ? t.translateFieldName(fieldName) : fieldName;
        }

        public String translateTableName(String tableName) {
            INameTranslation t = findTranslation("." + tableName);
            if (t == null)
                IDebug.debug.debug(IDebug.DEBUG_ALWAYS, "Server", "Unable to translate table name " + tableName + " in search condition");
            // On a miss, the original table name is kept so the condition can still be built.
            return t != null ? t.tableName() : tableName;
        }
    }
}

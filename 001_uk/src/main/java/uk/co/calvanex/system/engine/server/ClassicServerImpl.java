/*
 * Routes data-access calls for a record class to the ITableServer that handles it, creating and
 * caching each server and its database connection on first use. findServer is the single lookup
 * path: it builds or reuses a ServerHashEntry and wires the table server to a connection from
 * findDatabase. It also refreshes join servers for the calling instance and, for writing calls,
 * enlists the connection in databasesUpdated. commitImpl and rollbackImpl act only on those
 * enlisted connections and then clear them, and terminateImpl shuts down every cached server and
 * connection.
 */
package uk.co.calvanex.system.engine.server;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.SQLDatabase;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface.server.ITableServerJoin;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.query.INameTranslation;
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.ITableServerFix;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.util.ICloneable;

public class ClassicServerImpl extends BasicServerImpl {

    /**
     * Maps a class name, and also a dot plus the server's own name, to the same ServerHashEntry,
     * so one entry can sit under two keys.
     */
    private Hashtable serverHash=new Hashtable();
    /**
     * This instance's connections keyed by database class name, filled by findDatabase.
     */
    private Hashtable databaseHash=new Hashtable();
    /**
     * Connections touched by writes since the last commit or rollback, keyed by table class name.
     */
    protected Hashtable databasesUpdated=new Hashtable();

    Object fetchEqualImpl(String className, Object[] key) throws VException {
        return findServer(className,false).fetchEqual(className,key);
    }

    Vector fetchByImpl(String className, String keyName, Object key) throws VException {
        return findServer(className,false).fetchBy(className,keyName,key);
    }

    Vector fetchAllImpl(String className) throws VException {
        return findServer(className,false).fetchAll(className);
    }

    /**
     * Servers implementing ITableServerFix receive the name translation; any other server gets the
     * query alone.
     */
    Vector fetchQueryImpl(String className, QQuery query, INameTranslationEx translation) throws VException {
        ITableServer tableServer=findServer(className,false);
        return (tableServer instanceof ITableServerFix) ?
            ((ITableServerFix)tableServer).fetchQueryFix(className,query,translation) :
            tableServer.fetchQuery(className,query);
    }

    IHandle fetchConditionImpl(String className, String condition) throws VException {
        return findServer(className,false).fetchCondition(className,condition);
    }

    IHandle fetchConditionImpl(String className, Object key, String condition) throws VException {
        return findServer(className,false).fetchCondition(className,key,condition);
    }

    IHandle fetchConditionExImpl(String className, String condition) throws VException {
        return findServer(className,false).fetchConditionEx(className,condition);
    }

    IHandle fetchConditionImpl(String className, String condition, String[] params) throws VException {
        ITableServer s=findServer(className,false);
System.out.println("ftchcond3:"+className);
System.out.println("class:"+s.getClass().getName());
         return s.fetchCondition(className,condition,params);
    }

    IHandle fetchOpenImpl(String className, boolean reverse) throws VException {
        return findServer(className,false).fetchOpen(className,reverse);
    }

    IHandle fetchOpenImpl(String className, Object key, boolean reverse) throws VException {
        return findServer(className,false).fetchOpen(className,key,reverse);
    }

    IHandle fetchOpenImpl(String className, Object[] key, int match, int exceed, boolean reverse) throws VException {
        return findServer(className,false).fetchOpen(className,key,match,exceed,reverse);
    }

    /**
     * Delete and post paths look up with update true so the connection joins the pending
     * transaction before the write.
     */
    void deleteAllImpl(String className) throws VException {
        findServer(className,true).deleteAll();
    }

    void deleteConditionImpl(String className, String where, String[] params) throws VException {
        findServer(className,true).deleteCondition(where,params);
    }

    /**
     * Action codes outside the five listed are ignored; a ServerException is logged at verbose
     * level and rethrown unchanged.
     */
    void postRecordImplEx(IFlattened record) throws VException {
        try {
            ITableServer server=findServer(record.serverClass(),true);

            switch (record.action()) {
            case IPostable.DELETE: server.delete(record); break;
            case IPostable.UPDATE: server.update(record); break;
            case IPostable.INSERT: server.insert(record); break;
            case IPostable.POST: server.post(record); break;
            case IPostable.REPLACE: server.replace(record); break;
            }
        } catch (ServerException e) {
            IDebug.debug.debug(IDebug.DEBUG_VERBOSE,"Server",e.toString());
            throw e;
        }
    }

    /**
     * ok becomes true only after every commit returns. A failure part-way therefore rolls back all
     * enlisted connections and the exception continues; either way the enlisted set is emptied.
     */
    void commitImpl() throws VException {
        boolean ok=false;

        try {
            for (Enumeration databases=databasesUpdated.elements(); databases.hasMoreElements();)
                ((IDatabaseConnection)databases.nextElement()).commit();
            ok=true;

        } finally {
            if (!ok) rollbackImpl();
            databasesUpdated.clear();
        }
    }

    /**
     * The set is cleared even if a rollback throws, so later commits do not revisit these
     * connections.
     */
    void rollbackImpl() throws VException {
        try {
            for (Enumeration databases=databasesUpdated.elements(); databases.hasMoreElements();)
                ((IDatabaseConnection)databases.nextElement()).rollback();
        } finally {
            databasesUpdated.clear();
        }
    }

    /**
     * Entries stored under two keys are terminated once, tracked by the terminated vector, and
     * both maps are emptied as they are walked.
     */
    void terminateImpl() {
        Vector terminated=new Vector();
        for (Enumeration keys=serverHash.keys(); keys.hasMoreElements();) {
            ServerHashEntry e=(ServerHashEntry)serverHash.remove(keys.nextElement());
            if (!terminated.contains(e)) {
                terminated.addElement(e);
                e.tableServer.terminate();
            }
        }

        for (Enumeration keys=databaseHash.keys(); keys.hasMoreElements();)
            ((IDatabaseConnection)databaseHash.remove(keys.nextElement())).terminate();
    }

    /**
     * Returns null both when lookup fails and when the server does not offer name translation.
     */
    INameTranslation findTranslation(String className) {
        try {
            ITableServer server=findServer(className,false);
            return (server instanceof INameTranslation) ? (INameTranslation)server : null;
        } catch (VException e) {
            return null;
        }
    }

    /**
     * Lookup goes from this instance's map to the shared Server.registeredDatabases, creating a
     * connection only when both miss, with the shared map locked while it is checked and filled. A
     * forced name is wrapped in SQLDatabase instead of being loaded as a class. A cloneable
     * connection is copied so this instance gets its own while the registry keeps the prototype;
     * otherwise the registry object is shared.
     */
    protected IDatabaseConnection findDatabase(String className, boolean forced) throws SQLException,
        ClassNotFoundException, InstantiationException, IllegalAccessException {
        IDatabaseConnection databaseServer=(IDatabaseConnection)databaseHash.get(className);
        if (databaseServer==null) {
            synchronized (Server.registeredDatabases) {
                databaseServer=(IDatabaseConnection)Server.registeredDatabases.get(className);
                if (databaseServer==null) {
                    databaseServer=forced ? (IDatabaseConnection)new SQLDatabase(className) :
                        (IDatabaseConnection)Class.forName(className).newInstance();
                    Server.registeredDatabases.put(className,databaseServer);
                }
            }
            if (databaseServer instanceof ICloneable)
                databaseServer=(IDatabaseConnection)((ICloneable)databaseServer).clone();
            databaseHash.put(className,databaseServer);
        }
        return databaseServer;
    }

    /**
     * Synchronized so concurrent first calls for one class on this instance build a single entry.
     */
    private synchronized ITableServer findServer(String className, boolean update) throws VException {
        ServerHashEntry entry=(ServerHashEntry)serverHash.get(className);
        if (entry==null) {
            try {
                entry=new ServerHashEntry();

                // A leading dot names a server registered by name instead of a class to load; an
                // unknown name fails with ServerMainServerNotFound.
                if (className.startsWith(".")) {
                    entry.tableServer=Server.getRegisteredServer(className.substring(1));
                    if (entry.tableServer==null)
                        throw new ServerException(new VException("ServerMainServerNotFound",className));
                } else {
                    entry.tableServer=(ITableServer)Class.forName(className).newInstance();
                }

                // A null database class name leaves the server without a connection, so it is
                // never enlisted for commit.
                String dbClassName=entry.tableServer.getDatabaseClassName();

                if (dbClassName!=null) {
                    boolean forced=false;
                    // When forceDbname is set it overrides every server's own database class, and
                    // forced makes findDatabase build an SQLDatabase for it.
                    if (forceDbname!=null) {
                        dbClassName=forceDbname;
                        forced=true;
                    }
                    entry.databaseConnection=findDatabase(dbClassName,forced);
                    entry.tableServer.setDatabaseServer(entry.databaseConnection);
                }

                serverHash.put(className,entry);
                // Also indexed by a dot plus getName, so a later lookup by registered name reuses
                // this entry; a dotted lookup is stored under its dotted key only.
                if (!className.startsWith("."))
                    serverHash.put("."+entry.tableServer.getName(),entry);

            } catch (SQLException e) { throw new ServerException(e);
            } catch (ClassNotFoundException e) { throw new ServerException(e);
            } catch (InstantiationException e) { throw new ServerException(e);
            } catch (IllegalAccessException e) { throw new ServerException(e);
            }
        }

        // Runs on every call, cached or not: the join server comes from the mapping data of the
        // instance bound to the current thread, or from rootData when none is bound.
        if (entry.tableServer instanceof ITableServerJoin) {
            IInstanceComponent instance=InstanceThread.currentInstance();
            IRootData root=(instance==null) ? rootData :
                DataManagerFactory.findDataManager(instance).getRootData();
            IMappingData mappingData=root.getMappingData();
            if (mappingData instanceof IServerEx)
                ((ITableServerJoin)entry.tableServer).setJoinServer((IServerEx)mappingData);
        }

        // Keyed by table class name, so a repeat write to the same table does not add a second
        // entry.
        if (update && entry.databaseConnection!=null)
            databasesUpdated.put(className,entry.databaseConnection);

        return entry.tableServer;
    }

// Inner Classes ///////////////////////////////////////////////////////////////

    class ServerHashEntry {
        /**
         * Pairs a table server with its connection, which stays null when the server names no
         * database.
         */
        ITableServer tableServer;
        IDatabaseConnection databaseConnection;
    }

}

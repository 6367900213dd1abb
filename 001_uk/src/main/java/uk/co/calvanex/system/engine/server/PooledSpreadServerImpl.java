/*
 * Gives table servers a composite connection that spreads work over several real pooled databases,
 * each reached under the name "Corporate" plus a server index. The composite opens real
 * connections lazily, caches them by index for its own lifetime, and sends each statement or
 * sequence call to one of them; calls without an index go to index 0. Transaction and lifecycle
 * calls go to every real connection opened so far, and free, terminate and disable empty the cache
 * so that later calls open connections afresh.
 */
package uk.co.calvanex.system.engine.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixConn;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface.server.ITableServer;

public class PooledSpreadServerImpl extends PooledServerImpl
{
    /**
     * Returns a new composite on each call, so no real connection is opened until the first
     * statement or sequence request.
     */
    @Override
    protected IPooledConnection findConnection(ITableServer tableServer) throws VException
    {
        sw.modeStart("PooledSpreadServerImpl.findConnection");
        SpreadDatabaseConnection result = new SpreadDatabaseConnection();
        sw.modeStop("PooledSpreadServerImpl.findConnection");
        return result;
    }

    /**
     * Converts VException to an SQLException carrying its text, so the composite's methods, which
     * declare only SQLException, can pass lookup failures on.
     */
    IPooledConnection findRealDatabase(String className) throws SQLException
    {
        try
        {
            return super.findConnection(className, true);
        }
        catch (VException e)
        {
            throw new SQLException(e.toString());
        }
    }

    /**
     * Each composite has its own table of real connections.
     */
    class SpreadDatabaseConnection implements IPooledConnection
    {
        // real connections keyed by "Corporate" + server index
        private Hashtable connections = new Hashtable(2);

        public void validate() throws SQLException
        {
            // ignore
        }

        /**
         * Overloads without a server index use index 0, and those with one pass it to
         * setupRealConnection; all of them drop the index before delegating, because the real
         * connection already belongs to one database.
         */
        public ISQLFix getStatement(String sql, boolean update) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(0, update);

            return realConnection.getStatement(sql,update);
        }

        public ISQLFix getStatement(String sql, int serverIndex, boolean update) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(serverIndex, update);

            return realConnection.getStatement(sql,update);
        }

        public ISQLFix getStatement(String sql, String tablename, boolean update) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(0, update);

            return realConnection.getStatement(sql, tablename,update);

        }

        public ISQLFix getStatement(String sql, String tablename, int serverIndex, boolean update) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(serverIndex, update);

            return realConnection.getStatement(sql, tablename,update);
        }

        public ISQLFixConn findConnection(boolean update) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(0, update);

            return realConnection.findConnection(update);
        }

        /**
         * Sequence values always come from database 0, which is opened without being registered
         * for update.
         */
        public BigDecimal getNextSequence(String sequenceName) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(0, false);

            return realConnection.getNextSequence(sequenceName);
        }

        public BigDecimal getSequenceInterval(String sequenceName) throws SQLException
        {

            IPooledConnection realConnection = setupRealConnection(0, false);

            return realConnection.getSequenceInterval(sequenceName);
        }

        /**
         * Commits each real connection opened so far, in Hashtable enumeration order, which is
         * unspecified; if none was opened this does nothing.
         */
        public void commit() throws VException
        {
            for (Enumeration realConnections = connections.elements(); realConnections.hasMoreElements();)
            {
                IPooledConnection realConnection = (IPooledConnection) realConnections.nextElement();

                realConnection.commit();
            }
        }

        public void rollback() throws VException
        {
            for (Enumeration realConnections = connections.elements(); realConnections.hasMoreElements();)
            {

                IPooledConnection realConnection = (IPooledConnection) realConnections.nextElement();

                realConnection.rollback();
            }
        }

        /**
         * Clearing in the finally block drops the cached connections even when freeing one throws,
         * so the next request looks each database up again.
         */
        public void free()
        {
            try
            {
                for (Enumeration realConnections = connections.elements(); realConnections.hasMoreElements();)
                {
                    IPooledConnection realConnection = (IPooledConnection) realConnections.nextElement();
                    realConnection.free();
                }
            }
            finally
            {
                connections.clear();
            }

        }

        public void terminate()
        {
            try
            {
                for (Enumeration realConnections = connections.elements(); realConnections.hasMoreElements();)
                {
                    IPooledConnection realConnection = (IPooledConnection) realConnections.nextElement();
                    realConnection.terminate();
                }
            }
            finally
            {
                connections.clear();
            }

        }

        /**
         * SQLException cannot pass through this signature, so it is rethrown as FatalError; the
         * index is passed unchanged to database 0's real connection.
         */
        public Connection getSelectedConnection(int index)
        {
            try{
	            IPooledConnection realConnection = setupRealConnection(0, false);
	            return realConnection.getSelectedConnection(index);
            }catch(SQLException e){
            	throw new FatalError(e);
            }
        }
        
        public String getURL()
        {
            try{
	            IPooledConnection realConnection = setupRealConnection(0, false);
	            return realConnection.getURL();
            }catch(SQLException e){
            	throw new FatalError(e);
            }

        }

        public void forceLocal()
        {
            // ignore
        }

        public String getDatabaseType()
        {
            return null;
        }

        /**
         * Registers the composite itself rather than a real connection, so the table server talks
         * to the composite, which then routes each call to a real connection.
         */
        public void attachToServer(ITableServer server)
        {
            server.setDatabaseServer(this);
            server.setAuditListener(this);
        }

        public void disable()
        {

            try
            {
                for (Enumeration realConnections = connections.elements(); realConnections.hasMoreElements();)
                {
                    IPooledConnection realConnection = (IPooledConnection) realConnections.nextElement();
                    realConnection.disable();
                }
            }
            finally
            {
                connections.clear();
            }
        }

        public void remove(Object key)
        {
            // ignore

        }

        /**
         * Matches the key prefix used for real connections.
         */
        public String getName()
        {
            return "Corporate";
        }

        /**
         * Forwards the change only to databases this composite has already opened.
         */
        public void changeNotification(IFlattened record, String name, IServerEx mapping)
        {
            for (Enumeration realConnections = connections.elements(); realConnections.hasMoreElements();)
            {
                IPooledConnection realConnection = (IPooledConnection) realConnections.nextElement();
                realConnection.changeNotification(record, name, mapping);
            }
        }

        /**
         * Looks the key up in the cache and opens the database through findRealDatabase on a miss;
         * for example, index 2 gives key "Corporate2". When update is true, the connection is also
         * put under the same key in the map from threadUpdateConnections on every call, so a
         * connection first opened for reading is still registered once an update uses it.
         */
        private IPooledConnection setupRealConnection(int serverIndex, boolean update) throws SQLException
        {

            if (log.isLogTraceEnabled())
                log.logTrace("Get connection to database index " + serverIndex);

            String key = "Corporate" + serverIndex;

            IPooledConnection realConnection = (IPooledConnection) connections.get(key);

            if (realConnection == null)
            {
                realConnection = findRealDatabase(key);
                connections.put(key, realConnection);
            }

            if (update)
                threadUpdateConnections().put(key, realConnection);

            return realConnection;
        }

    }
}

/*
 * Wraps a driver Statement and forwards JDBC Statement calls to it, adding optional trace logging
 * of statement creation, query results and result-set closing. The wrapped object lives in one
 * protected field shared with the ProxyPreparedStatement subclass, which casts it back for its own
 * calls. Logging goes through log(), which writes only when a system property turns debugging on
 * for the instance. close() shuts the current ResultSet and then the statement and drops the
 * reference, after which getResultSet, close, toString and isClosed cope with the missing
 * statement while the other methods expect it to be present.
 */
package uk.co.calvanex.system.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class ProxyStatement implements Statement {
    
    /**
     * The driver's statement that every method delegates to; close() sets it to null, and only
     * getResultSet, close, toString and isClosed check for that.
     */
    protected Statement statement = null;
    /**
     * Named after the runtime class, so a ProxyPreparedStatement logs under its own name; field
     * initializers run before the constructor body, so the creation message can already use it.
     */
    protected ILogHandler log = IDebug.debug.getLogHandler(getClass().getName());
    protected String sql = null;

    /**
     * Read once per instance: Boolean.getBoolean is true only when the property equals "true",
     * ignoring case, and later changes to the property do not affect existing proxies.
     */
    private boolean DEBUG = Boolean.getBoolean("beanstore.server.debugProxyConnection");

    public ProxyStatement(Statement stmt) {
        // The creation message, including the getConnection() call, is built before log() tests
        // DEBUG, so the driver is asked for the connection even with debugging off; a SQLException
        // there is only logged as a warning and the statement is still stored.
        try {
            if (stmt instanceof Statement) {
                log("Created Statement " + stmt + " on " + stmt.getConnection());
            } else {
                log("Created PreparedStatement " + stmt + " on " + stmt.getConnection());
            }
        } catch (SQLException e) {
            log.logWarn("Error getting connection for Statement " + stmt, e);
        }
        statement = stmt;
    }

    /**
     * The ResultSet is returned unwrapped, and only its toString is traced.
     */
    public ResultSet executeQuery(String sql) throws SQLException {
        ResultSet rs = statement.executeQuery(sql);
        log("Created ResultSet " + rs);
        return (rs);
    }

    public int executeUpdate(String sql) throws SQLException {
        return (statement.executeUpdate(sql));
    }

    /**
     * Fetches the current ResultSet through getResultSet() while the field is still set and closes
     * it before the statement; clearing the field afterwards makes a second close() a no-op,
     * because getResultSet() then returns null and the field check fails. If rs.close() throws,
     * the statement stays open and the field keeps it.
     */
    public void close() throws SQLException {
        ResultSet rs = getResultSet();
        if (rs != null) {
            log("Closing ResultSet " + rs);
            rs.close();
            rs = null;
        }
        if (statement != null) {
            statement.close();
            statement = null;
        }
    }

    /**
     * Like the other plain delegates, this dereferences the field directly, so it must be called
     * before close() clears it.
     */
    public int getMaxFieldSize() throws SQLException {
        return (statement.getMaxFieldSize());
    }

    public void setMaxFieldSize(int max) throws SQLException {
        statement.setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException {
        return (statement.getMaxRows());
    }

    public void setMaxRows(int max) throws SQLException {
        statement.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        statement.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException {
        return (statement.getQueryTimeout());
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        statement.setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException {
        statement.cancel();
    }

    public SQLWarning getWarnings() throws SQLException {
        return (statement.getWarnings());
    }

    public void clearWarnings() throws SQLException {
        statement.clearWarnings();
    }

    public void setCursorName(String cursorName) throws SQLException {
        statement.setCursorName(cursorName);
    }

    public boolean execute(String sql) throws SQLException {
        return (statement.execute(sql));
    }

    /**
     * The null guard is what lets close() run twice; callers get null here both after close and
     * when the driver has no current result.
     */
    public ResultSet getResultSet() throws SQLException {
        if (statement == null) {
            return null;
        } else {
            return (statement.getResultSet());
        }
    }

    public int getUpdateCount() throws SQLException {
        return (statement.getUpdateCount());
    }

    public boolean getMoreResults() throws SQLException {
        return (statement.getMoreResults());
    }

    public void setFetchDirection(int direction) throws SQLException {
        statement.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException {
        return (statement.getFetchDirection());
    }

    public void setFetchSize(int rows) throws SQLException {
        statement.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException {
        return (statement.getFetchSize());
    }

    public int getResultSetConcurrency() throws SQLException {
        return (statement.getResultSetConcurrency());
    }

    public int getResultSetType() throws SQLException {
        return (statement.getResultSetType());
    }

    public void addBatch(String sql) throws SQLException {
        statement.addBatch(sql);
    }

    public void clearBatch() throws SQLException {
        statement.clearBatch();
    }

    public int[] executeBatch() throws SQLException {
        return (statement.executeBatch());
    }

    public Connection getConnection() throws SQLException {
        return (statement.getConnection());
    }

    /**
     * Gives log messages the driver's own text for the statement; once close() has cleared the
     * field this returns null.
     */
    public String toString() {
        if (statement == null) {
            return null;
        } else {
            return (statement.toString());
        }
    }

    /**
     * Callers build the message before this check, so string building happens even when DEBUG is
     * false; only the write is skipped.
     */
    protected void log(String text) {
        if (DEBUG) {
            log.logTrace(text);
        }
    }

    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return statement.execute(sql, autoGeneratedKeys);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return statement.execute(sql, columnIndexes);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return statement.execute(sql, columnNames);
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return statement.executeUpdate(sql, autoGeneratedKeys);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return statement.executeUpdate(sql, columnIndexes);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return statement.executeUpdate(sql, columnNames);
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return statement.getGeneratedKeys();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return statement.getResultSetHoldability();
    }

    @Override
    public boolean getMoreResults(int current) throws SQLException {
        return statement.getMoreResults(current);
    }

    @Override
    public boolean isClosed() throws SQLException {
        // the wrapped statement is dropped once closed
        Statement stmt = statement;
        // Reading the field once into a local keeps the null test and the isClosed call on the
        // same reference, and a cleared field counts as closed without asking the driver.
        return stmt == null || stmt.isClosed();
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        statement.setPoolable(poolable);
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return statement.isPoolable();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        statement.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return statement.isCloseOnCompletion();
    }

    /**
     * Both wrapper methods delegate straight to the driver's statement, so the answer describes
     * that statement and what it wraps, not this proxy.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return statement.unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return statement.isWrapperFor(iface);
    }

}

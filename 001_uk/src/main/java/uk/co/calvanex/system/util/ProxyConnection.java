/*
 * Wraps a JDBC Connection so that statements from the no-argument createStatement and from the
 * plain, generated-key and column-list prepareStatement variants are wrapped and remembered,
 * letting close() close them before the driver connection. The driver connection lives in con, and
 * once close() sets it to null, each method that delegates to con throws an SQLException or
 * subclass instead. isClosed() then reports true. Construction captures an Exception whose stack
 * trace records the creating caller, available through getException(). Trace messages reach a
 * per-class log handler only when the beanstore.server.debugProxyConnection system property is
 * true.
 */
package uk.co.calvanex.system.util;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Connection wrapper that tracks its statements and records where it was created.
 */
public class ProxyConnection implements Connection {

  /**
   * Driver connection; null is the closed state, checked by every delegating method, and by
   * close() to return early on a second call.
   */
  protected Connection con;
  /**
   * Created in the constructor but never thrown; its stack trace shows where this wrapper was
   * built.
   */
  protected Exception exception;
  /**
   * Statement wrappers in creation order; close() walks them and then sets the field to null.
   * Nothing in this class removes an entry when a caller closes a statement itself, so entries
   * stay until the connection closes.
   */
  Vector stmts = new Vector();
  /**
   * Looked up per instance by runtime class name, so a subclass logs under its own name.
   */
  private ILogHandler log = IDebug.debug.getLogHandler(getClass().getName());
  /**
   * Boolean.getBoolean is true only when the system property exists and equals "true", ignoring
   * case.
   */
  private boolean DEBUG= Boolean.getBoolean("beanstore.server.debugProxyConnection");

  public ProxyConnection(Connection con) {
    // Field initialisers have already run, so log() works here even though con is not yet
    // assigned; the argument is logged directly.
    log("Create Connection "+con);
    this.con = con;
    // Capturing the stack at construction lets getException() point back to the caller that opened
    // this connection.
    exception = new Exception();
  }

  public Statement createStatement() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    // The driver statement is created before anything is recorded, so a driver failure leaves
    // stmts unchanged.
    Statement stmt = con.createStatement();
    ProxyStatement st= new ProxyStatement(stmt);
    log("createStatement "+st);
    // Only the wrapper is recorded, and close() closes the statement through it.
    stmts.add(st);
    return st;
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    // Tracked like createStatement(), but without a trace message.
    ProxyPreparedStatement st= new ProxyPreparedStatement(con.prepareStatement(sql));
    stmts.add(st);
    return st;
  }

  public CallableStatement prepareCall(String sql) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    // Callable statements are returned as the driver creates them and are not added to stmts.
    return con.prepareCall(sql);
  }

  public String nativeSQL(String sql) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.nativeSQL(sql);
  }

  public void setAutoCommit(boolean autoCommit) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    con.setAutoCommit(autoCommit);
  }

  public boolean getAutoCommit() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.getAutoCommit();
  }

  public void commit() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    // In auto-commit mode the driver already commits each statement, and JDBC lets commit() throw
    // in that mode, so the call is skipped instead of forwarded.
    if (!con.getAutoCommit())
        con.commit();
  }

  public void rollback() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    // Unlike commit(), there is no auto-commit check, so the driver's own rules for rollback
    // apply.
    con.rollback();
  }

  public void close() throws SQLException {
    if (con == null)
      return;
    // Statements close in creation order. If one close() throws, the loop stops, later statements
    // are not closed here, and the exception propagates after the finally block.
    Enumeration enumeration = stmts.elements();
    try {
      while (enumeration.hasMoreElements()) {
        Statement s = (Statement) enumeration.nextElement();
        if( s !=null){
          log("Closing statement "+s);
          s.close();
        }
      }
    } finally {
      // The finally block runs even when a statement failed, so the driver connection is still
      // closed and this wrapper deregistered.
      log("Closing Connection "+con);
      stmts = null;
      con.close();
      // From here on every delegating call reports Connection Closed, and isClosed() returns true.
      con = null;
      // Passes this wrapper, not the driver connection, to DatabaseManager.removeConnection.
      DatabaseManager.removeConnection( this);
    }
  }

  /**
   * Checks the state of the Connection
   */
  public boolean isClosed() throws SQLException {

    //returns closed flag
    return con == null;
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.getMetaData();
  }

  public void setReadOnly(boolean readOnly) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    con.setReadOnly(readOnly);
  }

  public boolean isReadOnly() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.isReadOnly();
  }

  public void setCatalog(String catalog) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    con.setCatalog(catalog);
  }

  public String getCatalog() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.getCatalog();
  }

  public void setTransactionIsolation(int level) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    con.setTransactionIsolation(level);
  }

  public int getTransactionIsolation() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.getTransactionIsolation();
  }

  public SQLWarning getWarnings() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    con.clearWarnings();
  }

  /**
   * Overloads taking result-set type, concurrency or holdability return the driver's statement
   * directly; these are not in stmts, so close() does not close them.
   */
  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.createStatement(resultSetType, resultSetConcurrency);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.prepareCall(sql, resultSetType, resultSetConcurrency);
  }

  public Map getTypeMap() throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    return con.getTypeMap();
  }

  public void setTypeMap(Map map) throws SQLException {
    if (con == null)
      throw new SQLException("Connection Closed");
    con.setTypeMap(map);
  }

  /**
   * Returns the construction-time exception; the stack it holds reflects creation, not any later
   * failure.
   */
  public Exception getException() {
    return exception;
  }

  public Connection getConnection() {
    // Returns the raw driver connection, or null after close(); statements made on it directly
    // bypass stmts.
    return con;
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  /**
   * Generated-key and column-list variants are wrapped and tracked exactly as
   * prepareStatement(sql) is.
   */
  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    ProxyPreparedStatement st= new ProxyPreparedStatement(con.prepareStatement(sql, autoGeneratedKeys));
    stmts.add(st);
    return st;
  }

  public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    ProxyPreparedStatement st= new ProxyPreparedStatement(con.prepareStatement(sql, columnIndexes));
    stmts.add(st);
    return st;
  }

  public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    ProxyPreparedStatement st= new ProxyPreparedStatement(con.prepareStatement(sql, columnNames));
    stmts.add(st);
    return st;
  }

  public Savepoint setSavepoint() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.setSavepoint();
  }

  public Clob createClob() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createClob();
  }

  public Blob createBlob() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createBlob();
  }

  public NClob createNClob() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createNClob();
  }

  public SQLXML createSQLXML() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createSQLXML();
  }

  public boolean isValid(int timeout) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.isValid(timeout);
  }

  /**
   * The interface lets the client-info setters throw only SQLClientInfoException, so the closed
   * state is signalled with that type, without a message.
   */
  public void setClientInfo(String name, String value) throws SQLClientInfoException {
    if (con == null) {
      throw new SQLClientInfoException();
    }
    con.setClientInfo(name, value);
  }

  public void setClientInfo(Properties properties) throws SQLClientInfoException {
    if (con == null) {
      throw new SQLClientInfoException();
    }
    con.setClientInfo(properties);
  }

  /**
   * The closed-state SQLException here carries no message, unlike the Connection Closed text used
   * elsewhere.
   */
  public String getClientInfo(String name) throws SQLException {
    if (con == null) {
      throw new SQLException();
    }
    return con.getClientInfo(name);
  }

  public Properties getClientInfo() throws SQLException {
    if (con == null) {
      throw new SQLException();
    }
    return con.getClientInfo();
  }

  public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createArrayOf(typeName, elements);
  }

  public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.createStruct(typeName, attributes);
  }

  /**
   * Delegated to the driver connection, so the answer comes from what con wraps, not from this
   * proxy; isWrapperFor below works the same way.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.unwrap(iface);
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.isWrapperFor(iface);
  }

  public void releaseSavepoint(Savepoint savepoint) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    con.releaseSavepoint(savepoint);
  }

  public void rollback(Savepoint savepoint) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    con.rollback(savepoint);
  }

  public void setSchema(String schema) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    con.setSchema(schema);
  }

  public String getSchema() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.getSchema();
  }

  /**
   * abort is forwarded, but con stays non-null, so this wrapper keeps reporting open and
   * delegating afterwards.
   */
  public void abort(Executor executor) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    con.abort(executor);
  }

  public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    con.setNetworkTimeout(executor, milliseconds);
  }

  public int getNetworkTimeout() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.getNetworkTimeout();
  }

  public Savepoint setSavepoint(String name) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.setSavepoint(name);
  }

  public void setHoldability(int holdability) throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    con.setHoldability(holdability);
  }

  public int getHoldability() throws SQLException {
    if (con == null) {
      throw new SQLException("Connection Closed");
    }
    return con.getHoldability();
  }

  private void log(String p) {
    // Callers build the message string even when DEBUG is false; only the logTrace call is
    // skipped.
    if( DEBUG){
      log.logTrace(p);
    }
  }
}

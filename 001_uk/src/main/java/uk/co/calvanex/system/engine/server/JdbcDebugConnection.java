/*
 * Wraps a JDBC Connection so that calls reaching the driver are printed to standard output, for
 * tracing database use per thread. Each traced method prints a "+name" line, forwards the call to
 * the wrapped driver connection, and prints a "-name" line from a finally block. Both lines carry
 * the calling thread and this wrapper's hex identity, which makes interleaved calls from several
 * threads readable. Statements created through the traced factory methods come back inside
 * JdbcDebugStatement, JdbcDebugPreparedStatement or JdbcDebugCallableStatement, each handed this
 * wrapper, so work done on them stays tied to this debug connection.
 */
package uk.co.calvanex.system.engine.server;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * Container to wrap {@link Connection} and log calls made to the database
 * 
 */
public class JdbcDebugConnection implements Connection
{
    /**
     * The driver connection that every traced call is forwarded to. It is set only in the
     * constructor and never reassigned, so one wrapper always stands for one driver connection.
     */
    private Connection connection;

    /**
     * No null check is made. A null connection is accepted here, and each forwarded call then
     * prints its "+" line, throws NullPointerException, and still prints its "-" line.
     */
    public JdbcDebugConnection(Connection connection)
    {
        this.connection = connection;
    }
    @Override
    public Statement createStatement() throws SQLException {
        // A trace line is the thread's toString, " jdbc ", this wrapper's hex hash from toString,
        // a run of spaces, then "+" and the method name. For a wrapper whose hash is 255, this
        // prints "... jdbc ff               +createStatement".
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +createStatement");
        // The try/finally pairs every "+" line with a "-" line even when the driver throws. A "-"
        // line therefore means only that the call returned or threw, not that it succeeded.
        try
        {
            // The driver's statement is wrapped, and this wrapper rather than the driver
            // connection is passed as its owner, so callers never get the raw driver statement.
            return new JdbcDebugStatement(this, connection.createStatement());
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -createStatement");
        }
    }
    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +prepareStatement");
        try
        {
            // Same wrapping as createStatement, using the prepared-statement wrapper. The SQL text
            // is passed to the driver as given and does not appear in the trace line.
            return new JdbcDebugPreparedStatement(this, connection.prepareStatement(sql));
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -prepareStatement");
        }
    }
    @Override
    public CallableStatement prepareCall(String sql) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +prepareCall");
        try
        {
            // Callable statements get their own wrapper type, so calls made on them are traced the
            // same way.
            return new JdbcDebugCallableStatement(this, connection.prepareCall(sql));
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -prepareCall");
        }
    }
    @Override
    public String nativeSQL(String sql) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +nativeSQL");
        try
        {
            // The driver's translated SQL string is returned unchanged, since a plain string has
            // nothing to wrap.
            return connection.nativeSQL(sql);
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -nativeSQL");
        }
    }
    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +setAutoCommit");
        try
        {
            // The flag goes straight to the driver. The wrapper keeps no copy, so getAutoCommit
            // always asks the driver.
            connection.setAutoCommit(autoCommit);
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -setAutoCommit");
        }
    }
    @Override
    public boolean getAutoCommit() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +getAutoCommit");
        try
        {
            return connection.getAutoCommit();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -getAutoCommit");
        }
    }
    @Override
    public void commit() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +commit");
        try
        {
            // If the driver's commit throws, the "-commit" line is still printed before the
            // SQLException reaches the caller. Read the trace together with the exception to tell
            // a failed commit from a good one.
            connection.commit();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -commit");
        }
    }
    @Override
    public void rollback() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +rollback");
        try
        {
            // A rollback without a savepoint goes to the driver and is traced like commit.
            connection.rollback();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -rollback");
        }
    }
    @Override
    public void close() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +close");
        try
        {
            // The wrapper holds no resources of its own, so closing means closing the driver
            // connection. Statements wrapped earlier are not tracked or closed here.
            connection.close();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -close");
        }
    }
    @Override
    public boolean isClosed() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +isClosed");
        try
        {
            // The state is read from the driver each time, because the wrapper keeps no closed
            // flag.
            return connection.isClosed();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -isClosed");
        }
    }
    @Override
    public DatabaseMetaData getMetaData() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +getMetaData");
        try
        {
            // The driver's metadata object is returned unwrapped, so calls made on it print no
            // trace lines.
            return connection.getMetaData();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -getMetaData");
        }
    }
    @Override
    public void setReadOnly(boolean readOnly) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +setReadOnly");
        try
        {
            connection.setReadOnly(readOnly);
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -setReadOnly");
        }
    }
    @Override
    public boolean isReadOnly() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +isReadOnly");
        try
        {
            return connection.isReadOnly();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -isReadOnly");
        }
    }
    @Override
    public void setCatalog(String catalog) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +setCatalog");
        try
        {
            // The catalog name goes to the driver unchanged, with no check on null or empty names.
            connection.setCatalog(catalog);
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -setCatalog");
        }
    }
    @Override
    public String getCatalog() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +getCatalog");
        try
        {
            return connection.getCatalog();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -getCatalog");
        }
    }
    @Override
    public void setTransactionIsolation(int level) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +setTransactionIsolation");
        try
        {
            // The isolation level is passed as the raw JDBC constant. Any value the driver rejects
            // surfaces as its SQLException, between the two trace lines.
            connection.setTransactionIsolation(level);
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -setTransactionIsolation");
        }
    }
    @Override
    public int getTransactionIsolation() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +getTransactionIsolation");
        try
        {
            return connection.getTransactionIsolation();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -getTransactionIsolation");
        }
    }
    @Override
    public SQLWarning getWarnings() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +getWarnings");
        try
        {
            // The driver's warning chain is returned as is, possibly null when there are no
            // warnings.
            return connection.getWarnings();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -getWarnings");
        }
    }
    /**
     * This text goes into every trace line. hashCode is not overridden, so it is the identity hash
     * in hex; a hash of 4095 prints "fff". Two wrappers can share a hash, so matching lines
     * suggest the same connection but do not prove it.
     */
    public String toString()
    {
        return Integer.toHexString(hashCode());
    }
    @Override
    public void clearWarnings() throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +clearWarnings");
        try
        {
            // Clearing happens on the driver, so warnings seen later through getWarnings start
            // fresh.
            connection.clearWarnings();
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -clearWarnings");
        }
    }
    @Override
    public CallableStatement prepareCall(String arg0, int arg1, int arg2) { return null; }
    @Override
    public PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
        System.out.println(Thread.currentThread()+" jdbc "+this+"               +prepareStatement");
        try
        {
            // Same wrapping as the single-argument prepareStatement. The result set type and
            // concurrency arguments go to the driver unchanged, and the trace line does not tell
            // the two overloads apart.
            return new JdbcDebugPreparedStatement(this, connection.prepareStatement(arg0, arg1, arg2));
        }
        finally
        {
            System.out.println(Thread.currentThread()+" jdbc "+this+"               -prepareStatement");
        }
    }
    @Override
    public Map<String, Class<?>> getTypeMap() { return null; }
    @Override
    public void setTypeMap(@SuppressWarnings("rawtypes") Map arg0) {}
    @Override
    public Statement createStatement(int arg0, int arg1) { return null; }
    @Override
    public PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) { return null; }
    @Override
    public CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) { return null; }
    @Override
    public void setHoldability(int arg0) {}
    @Override
    public int getHoldability() { return 0; }
    @Override
    public Statement createStatement(int arg0, int arg1, int arg2) { return null; }
    @Override
    public PreparedStatement prepareStatement(String arg0, int arg1) { return null; }
    @Override
    public PreparedStatement prepareStatement(String arg0, int[] arg1) { return null; }
    @Override
    public PreparedStatement prepareStatement(String arg0, String[] arg1) { return null; }
	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		return null;
	}
	public Blob createBlob() throws SQLException {
		return null;
	}
	public Clob createClob() throws SQLException {
		return null;
	}
	public NClob createNClob() throws SQLException {
		return null;
	}
	public SQLXML createSQLXML() throws SQLException {
		return null;
	}
	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return null;
	}
	public Properties getClientInfo() throws SQLException {
		return null;
	}
	public String getClientInfo(String name) throws SQLException {
		return null;
	}
	public boolean isValid(int timeout) throws SQLException {
		return false;
	}
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
	public void setClientInfo(Properties properties) {
	}
	public void setClientInfo(String name, String value) {
	}
	public Savepoint setSavepoint() throws SQLException {
		return null;
	}
	public Savepoint setSavepoint(String name) throws SQLException {
		return null;
	}
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}
	public void abort(Executor executor) throws SQLException {
		// abort goes straight to the driver without "+" or "-" lines, so an aborted connection
		// shows up in the trace only through later failures.
		connection.abort(executor);
	}
	public void setNetworkTimeout(Executor executor, int milliseconds) {
	}
	public int getNetworkTimeout() {
		return 0;
	}
	public void rollback(Savepoint savepoint) throws SQLException {}
	public void releaseSavepoint(Savepoint savepoint) throws SQLException {}
	public String getSchema() {
		return null;
	}
	public void setSchema(String schema) {
	}
}

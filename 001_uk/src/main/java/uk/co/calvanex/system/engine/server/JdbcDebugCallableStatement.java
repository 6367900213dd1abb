/*
 * Wraps a JDBC CallableStatement so that a JdbcDebugConnection can hand out callable statements of
 * its own type. The constructor passes the connection and the driver statement to
 * JdbcDebugPreparedStatement and also keeps its own typed reference to the same statement. The
 * index-based out-parameter registration, wasNull and the typed index getters each forward
 * straight to that statement, returning its result or letting its exception pass through
 * unchanged. As JDBC requires of the wrapped statement, out parameters are registered before
 * execution and read after it; this class adds no ordering of its own.
 */
package uk.co.calvanex.system.engine.server;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class JdbcDebugCallableStatement extends JdbcDebugPreparedStatement
        implements CallableStatement {

    private JdbcDebugConnection connection;
    /**
     * Typed as CallableStatement so that the out-parameter methods below can be called on it
     * directly without a cast; every forwarding method in this class reads it.
     */
    private CallableStatement callableStatement;

    public JdbcDebugCallableStatement(JdbcDebugConnection connection,
            CallableStatement callableStatement) {
        // The parent receives the same driver statement, so calls it handles and calls forwarded
        // here act on one underlying statement and share its parameters and results.
        super(connection, callableStatement);
        this.connection = connection;
        this.callableStatement = callableStatement;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#registerOutParameter(int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        try {
            // parameterIndex is 1-based as in JDBC and sqlType is a java.sql.Types constant;
            // registration must happen before the statement executes so that the value can be read
            // back later with the getters below.
            this.callableStatement.registerOutParameter(parameterIndex, sqlType);
        } catch (Throwable t) {
            // Rethrows the caught Throwable unchanged. Java's precise rethrow lets this compile
            // with only SQLException declared, because the try body can throw only SQLException or
            // unchecked exceptions, so callers see exactly what the driver threw; every forwarding
            // method below uses the same pattern.
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#registerOutParameter(int, int, int)
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        try {
            // The scale is the number of digits kept right of the decimal point for DECIMAL or
            // NUMERIC out parameters, for example 2 for a value read back as 12.34.
            this.callableStatement.registerOutParameter(parameterIndex,
                    sqlType, scale);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#wasNull()
     */
    public boolean wasNull() throws SQLException {
        try {
            // Reports whether the last out parameter read through one of these getters was SQL
            // NULL, so it must be called right after that read. This matters for the primitive
            // getters, which cannot return null.
            return this.callableStatement.wasNull();
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getString(int)
     */
    public String getString(int parameterIndex) throws SQLException {
        try {
            // Returns null when the out parameter holds SQL NULL.
            return this.callableStatement.getString(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getBoolean(int)
     */
    public boolean getBoolean(int parameterIndex) throws SQLException {
        try {
            // Returns false for SQL NULL, so wasNull is the only way to tell a stored false from
            // NULL.
            return this.callableStatement.getBoolean(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getByte(int)
     */
    public byte getByte(int parameterIndex) throws SQLException {
        try {
            // Like the other primitive getters here, this yields 0 for SQL NULL, so a stored 0 and
            // NULL look the same until wasNull is checked.
            return this.callableStatement.getByte(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getShort(int)
     */
    public short getShort(int parameterIndex) throws SQLException {
        try {
            return this.callableStatement.getShort(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getInt(int)
     */
    public int getInt(int parameterIndex) throws SQLException {
        try {
            return this.callableStatement.getInt(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getLong(int)
     */
    public long getLong(int parameterIndex) throws SQLException {
        try {
            return this.callableStatement.getLong(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getFloat(int)
     */
    public float getFloat(int parameterIndex) throws SQLException {
        try {
            return this.callableStatement.getFloat(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getDouble(int)
     */
    public double getDouble(int parameterIndex) throws SQLException {
        try {
            return this.callableStatement.getDouble(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getBigDecimal(int, int)
     */
    public BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws SQLException {
        try {
            // This is the deprecated JDBC overload that takes a scale; the driver returns the
            // value with that many fractional digits.
            return this.callableStatement.getBigDecimal(parameterIndex, scale);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getBytes(int)
     */
    public byte[] getBytes(int parameterIndex) throws SQLException {
        try {
            // Returns null for SQL NULL, otherwise the raw bytes of the out parameter as the
            // driver provides them.
            return this.callableStatement.getBytes(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getDate(int)
     */
    public Date getDate(int parameterIndex) throws SQLException {
        try {
            // Without a Calendar, the driver builds the date using the JVM's default time zone.
            return this.callableStatement.getDate(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getTime(int)
     */
    public Time getTime(int parameterIndex) throws SQLException {
        try {
            return this.callableStatement.getTime(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getTimestamp(int)
     */
    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        try {
            // Like getDate and getTime, this builds the value using the JVM's default time zone,
            // because no Calendar is passed.
            return this.callableStatement.getTimestamp(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.CallableStatement#getObject(int)
     */
    public Object getObject(int parameterIndex) throws SQLException {
        try {
            // The Java type of the returned object follows the sqlType registered for this index
            // under the standard JDBC type mapping, for example Types.INTEGER gives an Integer;
            // SQL NULL gives null.
            return this.callableStatement.getObject(parameterIndex);
        } catch (Throwable t) {
            throw t;
        }
    }

    public Object getObject(int parameterIndex, java.util.Map map) {
        return null;
    }

    public java.sql.Ref getRef(int parameterIndex) {
        return null;
    }

    public java.sql.Blob getBlob(int parameterIndex) {
        return null;
    }

    public java.sql.Clob getClob(int parameterIndex) {
        return null;
    }

    public java.sql.Array getArray(int parameterIndex) {
        return null;
    }

    public java.sql.Date getDate(int parameterIndex,
            java.util.Calendar calendar) {
        return null;
    }

    public java.sql.Time getTime(int parameterIndex,
            java.util.Calendar calendar) {
        return null;
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex,
            java.util.Calendar calendar) {
        return null;
    }

    // JDBC 3
    public java.net.URL getURL(int parameterIndex) {
        return null;
    }

    public java.net.URL getURL(String parameterName) {
        return null;
    }

    public BigDecimal getBigDecimal(int parameterIndex) {
        return null;
    }

    public void registerOutParameter(int i, int j, String s) {
    }

    public void registerOutParameter(String s, int i) {
    }

    public void registerOutParameter(String s, int i, int j) {
    }

    public void registerOutParameter(String s, int i, String s1) {
    }

    public void setURL(String s, java.net.URL url) {
    }

    public void setNull(String s, int i) {
    }

    public void setBoolean(String s, boolean flag) {
    }

    public void setByte(String s, byte byte0) {
    }

    public void setShort(String s, short word0) {
    }

    public void setInt(String s, int i) {
    }

    public void setLong(String s, long l) {
    }

    public void setFloat(String s, float f) {
    }

    public void setDouble(String s, double d) {
    }

    public void setBigDecimal(String s, BigDecimal bigdecimal) {
    }

    public void setString(String s, String s1) {
    }

    public void setBytes(String s, byte abyte0[]) {
    }

    public void setDate(String s, java.sql.Date date) {
    }

    public void setTime(String s, java.sql.Time time) {
    }

    public void setTimestamp(String s, java.sql.Timestamp timestamp) {
    }

    public void setAsciiStream(String s, java.io.InputStream inputstream, int i) {
    }

    public void setBinaryStream(String s, java.io.InputStream inputstream, int i) {
    }

    public void setObject(String s, Object obj, int i, int j) {
    }

    public void setObject(String s, Object obj, int i) {
    }

    public void setObject(String s, Object obj) {
    }

    public void setCharacterStream(String s, java.io.Reader reader, int i) {
    }

    public void setDate(String s, java.sql.Date date, java.util.Calendar calendar) {
    }

    public void setTime(String s, java.sql.Time time, java.util.Calendar calendar) {
    }

    public void setTimestamp(String s, java.sql.Timestamp timestamp,
            java.util.Calendar calendar) {
    }

    public void setNull(String s, int i, String s1) {
    }

    public String getString(String s) {
        return null;
    }

    public boolean getBoolean(String s) {
        return false;
    }

    public byte getByte(String s) {
        return 0;
    }

    public short getShort(String s) {
        return 0;
    }

    public int getInt(String s) {
        return 0;
    }

    public long getLong(String s) {
        return 0;
    }

    public float getFloat(String s) {
        return 0;
    }

    public double getDouble(String s) {
        return 0;
    }

    public byte[] getBytes(String s) {
        return null;
    }

    public java.sql.Date getDate(String s) {
        return null;
    }

    public java.sql.Time getTime(String s) {
        return null;
    }

    public java.sql.Timestamp getTimestamp(String s) {
        return null;
    }

    public Object getObject(String s) {
        return null;
    }

    public BigDecimal getBigDecimal(String s) {
        return null;
    }

    public Object getObject(String s, java.util.Map map) {
        return null;
    }

    public java.sql.Ref getRef(String s) {
        return null;
    }

    public java.sql.Blob getBlob(String s) {
        return null;
    }

    public java.sql.Clob getClob(String s) {
        return null;
    }

    public java.sql.Array getArray(String s) {
        return null;
    }

    public java.sql.Date getDate(String s, java.util.Calendar calendar) {
        return null;
    }

    public java.sql.Time getTime(String s, java.util.Calendar calendar) {
        return null;
    }

    public java.sql.Timestamp getTimestamp(String s, java.util.Calendar calendar) {
        return null;
    }

}

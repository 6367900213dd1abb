/*
 * Wraps a driver PreparedStatement so it can be handed out wherever a PreparedStatement is
 * expected, forwarding each parameter setter and each execute call unchanged to the wrapped
 * object. The wrapped statement is kept in the inherited statement field of ProxyStatement and
 * cast back on every call, while Statement-level methods such as close, getResultSet and
 * executeBatch come from the superclass. Callers bind parameters with the setters, then run
 * executeQuery, executeUpdate or execute; only executeQuery adds behaviour, tracing the returned
 * ResultSet when the superclass debug flag is on. All calls must come before close(), which clears
 * the shared field.
 */
package uk.co.calvanex.system.util;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Holds no state of its own: the wrapped statement sits in the inherited field typed as Statement
 * and is cast back to PreparedStatement on each call, a cast that holds because the only
 * constructor here accepts a PreparedStatement.
 */
public class ProxyPreparedStatement extends ProxyStatement implements PreparedStatement {

    /**
     * Protected, so instances come from this package or from subclasses; the superclass
     * constructor traces the creation when debugging is on and stores stmt.
     */
    protected ProxyPreparedStatement(PreparedStatement stmt) {
        super(stmt);
    }

    /**
     * Runs the already-prepared SQL with whatever values the setters bound; the ResultSet is the
     * driver's own object, not wrapped, and only its toString is traced through the inherited
     * log(), which writes only when the debug system property is true.
     */
    public ResultSet executeQuery() throws SQLException {
        ResultSet rs = ((PreparedStatement)statement).executeQuery();
        log("Created ResultSet " + rs);
        return (rs);
    }

    /**
     * Unlike executeQuery, neither this nor execute() traces anything; the row count comes
     * straight from the driver.
     */
    public int executeUpdate() throws SQLException {
        return (((PreparedStatement)statement).executeUpdate());
    }

    /**
     * Parameter indexes follow JDBC and start at 1; each setter passes the index and value through
     * unchanged, so range checks and type conversion are left to the driver.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        ((PreparedStatement)statement).setNull(parameterIndex, sqlType);
    }

    public void setBoolean(int parameterIndex, boolean value) throws SQLException {
        ((PreparedStatement)statement).setBoolean(parameterIndex, value);
    }

    public void setByte(int parameterIndex, byte value) throws SQLException {
        ((PreparedStatement)statement).setByte(parameterIndex, value);
    }

    public void setShort(int parameterIndex, short value) throws SQLException {
        ((PreparedStatement)statement).setShort(parameterIndex, value);
    }

    public void setInt(int parameterIndex, int value) throws SQLException {
        ((PreparedStatement)statement).setInt(parameterIndex, value);
    }

    public void setLong(int parameterIndex, long value) throws SQLException {
        ((PreparedStatement)statement).setLong(parameterIndex, value);
    }

    public void setFloat(int parameterIndex, float value) throws SQLException {
        ((PreparedStatement)statement).setFloat(parameterIndex, value);
    }

    public void setDouble(int parameterIndex, double value) throws SQLException {
        ((PreparedStatement)statement).setDouble(parameterIndex, value);
    }

    public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
        ((PreparedStatement)statement).setBigDecimal(parameterIndex, value);
    }

    public void setString(int parameterIndex, String value) throws SQLException {
        ((PreparedStatement)statement).setString(parameterIndex, value);
    }

    public void setBytes(int parameterIndex, byte[] value) throws SQLException {
        ((PreparedStatement)statement).setBytes(parameterIndex, value);
    }

    public void setDate(int parameterIndex, Date date) throws SQLException {
        ((PreparedStatement)statement).setDate(parameterIndex, date);
    }

    public void setTime(int parameterIndex, Time time) throws SQLException {
        ((PreparedStatement)statement).setTime(parameterIndex, time);
    }

    public void setTimestamp(int parameterIndex, Timestamp timestamp) throws SQLException {
        ((PreparedStatement)statement).setTimestamp(parameterIndex, timestamp);
    }

    /**
     * The int-length stream setters here and the long-length and no-length overloads further down
     * are separate JDBC methods, and each forwards to its exact counterpart, so which variant the
     * driver sees depends only on the caller's choice.
     */
    public void setAsciiStream(int parameterIndex, InputStream inputstream, int length) throws SQLException {
        ((PreparedStatement)statement).setAsciiStream(parameterIndex, inputstream, length);
    }

    /**
     * setUnicodeStream is deprecated in the JDBC interface but is still forwarded, so callers that
     * use it reach the driver.
     */
    public void setUnicodeStream(int parameterIndex, InputStream inputstream, int length) throws SQLException {
        ((PreparedStatement)statement).setUnicodeStream(parameterIndex, inputstream, length);
    }

    public void setBinaryStream(int parameterIndex, InputStream inputstream, int length) throws SQLException {
        ((PreparedStatement)statement).setBinaryStream(parameterIndex, inputstream, length);
    }

    /**
     * Clears the values bound on the driver's statement; the proxy keeps no copy of parameters, so
     * nothing else needs resetting.
     */
    public void clearParameters() throws SQLException {
        ((PreparedStatement)statement).clearParameters();
    }

    /**
     * The three setObject overloads forward with the same arguments, leaving the driver to apply
     * targetSqlType and scaleOrLength.
     */
    public void setObject(int parameterIndex, Object value, int targetSqlType, int scaleOrLength) throws SQLException {
        ((PreparedStatement)statement).setObject(parameterIndex, value, targetSqlType, scaleOrLength);
    }

    public void setObject(int parameterIndex, Object value, int targetSqlType) throws SQLException {
        ((PreparedStatement)statement).setObject(parameterIndex, value, targetSqlType);
    }

    public void setObject(int parameterIndex, Object value) throws SQLException {
        ((PreparedStatement)statement).setObject(parameterIndex, value);
    }

    /**
     * Returns the driver's flag, true when the first result is a ResultSet, which the caller then
     * fetches through the inherited getResultSet().
     */
    public boolean execute() throws SQLException {
        return (((PreparedStatement)statement).execute());
    }

    /**
     * Adds the current parameter set to the driver's batch; the batch is run and cleared through
     * the inherited executeBatch() and clearBatch().
     */
    public void addBatch() throws SQLException {
        ((PreparedStatement)statement).addBatch();
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        ((PreparedStatement)statement).setCharacterStream(parameterIndex, reader, length);
    }

    public void setRef(int parameterIndex, Ref ref) throws SQLException {
        ((PreparedStatement)statement).setRef(parameterIndex, ref);
    }

    public void setBlob(int parameterIndex, Blob blob) throws SQLException {
        ((PreparedStatement)statement).setBlob(parameterIndex, blob);
    }

    public void setClob(int parameterIndex, Clob clob) throws SQLException {
        ((PreparedStatement)statement).setClob(parameterIndex, clob);
    }

    public void setArray(int parameterIndex, Array array) throws SQLException {
        ((PreparedStatement)statement).setArray(parameterIndex, array);
    }

    /**
     * Returns the driver's metadata unwrapped; JDBC lets a driver return null here when it cannot
     * describe the result before execution.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        return (((PreparedStatement)statement).getMetaData());
    }

    /**
     * The Calendar overloads hand the calendar to the driver, which uses it to build the stored
     * value; the proxy does not adjust the date or time itself.
     */
    public void setDate(int parameterIndex, Date date, Calendar calendar) throws SQLException {
        ((PreparedStatement)statement).setDate(parameterIndex, date, calendar);
    }

    public void setTime(int parameterIndex, Time time, Calendar calendar) throws SQLException {
        ((PreparedStatement)statement).setTime(parameterIndex, time, calendar);
    }

    public void setTimestamp(int parameterIndex, Timestamp timestamp, Calendar calendar) throws SQLException {
        ((PreparedStatement)statement).setTimestamp(parameterIndex, timestamp, calendar);
    }

    /**
     * This form carries typeName for user-defined and REF types, which the two-argument setNull
     * above omits.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        ((PreparedStatement)statement).setNull(parameterIndex, sqlType, typeName);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        ((PreparedStatement)statement).setURL(parameterIndex, x);
    }

    /**
     * Returned unwrapped from the driver, as with getMetaData.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return ((PreparedStatement)statement).getParameterMetaData();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException {
        ((PreparedStatement)statement).setRowId(parameterIndex, x);
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        ((PreparedStatement)statement).setNString(parameterIndex, value);

    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        ((PreparedStatement)statement).setNCharacterStream(parameterIndex, value, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException {
        ((PreparedStatement)statement).setNClob(parameterIndex, value);
    }

    /**
     * From here on the Reader and InputStream overloads hand the stream to the driver, which does
     * the reading; the proxy neither reads, buffers nor closes it.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement)statement).setClob(parameterIndex, reader, length);

    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        ((PreparedStatement)statement).setBlob(parameterIndex, inputStream, length);
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement)statement).setNClob(parameterIndex, reader, length);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        ((PreparedStatement)statement).setSQLXML(parameterIndex, xmlObject);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        ((PreparedStatement)statement).setAsciiStream(parameterIndex, inputStream, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        ((PreparedStatement)statement).setBinaryStream(parameterIndex, inputStream, length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        ((PreparedStatement)statement).setCharacterStream(parameterIndex, reader, length);
    }

    /**
     * The no-length forms leave the driver to read until the end of the stream.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
        ((PreparedStatement)statement).setAsciiStream(parameterIndex, inputStream);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
        ((PreparedStatement)statement).setBinaryStream(parameterIndex, inputStream);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement)statement).setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        ((PreparedStatement)statement).setNCharacterStream(parameterIndex, value);
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement)statement).setClob(parameterIndex, reader);
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        ((PreparedStatement)statement).setBlob(parameterIndex, inputStream);
    }

    /**
     * Like every method in this class, this must be called before close(), which sets the
     * inherited field to null.
     */
    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        ((PreparedStatement)statement).setNClob(parameterIndex, reader);
    }

}

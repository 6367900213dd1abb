package uk.co.calvanex.system.iface.server;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

/**
 * A row cursor over query results. next returns true when a row is positioned, so read columns
 * only after a true result; false means there are no more rows. Columns are read by index. The
 * primitive getters such as getInt, getLong, getBoolean and getDouble have no way to return null.
 * Where a column may be NULL, use the Object getters such as getIntegerObject or getLongObject,
 * whose return types can carry null. getInt and getInteger both return a primitive int. getFloat
 * and getDouble return binary floating point, which cannot hold most decimal fractions exactly:
 * 0.1 comes back as the nearest binary value. Exact amounts should be read with getBigDecimal or
 * getScaledNumber. getLocalDate, getLocalTime and getLocalTimestamp return the uk.co.calvanex.util
 * classes, not java.time. getBinary and getObject return a plain Object that the caller has to
 * cast. unlockResultSet and closeResultSet are separate calls. deleteBlob takes an int blob id.
 * Every method declares SQLException.
 */
public interface ISQLFixResult
{
    /**************************************************************************
     * Move to next row in the result set
     *
     * @return true if next row positioned
     *
     * @exception SQLException if database access error occurs
     */
    public boolean next() throws SQLException;



    /**************************************************************************
     * Unlock the result set connection
     *
     * @exception SQLException if database access error occurs
     */
    public void unlockResultSet() throws SQLException;



    /**************************************************************************
     * Close the result set
     *
     * @exception SQLException if database access error occurs
     */
    public void closeResultSet() throws SQLException;



    /**************************************************************************
     * Get boolean
     *
     * @param columnIndex index of the result set column
     * @return  the boolean
     *
     * @exception SQLException if database access error occurs
     */
    public boolean getBoolean(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get boolean object
     *
     * @param columnIndex  index of the result set column
     * @return  the boolean object
     *
     * @exception java.sql.SQLException if database access error occurs
     */
    public Boolean getBooleanObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get byte
     *
     * @param columnIndex the index of the result set column
     * @return  the byte
     *
     * @exception SQLException if database access error occurs
     */
    public byte getByte(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get byte object
     *
     * @param columnIndex the index of the result set column
     * @return  the byte object
     *
     * @exception SQLException if database access error occurs
     */
    public Byte getByteObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get short
     *
     * @param columnIndex index of the result set column
     * @return  the short
     *
     * @exception SQLException if database access error occurs
     */
    public short getShort(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get short object
     *
     * @param columnIndex index of the result set column
     *
     * @return  the short object
     *
     * @exception SQLException if database access error occurs
     */
    public Short getShortObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get int
     *
     * @param columnIndex  index of the result set column
     * @return  the int
     *
     * @exception SQLException if database access error occurs
     */
    public int getInt(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get int
     *
     * @param columnIndex index of the result set column
     * @return  the int
     *
     * @exception SQLException if database access error occurs
     */
    public int getInteger(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get int object
     *
     * @param columnIndex  index of the result set column
     * @return   the Integer
     *
     * @exception SQLException if database access error occurs
     */
    public Integer getIntegerObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get long
     *
     * @param columnIndex index of the result set column
     * @return   the long
     *
     * @exception SQLException if database access error occurs
     */
    public long getLong(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get long object
     *
     * @param columnIndex index of the result set column
     * @return   the long object
     *
     * @exception SQLException if database access error occurs
     */
    public Long getLongObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get float
     *
     * @param columnIndex  index of the result set column
     * @return   the float
     *
     * @exception SQLException if database access error occurs
     */
    public float getFloat(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get float object
     *
     * @param columnIndex  index of the result set column
     * @return   the float object
     *
     * @exception SQLException if database access error occurs
     */
    public Float getFloatObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get double
     *
     * @param columnIndex  index of the result set column
     * @return   the double
     *
     * @exception SQLException if database access error occurs
     */
    public double getDouble(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get double object
     *
     * @param columnIndex  index of the result set column
     * @return   the double object
     *
     * @exception SQLException if database access error occurs
     */
    public Double getDoubleObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get BIG decimal
     *
     * @param columnIndex index of the result set column
     * @return   the BIG DEC
     *
     * @exception SQLException if database access error occurs
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get scaled number
     *
     * @param columnIndex index of the result set column
     * @return   the scaled number
     *
     * @exception SQLException if database access error occurs
     */
    public ScaledNumber getScaledNumber(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get string
     *
     * @param columnIndex index of the result set column
     * @return   the String
     *
     * @exception SQLException if database access error occurs
     */
    public String getString(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get date
     *
     * @param columnIndex index of the result set column
     * @return   the date
     *
     * @exception SQLException if database access error occurs
     */
    public Date getDate(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get time
     *
     * @param columnIndex index of the result set column
     * @return   the time
     *
     * @exception SQLException if database access error occurs
     */
    public Time getTime(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get timestamp
     *
     * @param columnIndex index of the result set column
     *
     * @return   the timestamp
     *
     * @exception SQLException if database access error occurs
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get Local Date
     *
     * @param columnIndex index of the result set column
     * @return   the local Date
     *
     * @exception SQLException if database access error occurs
     */
    public LocalDate getLocalDate(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get Local Time
     *
     * @param columnIndex index of the result set column
     * @return The result
     *
     * @exception SQLException if database access error occurs
     */
    public LocalTime getLocalTime(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get Local Timestamp
     *
     * @param columnIndex index of the result set column
     * @return   the local timestamp
     *
     * @exception SQLException if database access error occurs
     */
    public LocalTimestamp getLocalTimestamp(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get binary
     *
     * @param columnIndex index of the result set column
     * @return The result
     *
     * @exception SQLException if database access error occurs
     */
    public Object getBinary(int columnIndex) throws SQLException;



    /**************************************************************************
     * Get  object
     *
     * @param columnIndex index of the result set column
     * @return the object
     *
     * @exception SQLException if database access error occurs
     */
    public Object getObject(int columnIndex) throws SQLException;



    /**************************************************************************
     * Delete blob
     *
     * @param blobId the blob
     *
     * @exception SQLException if database access error occurs
     */
    public void deleteBlob(int blobId) throws SQLException;
}

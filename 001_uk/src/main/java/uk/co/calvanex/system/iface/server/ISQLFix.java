package uk.co.calvanex.system.iface.server;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Vector;

import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

public interface ISQLFix
{
  /**************************************************************************
   * executes update
   *
   * @return  the number of rows affected
   *
   * @exception SQLException if the operation fails
   */
  public int executeUpdate() throws SQLException;


  /**************************************************************************
   * executes update
   *
   * @param reverse  reverse
   *
   * @return  the number of rows affected
   *
   * @exception SQLException if the operation fails
   */
  public int executeUpdate(boolean reverse) throws SQLException;



  /**************************************************************************
   * executes update
   *
   * @param reverse  reverse
   * @param details the mapping details
   *
   * @return  the number of rows affected
   *
   * @exception SQLException if the operation fails
   */
  public int executeUpdate(boolean reverse, IMappingDetails details) throws SQLException;



    /**************************************************************************
     * executes a server SQL string and returns the results in a result set
     *
     * @return  the result of the prepared statement
     *
     * @exception SQLException if the operation fails
     */
    public ISQLFixResult executeQueryEx() throws SQLException;



    /**************************************************************************
     * execute query returning results as records
     *
     * @param sql the SQL statement
     * @param newClassName the class of record to be created on receipt
     *
     * @return  the records returned
     *
     * @exception ServerException if the operation fails
     */
    public Vector executeQueryEx(String sql, String newClassName) throws ServerException;



    /**************************************************************************
     * execute query returning results as records
     *
     * @param sql the SQL statement
     * @param newClassName the class of record to be created on receipt
     * @param details the mapping details
     *
     * @return  the records returned
     *
     * @exception ServerException if the operation fails
     */
    public Vector executeQueryEx(String sql, String newClassName, IMappingDetails details) throws ServerException;


    /**************************************************************************
     * executes a server SQL string and returns the results in a result set
     *
     * @param fetchSize  the number of rows to retrieved at one time
     *
     * @return  the result of the prepared statement
     *
     * @exception SQLException if the operation fails
     */
    public ISQLFixResult executeQueryEx(int fetchSize) throws SQLException;


  /**************************************************************************
   * sets object
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setObject(int index, Object x) throws SQLException;


  /**************************************************************************
   * sets null
   *
   * @param index  index
   * @param sqlType  sqlType
   *
   * @exception SQLException if the operation fails
   */
  public void setNull(int index, int sqlType) throws SQLException;


  /**************************************************************************
   * sets boolean
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setBoolean(int index, boolean x) throws SQLException;


  /**************************************************************************
   * sets boolean object
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setBooleanObject(int index, Boolean x) throws SQLException;


  /**************************************************************************
   * sets byte
   *
   * @param index  index
   * @param x object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setByte(int index, byte x) throws SQLException;


  /**************************************************************************
   * sets byte Object
   *
   * @param index  index
   * @param x object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setByteObject(int index, Byte x) throws SQLException;


  /**************************************************************************
   * sets short
   *
   * @param index  index
   * @param x object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setShort(int index, short x) throws SQLException;


  /**************************************************************************
   * sets short Object
   *
   * @param index  index
   * @param x object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setShortObject(int index, Short x) throws SQLException;


  /**************************************************************************
   * sets int
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setInt(int index, int x) throws SQLException;



  /**************************************************************************
   * sets int
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setInteger(int index, int x) throws SQLException;



  /**************************************************************************
   * sets Integer Object
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setIntegerObject(int index, Integer x) throws SQLException;


  /**************************************************************************
   * sets long
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setLong(int index, long x) throws SQLException;


  /**************************************************************************
   * sets Long Object
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setLongObject(int index, Long x) throws SQLException;


  /**************************************************************************
   * sets Float
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setFloat(int index, float x) throws SQLException;


  /**************************************************************************
   * sets  Float Object
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setFloatObject(int index, Float x) throws SQLException;


  /**************************************************************************
   * sets Double
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setDouble(int index, double x) throws SQLException;


  /**************************************************************************
   * sets Double Object
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setDoubleObject(int index, Double x) throws SQLException;



  /**************************************************************************
   * sets Big Decimal
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setBigDecimal(int index, BigDecimal x) throws SQLException;



  /**************************************************************************
   * sets Scaled Number
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setScaledNumber(int index, ScaledNumber x) throws SQLException;



  /**************************************************************************
   * sets String
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setString(int index, String x) throws SQLException;


  /**************************************************************************
   * sets Date
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setDate(int index, Date x) throws SQLException;


  /**************************************************************************
   * sets Time
   *
   * @param index  index
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setTime(int index, Time x) throws SQLException;


  /**************************************************************************
   * sets Timestamp
   *
   * @param index  index of the result set column
   * @param x      object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setTimestamp(int index, Timestamp x) throws SQLException;



    /**************************************************************************
     * sets Local Date
     *
     * @param index  index of the result set column
     * @param x  object to be set
     *
     * @exception SQLException if the operation fails
     */
    public void setLocalDate(int index, LocalDate x) throws SQLException;



    /**************************************************************************
     * sets Local Time
     *
     * @param index index of the result set column
     * @param x  object to be set
     *
     * @exception SQLException if the operation fails
     */
    public void setLocalTime(int index, LocalTime x) throws SQLException;



    /**************************************************************************
     * sets Local Timestamp
     *
     * @param index index of the result set column
     * @param x object to be set
     *
     * @exception SQLException if the operation fails
     */
    public void setLocalTimestamp(int index, LocalTimestamp x) throws SQLException;


  /**************************************************************************
   * sets Binary
   *
   * @param index  index of the result set column
   * @param x  object to be set
   *
   * @exception SQLException if the operation fails
   */
  public void setBinary(int index, Object x) throws SQLException;


    /**************************************************************************
     * sets result type
     *
     * @param index  the result set column
     * @param type   an int specifying the type
     *
     * @exception SQLException if the operation fails
     *
     */
    public void setResultType(int index, int type) throws SQLException;


  /**************************************************************************
   * delete all the Blobs associated with this connection
   *
   * @exception SQLException if the operation fails
   *
   */
  public void deleteAllBlobs() throws SQLException;
}

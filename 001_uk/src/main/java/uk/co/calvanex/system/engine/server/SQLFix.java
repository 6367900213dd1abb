package uk.co.calvanex.system.engine.server;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.zip.CRC32;

import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IMappingDetails;
import uk.co.calvanex.system.iface.server.IRemotePostSupport;
import uk.co.calvanex.system.iface.server.IRemoteReadSupport;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IConfigManager.BooleanConfig;
import uk.co.calvanex.system.iface2.IConfigManager.StringConfig;
import uk.co.calvanex.system.util.DateString;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;
import uk.co.calvanex.util.Sprint;

/**
 * SQLFix wraps the JDBC PreparedStatement class to work around
 * driver bugs, negotiate blob support and improve debugging.
 * Parameters are also recorded as text so that statements can be
 * logged or forwarded to remote POST/read support.
 */
public class SQLFix implements ISQLFix
{
    /** Character array for conversion to hex digits.
     * Used to generate the hex-version of binary objects sent to
     * remote statements.
     */
    private static final char[] hex = new char[]
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    // Driver workarounds
    private static BooleanConfig fixForOracle1;
    private static BooleanConfig fixForOracle2;
    private static BooleanConfig fixForSimple;
    private static BooleanConfig fixForSQLServer;
    private static BooleanConfig booleanAsZeroOne;

    // Toggled when the driver rejects the type code first tried in setNull
    private static boolean fixForOdbc = false;
    private static BooleanConfig fixForAccess1;
    private static BooleanConfig fixForAccess2;
    private static BooleanConfig fixForAccess3;
    private static BooleanConfig fixForDb2Everyplace;

    // String transcoding
    private static StringConfig stringEncoding;
    private static BooleanConfig convertStrings;

    // Blob file-writer
    private static StringConfig blobDirectory;
    private static BooleanConfig useSetBytesForBlobFilename;
    private static BooleanConfig useGetStringForBlobFilename;
    private static BooleanConfig debugBlobs;
    private static int debugBlobCount;

    // SQL optimizations for wan
    private static BooleanConfig wanOptimization1;
    private static BooleanConfig wanOptimization2;

    private static BooleanConfig backwardCompatible;

    /** For Oracle bug with setting Null without type info. */
    private static Timestamp nullTimestamp = new Timestamp(0L);

    /** The statement being managed. */
    private PreparedStatement theStatement;

    /** The connection that this statement runs through. */
    private SQLFixConn connection;

    /** The tablename for the statement.  Used for remote
     * read/post statements, batching and blobs.
     */
    private String tablename;

    /** The statement. */
    private String sql;

    /** The fixed parameters. */
    private String params[];

    /** The blob parameter. */
    private String blobParam;

    /** Whether remote POST */
    private boolean remotePost;

    /** Whether remote read */
    private boolean remoteRead;

    /** Whether the statement is executed remotely */
    private boolean remoteStatement;

    /** Set when convert java.sql.type=Date/Time/Timestamp to a string. */
    private boolean convertDateTimeToString;

    /** Set when strings of this statement are transcoded for the old bridge. */
    private boolean bridgeConvertStrings;

    /** Flag to denote the Statement should be closed
     * when the open Result is closed.
     */
    private boolean closed = false;

    /** Flag to denote still in use by an open Result
     * when the overall Statement is closed.
     */
    private boolean busy = false;

    /** Flag to say whether batching allowed. */
    private boolean batchable;

    /** Flag to denote use setBytes instead of setBinaryStream. */
    boolean useSetBytes;

    /** Flag to denote use getBytes instead of getBinaryStream. */
    boolean useGetBytes;

    /** The number of open statements. */
    protected static int openStatementCount;

    /** The date of the current blob directory. */
    private int lastDay = -1, lastMonth = -1, lastYear = -1;

    /** The directory for the current blob table and day. */
    private String dirName;

    /** The Nth-file to write out for the current day. */
    private int count;

    /** JDBC types tried in turn when setting a null fails. */
    private static final int types[] = new int[]
    {
        Types.VARCHAR,
        Types.SMALLINT,
        Types.INTEGER,
        Types.BIGINT,
        Types.NUMERIC,
        Types.DECIMAL,
        Types.DOUBLE,
        Types.REAL,
        Types.FLOAT,
        Types.DATE,
        Types.TIME,
        Types.TIMESTAMP,
        Types.BIT,
        Types.TINYINT,
        Types.CHAR,
        Types.BINARY,
        Types.VARBINARY,
        Types.LONGVARCHAR,
        Types.LONGVARBINARY,
        Types.OTHER,
        0
    };

    /** For JDK1.2 to know about addBatch(). */
    private static Method addBatchMethod;

    /** For JDK1.2 to know about executeBatch(). */
    private static Method executeBatchMethod;

    /** For JDK1.2 to know about clearBatch(). */
    private static Method clearBatchMethod;

    /** For JDK1.2 to know whether Batch methods exist. */
    private static boolean batchMethodsExist;

    /** For Oracle 8i to know about imported OracleStatement. */
    private static Class oracleClass;

    /** For Oracle 8i to know about clearDefines(). */
    private static Method clearDefinesMethod;

    /** For Oracle 8i to know about defineColumnType(int x, int y). */
    private static Method defineColumnTypeMethod;

    /** For Oracle 8i to know whether new methods exist. */
    private static boolean oracleMethodsExist;

    /** The remote POST support; only if remotePost = true. */
    private IRemotePostSupport remotePostSupport;

    /** The remote read support; only if remoteRead = true. */
    private IRemoteReadSupport remoteReadSupport;

    /** The timer for performance analysis. */
    private ModeStopwatch sw = ModeStopwatch.getInstance();

    static
    {
        IConfigManager config = ConfigManagerFactory.findConfigManager(
            InstanceThread.currentInstance());

        fixForOracle1 = config.getDynamicBoolean("beanstore.server.oracleOdbcBug");
        fixForOracle2 = config.getDynamicBoolean("beanstore.server.intersolvOdbcBug");
        fixForSimple = config.getDynamicBoolean("beanstore.server.simpleTextBug");
        fixForSQLServer = config.getDynamicBoolean("beanstore.server.sqlServerBug");
        fixForDb2Everyplace = config.getDynamicBoolean("beanstore.server.db2EveryplaceBug");
        booleanAsZeroOne = config.getDynamicBoolean("beanstore.server.booleanZeroOne");
        fixForAccess1 = config.getDynamicBoolean("beanstore.server.accessOdbcBug");
        fixForAccess2 = config.getDynamicBoolean("beanstore.server.sqlServerOdbcBug");
        fixForAccess3 = config.getDynamicBoolean("beanstore.server.jdbcNoFloatOrLong");
        stringEncoding = config.getDynamicString("beanstore.server.databaseEncoding", null);
        convertStrings = config.getDynamicBoolean("beanstore.server.databaseASCII");
        blobDirectory = config.getDynamicString("beanstore.server.blobFileDirectory", null);
        useSetBytesForBlobFilename =
            config.getDynamicBoolean("beanstore.server.useSetBytesForBlobFilename");
        useGetStringForBlobFilename =
            config.getDynamicBoolean("beanstore.server.useGetStringForBlobFilename");
        debugBlobs = config.getDynamicBoolean("beanstore.server.debugBlobs");
        wanOptimization1 = config.getDynamicBoolean("beanstore.server.wanOptimization");
        wanOptimization2 = config.getDynamicBoolean("beanstore.server.useBatchUpdates");
        backwardCompatible = config.getDynamicBoolean("beanstore.server.returnNullAsZero");

        // Batch methods are looked up reflectively
        try
        {
            addBatchMethod = PreparedStatement.class.getMethod("addBatch");
            executeBatchMethod = PreparedStatement.class.getMethod("executeBatch");
            clearBatchMethod = PreparedStatement.class.getMethod("clearBatch");
            batchMethodsExist = true;
        } catch (Exception e)
        {
        }

        // Oracle-specific methods, only if the Oracle driver is present
        try
        {
            oracleClass = Class.forName("oracle.jdbc.driver.OracleStatement");
            clearDefinesMethod = oracleClass.getMethod("clearDefines");
            defineColumnTypeMethod =
                oracleClass.getMethod("defineColumnType", int.class, int.class);
            oracleMethodsExist = true;
        } catch (Exception e)
        {
        }
    }

    /** Constructs a SQLFix.
     * @param connection The connection managing the JDBC Connection.
     * @param tablename The table the statement works on.
     * @param sql The statement.
     * @param jdk1xOdbcBridge Workaround flag for old JDK1.x bridge bug.
     * @param supportsBatchUpdates Boolean to denote RDB can handle batching.
     * @param dtConv The string flag to convert dates/times to strings.
     * @param remotePost Workaround flag for POSTing data.
     * @param remoteRead Workaround flag for reading remote data.
     * @exception SQLException Something went wrong.
     */
    SQLFix(SQLFixConn connection, String tablename, String sql,
        boolean jdk1xOdbcBridge, boolean supportsBatchUpdates, String dtConv,
        boolean remotePost, boolean remoteRead) throws SQLException
    {
        sw.modeStart("SQLFix.constructor");

        this.connection = connection;
        this.tablename = tablename;
        this.sql = sql;
        this.remotePost = remotePost;
        this.remoteRead = remoteRead;

        if (remotePost)
            remotePostSupport = connection.getRemotePostSupport();

        if (remoteRead)
            remoteReadSupport = connection.getRemoteReadSupport();

        // +1 when count() to avoid array-bound problems
        params = new String[countParameters()];
        blobParam = null;

        boolean updating =
            sql.startsWith("INSERT") || sql.startsWith("UPDATE") ||
            sql.startsWith("DELETE");

        if (remotePost && updating)
            remoteStatement = true;

        if (remoteRead && (updating == false))
            remoteStatement = true;

        if (fixForSimple.value)
        {
            // For Simple drivers, remove all the quotes
            for (int i; (i = sql.indexOf('\"')) >= 0;)
                sql = sql.substring(0, i) + sql.substring(i + 1);
        }

        useGetBytes = !jdk1xOdbcBridge;
        if (jdk1xOdbcBridge)
            bridgeConvertStrings = true;

        useSetBytes = false;

        batchable = (wanOptimization1.value || wanOptimization2.value) &&
            supportsBatchUpdates && batchMethodsExist;

        convertDateTimeToString = Boolean.valueOf(dtConv).booleanValue();

        connection.getConch();

        try
        {
            // Remote statements are not prepared locally
            if (remoteStatement == false)
                theStatement = connection.prepareStatement(this, sql);
        }
        finally
        {
            connection.freeConch();
        }

        // Remote statements are not counted as open
        if (!remoteStatement)
            synchronized (SQLFix.class)
            {
                ++openStatementCount;
            }

        sw.modeStop("SQLFix.constructor");
    }

	/** <p>INSERT, UPDATE, DELETE and CREATE statements are executed
     * (wrapper call for {@link #executeUpdate(boolean)}).
     * @see java.sql.PreparedStatement#executeUpdate
     * @return The update count, or 1 if posted remotely or batched.
     * @exception SQLException Something went wrong.
     */
    public int executeUpdate() throws SQLException
    {
        return executeUpdate(false);
    }

    /** <p>INSERT, UPDATE, DELETE and CREATE statements are executed.
     * @see java.sql.PreparedStatement#executeUpdate
     * @param posting If a user data POST, else any original SQL
     *                statement, INSERT/UPDATE/DELETE/CREATE.
     * @return The update count, or 1 if posted remotely or batched.
     * @exception SQLException Something went wrong.
     */
    public int executeUpdate(boolean posting) throws SQLException
    {
        return executeUpdate(posting, null);
    }

    /** <p>INSERT, UPDATE, DELETE and CREATE statements are executed.
     * @see java.sql.PreparedStatement#executeUpdate
     * @param posting If a user data POST, else any original SQL
     *                statement, INSERT/UPDATE/DELETE/CREATE.
     * @param details The mapping details if remote access, else null.
     * @return The update count, or 1 if posted remotely or batched.
     * @exception SQLException Something went wrong.
     */
    public int executeUpdate(boolean posting, IMappingDetails details)
        throws SQLException
    {
        sw.modeStart("SQLFix.executeUpdate");

        // Remote POST
        if (remotePost)
        {
            if (details == null)
                remotePostSupport.postRecord(sql, params, blobParam, posting);
            else
                remotePostSupport.postRecord(sql, params, blobParam, posting,
                    details);

            connection.returnStatement(this, sql);
            sw.modeStop("SQLFix.executeUpdate");
            return 1;
        }

        if (batchable && posting == false)
        {
            // Batch it
            invokeMethod(addBatchMethod);
            connection.batchStatement(this, sql, tablename);
            sw.modeStop("SQLFix.executeUpdate");
            return 1;
        }

        // Individual exec
        connection.getConch();

        try
        {
            if (posting)
                // Conditionally execute open batch
                connection.conditionalFlushBatch(tablename);

            if ((IDebug.debug.getDebugLevel() & IDebug.DEBUG_VERBOSE) != 0)
                IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "SQL",
                    "Executing statement " + this);

            int res = theStatement.executeUpdate();
            return res;
        } catch (SQLException e)
        {
            // Oracle only: Try once only to work around "out of cursors" problem
            if (oracleHasRunOutOfCursors(e) &&
                connection.disposeStatement())
                try
                {
                    int res = theStatement.executeUpdate();
                    return res;
                } catch (SQLException e2)
                {
                }

            // Posted data errors are handled by upstream code
            if (!posting)
                IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "SQL",
                    "Error executing statement " + this);
            throw e;
        }
        finally
        {
            connection.freeConch();
            connection.returnStatement(this, sql);
            sw.modeStop("SQLFix.executeUpdate");
        }
    }

    /** <p>Executes a remote read
     * (wrapper call for {@link #executeQueryEx(String, String, IMappingDetails)}).
     * @param user The username if remote access, else null.
     * @param password The password if remote access, else null.
     * @return The remote result, or null if not a remote statement.
     * @exception ServerException Something is wrong.
     */
    public Vector executeQueryEx(String user, String password)
        throws ServerException
    {
        return executeQueryEx(user, password, null);
    }

    /** <p>Executes a remote read.
     * @param user The username if remote access, else null.
     * @param password The password if remote access, else null.
     * @param details The mapping details if remote access, else null.
     * @return The remote result, or null if not a remote statement.
     * @exception ServerException Something is wrong.
     */
    public Vector executeQueryEx(String user, String password,
        IMappingDetails details) throws ServerException
    {
        sw.modeStart("SQLFix.executeQueryEx");
        Vector v = null;
        connection.getConch();

        try
        {
			if (remoteStatement)
				v = remoteReadSupport.executeStatement(sql, params, tablename,
					user, password, details);
        }
        finally
        {
            connection.freeConch();
        }

        sw.modeStop("SQLFix.executeQueryEx");
        return v;
    }

    /** <p>SQL SELECT statements are executed.
     * @see java.sql.PreparedStatement#executeQuery
     * @return Returns a Result.
     * @exception SQLException Something went wrong.
     */
    public ISQLFixResult executeQueryEx() throws SQLException
    {
        return executeQueryEx(0);
    }

    /** <p>SQL SELECT statements are executed.
     * The connection stays locked until the Result is unlocked or closed.
     * @param maxRows Deliberately restrict result-set.
     * @see java.sql.PreparedStatement#executeQuery
     * @return Returns a Result.
     * @exception SQLException Something went wrong.
     */
    public ISQLFixResult executeQueryEx(int maxRows) throws SQLException
    {
        sw.modeStart("SQLFix.executeQueryEx");
        connection.getConch(this);

        try
        {
            connection.conditionalFlushBatch(tablename);

            // If the driver limits rows, the Result need not
            try
            {
                theStatement.setMaxRows(maxRows);
                maxRows = 0;
            } catch (SQLException e)
            {
            }

            IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "SQL", "Executing statement " +
                this);

            ISQLFixResult result =
                new Result(theStatement.executeQuery(), maxRows);
            busy = true;

            sw.modeStop("SQLFix.executeQueryEx");
            return result;
        } catch (SQLException e)
        {
            if (oracleHasRunOutOfCursors(e) && connection.disposeStatement())
                try
                {
                    ISQLFixResult result =
                        new Result(theStatement.executeQuery(), maxRows);
                    busy = true;

                    sw.modeStop("SQLFix.executeQueryEx");
                    return result;
                } catch (SQLException e2)
                {
                }

            // Return and unlock resources
            connection.returnStatement(this, sql);
            connection.freeConch(this);

            IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "SQL",
                "Error executing statement " + this);

            sw.modeStop("SQLFix.executeQueryEx");

            SQLException sqle =
                new SQLException("Error executing statement " + this);
            sqle.setNextException(e);
            throw sqle;
        }
    }

    /** <p>JDK1.2 only:  Batches are executed. */
    public void executeBatch() throws SQLException
    {
        sw.modeStart("SQLFix.executeBatch");

        connection.getConch();

        try
        {
            invokeMethod(executeBatchMethod);
            connection.returnStatement(this, sql);
        }
        finally
        {
            connection.freeConch();
            sw.modeStop("SQLFix.executeBatch");
        }
    }

    /** <p>JDK1.2 only:  Batches are cleared. */
    public void clearBatch() throws SQLException
    {
        sw.modeStart("SQLFix.clearBatch");

        connection.getConch();

        try
        {
            invokeMethod(clearBatchMethod);
            connection.returnStatement(this, sql);
        }
        finally
        {
            connection.freeConch();
            sw.modeStop("SQLFix.clearBatch");
        }
    }

    /** <p>Called when the Result is closed; closes or recycles
     * the Statement.
     */
    synchronized void closeResultSet() throws SQLException
    {
        sw.modeStart("SQLFix.closeResultSet");
        busy = false;

        // Remote statement does not execute
        if (remoteStatement)
            return;

        if (closed)
        {
            // The Statement was closed while still in use
            theStatement.close();
            synchronized (SQLFix.class)
            {
                --openStatementCount;
            }
        } else
            // Recycle the Statement
            connection.returnStatement(this, sql);

        sw.modeStop("SQLFix.closeResultSet");
    }

    /** <p>Closes the Statement, or defers it until the open Result
     * is closed.
     */
    synchronized void closeStatement() throws SQLException
    {
        // Remote statement does not execute
        if (remoteStatement)
            return;

        closed = true;

        if (!busy)
        {
            theStatement.close();
            synchronized (SQLFix.class)
            {
                --openStatementCount;
            }
        }
    }

    /** <p>Sets the parameter value from an Object.
     * @see PreparedStatement#setObject
     * @param index The index of this parameter.
     * @param obj The value.
     * @exception SQLException Something went wrong.
     */
    public void setObject(int index, Object obj) throws SQLException
    {
        if (obj instanceof ScaledNumber)
            setScaledNumber(index, (ScaledNumber)obj);
        else if (obj instanceof Number)
        {
            if (obj instanceof Byte)
                setByteObject(index, (Byte)obj);
            else
                if (obj instanceof Short)
                    setShortObject(index, (Short)obj);
                else
                    if (obj instanceof Integer)
                        setIntegerObject(index, (Integer)obj);
                    else
                        if (obj instanceof Long)
                            setLongObject(index, (Long)obj);
                        else
                            if (obj instanceof Float)
                                setFloatObject(index, (Float)obj);
                            else
                                if (obj instanceof Double)
                                    setDoubleObject(index, (Double)obj);
                                else
                                    if (obj instanceof BigDecimal)
                                        setBigDecimal(index, (BigDecimal)obj);
                                    else
                                        theStatement.setObject(index, obj);
        } else
            if (obj instanceof Date)
            {
                if (obj instanceof java.sql.Date)
                    setDate(index, (java.sql.Date)obj);
                else if (obj instanceof Time)
                    setTime(index, (Time)obj);
                else if (obj instanceof Timestamp)
                    setTimestamp(index, (Timestamp)obj);
                else
                    // The old Date type
                    theStatement.setObject(index, obj);
            } else
            if (obj instanceof LocalDateTime)
            {
                if (obj instanceof LocalDate)
                    setLocalDate(index, (LocalDate)obj);
                else if (obj instanceof LocalTime)
                    setLocalTime(index, (LocalTime)obj);
                else if (obj instanceof LocalTimestamp)
                    setLocalTimestamp(index, (LocalTimestamp)obj);
                else
                    theStatement.setObject(index, obj);
            } else
                if (obj instanceof String)
                    setString(index, (String)obj);
                else
                    if (obj instanceof Boolean)
                        setBooleanObject(index, (Boolean)obj);
                    else if (obj instanceof ICurrency)
                        setCurrency(index, (ICurrency)obj);
                    else
                        // This is used as a last resort
                        theStatement.setObject(index, obj);
    }

    /** <p>Sets the parameter value to NULL, trying other types
     * if the driver rejects the given one.
     * @exception SQLException Something went wrong.
     */
    public void setNull(int index, int type) throws SQLException
    {
        try
        {
            setNullImpl(index, type);
        } catch (SQLException e)
        {
            for (int i = 0; i < types.length; ++i)
                try
                {
                    setNullImpl(index, types[i]);
                    return;
                } catch (SQLException e2)
                {
                }

            throw e;
        }
    }

    /** <p>Sets the parameter value from a boolean,
     * optionally as 0/1.
     * @param index The index of this parameter.
     * @param value The value.
     * @exception SQLException Something went wrong.
     */
    public void setBoolean(int index, boolean value) throws SQLException
    {
        params[index] = value ? "1" : "0";

        if (remoteStatement)
            return;

        if (booleanAsZeroOne.value)
            theStatement.setInt(index, value ? 1 : 0);
        else
            theStatement.setBoolean(index, value);
    }

    /** <p>Sets the parameter value from a Boolean.
     * @param index The index of this parameter.
     * @param value The value.
     */
    public void setBooleanObject(int index, Boolean value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.BIT);
        } else
        {
            params[index] = value.booleanValue() ? "1" : "0";
            if (!remoteStatement)
            {
                if (booleanAsZeroOne.value)
                    theStatement.setInt(index, value.booleanValue() ? 1 : 0);
                else
                    theStatement.setBoolean(index, value.booleanValue());
            }
        }
    }

    /** <p>Byte.MIN_VALUE stands for null.
     */
    public void setByte(int index, byte value) throws SQLException
    {
        if (value == Byte.MIN_VALUE)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.TINYINT);
        } else
        {
            params[index] = Byte.toString(value);
            if (!remoteStatement)
                theStatement.setByte(index, value);
        }
    }

    public void setByteObject(int index, Byte value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.TINYINT);
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
                theStatement.setByte(index, value.byteValue());
        }
    }

    /** <p>Short.MIN_VALUE stands for null.
     */
    public void setShort(int index, short value) throws SQLException
    {
        if (value == Short.MIN_VALUE)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.SMALLINT);
        } else
        {
            params[index] = Short.toString(value);
            if (!remoteStatement)
                theStatement.setShort(index, value);
        }
    }

    public void setShortObject(int index, Short value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.SMALLINT);
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
                theStatement.setShort(index, value.shortValue());
        }
    }

    /** <p>See {@link #setInteger}.
     */
    public void setInt(int index, int value) throws SQLException
    {
        setInteger(index, value);
    }

    /** <p>Integer.MIN_VALUE stands for null.
     */
    public void setInteger(int index, int value) throws SQLException
    {
        if (value == Integer.MIN_VALUE)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.INTEGER);
        } else
        {
            params[index] = Integer.toString(value);
            if (!remoteStatement)
                theStatement.setInt(index, value);
        }
    }

    public void setIntegerObject(int index, Integer value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.INTEGER);
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
                theStatement.setInt(index, value.intValue());
        }
    }

    /** <p>Long.MIN_VALUE stands for null.
     * Longs are sent as ints for drivers without long support.
     */
    public void setLong(int index, long value) throws SQLException
    {
        if (value == Long.MIN_VALUE)
        {
            params[index] = "null";
            if (!remoteStatement)
            {
                theStatement.setNull(index,
                    fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value ? Types.INTEGER : Types.BIGINT);
            }
        } else
        {
            params[index] = Long.toString(value);

            if (!remoteStatement)
                if (fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value || fixForDb2Everyplace.value)
                    theStatement.setInt(index, (int)value);
                else
                {
                    theStatement.setLong(index, value);
                }
        }
    }

    /** <p>Longs are sent as ints for drivers without long support.
     */
    public void setLongObject(int index, Long value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
            {
                theStatement.setNull(index,
                    fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value ? Types.INTEGER : Types.BIGINT);
            }
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
                if (fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value || fixForDb2Everyplace.value)
                    theStatement.setInt(index, value.intValue());
                else
                    theStatement.setLong(index, value.longValue());
        }
    }

    /** <p>Float.NEGATIVE_INFINITY stands for null.
     * Floats are sent as doubles for drivers without float support.
     */
    public void setFloat(int index, float value) throws SQLException
    {
        if (value == Float.NEGATIVE_INFINITY)
        {
            params[index] = "null";
            if (!remoteStatement)
            {
                theStatement.setNull(index,
                    fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value ? Types.DOUBLE : Types.FLOAT);
            }
        } else
        {
            params[index] = Float.toString(value);
            if (!remoteStatement)
                if (fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value)
                    theStatement.setDouble(index, (double)value);
                else
                {
                    theStatement.setFloat(index, value);
                }
        }
    }

    /** <p>Floats are sent as doubles for drivers without float support.
     */
    public void setFloatObject(int index, Float value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
            {
                theStatement.setNull(index,
                    fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value ? Types.DOUBLE : Types.FLOAT);
            }
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
                if (fixForAccess1.value || fixForAccess2.value ||
                    fixForAccess3.value)
                    theStatement.setDouble(index, value.doubleValue());
                else
                    theStatement.setFloat(index, value.floatValue());
        }
    }

    /** <p>Double.NEGATIVE_INFINITY stands for null.
     */
    public void setDouble(int index, double value) throws SQLException
    {
        if (value == Double.NEGATIVE_INFINITY)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.DOUBLE);
        } else
        {
            params[index] = Double.toString(value);
            if (!remoteStatement)
                theStatement.setDouble(index, value);
        }
    }

    public void setDoubleObject(int index, Double value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.DOUBLE);
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
                theStatement.setDouble(index, value.doubleValue());
        }
    }

    public void setBigDecimal(int index, BigDecimal value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";

            if (!remoteStatement)
                theStatement.setNull(index, Types.NUMERIC);
        } else
        {
            params[index] = value.toString();

            if (!remoteStatement)
                if (fixForDb2Everyplace.value)
                    theStatement.setInt(index, value.intValue());
                else
                    theStatement.setBigDecimal(index, value);
        }
    }

    public void setScaledNumber(int index, ScaledNumber value)
        throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.NUMERIC);
        } else
        {
            params[index] = value.toString();
            if (!remoteStatement)
            {
                if (fixForDb2Everyplace.value)
                {
                    // DB2 Everyplace does not support BigDecimal
                    theStatement.setInt(index, value.intValue());
                } else
                    theStatement.setBigDecimal(index,
                        new BigDecimal(value.toString()));
            }
        }
    }

    public void setCurrency(int index, ICurrency value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";

            if (!remoteStatement)
                theStatement.setNull(index, Types.NUMERIC);
        } else
        {
            params[index] = value.scaledNumberValue().toString();
            if (!remoteStatement)
            {
                if (fixForDb2Everyplace.value)
                {
                    // DB2 Everyplace does not support BigDecimal
                    theStatement.setInt(index,
                        value.scaledNumberValue().intValue());
                } else
                    theStatement.setBigDecimal(index,
                        new BigDecimal(value.scaledNumberValue().toString()));
            }
        }
    }

    /** <p>Sets the parameter value from a String,
     * optionally transcoding it first.
     * @param index The index of this parameter.
     * @param value The value.
     * @exception SQLException Something went wrong.
     */
    public void setString(int index, String value) throws SQLException
    {
        // Get correct byte values
        if ((convertStrings.value || bridgeConvertStrings ||
            (stringEncoding.value != null)) && (value != null))
            try
            {
                byte[] b = (stringEncoding.value == null) ?
                    value.getBytes() : value.getBytes(stringEncoding.value);
                value = new String(b, 0);
            } catch (UnsupportedEncodingException e)
            {
            }

        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.VARCHAR);
        } else
        {
            params[index] = "'" + value + "'";
            if (!remoteStatement)
                if (fixForSQLServer.value)
                    theStatement.setObject(index, value, Types.VARCHAR);
                else
                    theStatement.setString(index, value);
        }
    }

    /** <p>For SQL Server which requires a TIMESTAMP explicitly specified.
     */
    public void setDate(int index, java.sql.Date value) throws SQLException
    {
        if (fixForSQLServer.value)
        {
            setTimestamp(index, value == null ? null : new Timestamp(
                    value.getTime()));
            return;
        }

        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.DATE);
        } else
        {
            params[index] = new SimpleDateFormat("''yyyyMMddHHmmss''").format(value);
            if (!remoteStatement)
            {
                if (convertDateTimeToString)
                    theStatement.setString(index, DateString.toString(value));
                else
                    theStatement.setDate(index, value);
            }
        }
    }

    /** <p>For SQL Server which requires a TIMESTAMP explicitly specified.
     */
    public void setTime(int index, Time value) throws SQLException
    {
        if (fixForSQLServer.value)
        {
            setTimestamp(index, value == null ? null : new Timestamp(
                    value.getTime()));
            return;
        }

        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.TIME);
        } else
        {
            params[index] = new SimpleDateFormat("''yyyyMMddHHmmss''").format(value);
            if (!remoteStatement)
            {
                if (convertDateTimeToString)
                    theStatement.setString(index, DateString.toString(value));
                else
                    theStatement.setTime(index, value);
            }
        }
    }

    public void setTimestamp(int index, Timestamp value) throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.TIMESTAMP);
        } else
        {
            params[index] = new SimpleDateFormat("''yyyyMMddHHmmss''").format(value);
            if (!remoteStatement)
            {
                if (convertDateTimeToString)
                    theStatement.setString(index, DateString.toString(value));
                else
                    theStatement.setTimestamp(index, value);
            }
        }
    }

    public void setLocalDate(int index, LocalDate value) throws SQLException
    {
        if (fixForSQLServer.value)
        {
            setLocalTimestamp(index, value == null ? null : new LocalTimestamp(
                    value.getYear(), value.getMonth(), value.getDay(), 0, 0, 0));
            return;
        }

        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.DATE);
        } else
        {
            if (convertDateTimeToString)
                params[index] = DateString.toString(value);
            else
                params[index] = new SimpleDateFormat("''yyyyMMddHHmmss''").format(value
                        .getSqlDate());

            if (!remoteStatement)
            {
                if (convertDateTimeToString)
                    theStatement.setString(index, DateString.toString(value));
                else
                    theStatement.setDate(index, value.getSqlDate());
            }
        }
    }

    public void setLocalTime(int index, LocalTime value) throws SQLException
    {
        if (fixForSQLServer.value)
        {
            setLocalTimestamp(index, value == null ? null : new LocalTimestamp(
                    70, 0, 1, value.getHour(), value.getMinute(), value.getSecond()));
            return;
        }

        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.TIME);
        } else
        {
            if (convertDateTimeToString)
                params[index] = DateString.toString(value);
            else
                params[index] = new SimpleDateFormat("''yyyyMMddHHmmss''").format(value
                        .getSqlTime());

            if (!remoteStatement)
            {
                if (convertDateTimeToString)
                    theStatement.setString(index, DateString.toString(value));
                else
                    theStatement.setTime(index, value.getSqlTime());
            }
        }
    }

    public void setLocalTimestamp(int index, LocalTimestamp value)
        throws SQLException
    {
        if (value == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.TIMESTAMP);
        } else
        {
            if (convertDateTimeToString)
                params[index] = DateString.toString(value);
            else
                params[index] = new SimpleDateFormat("''yyyyMMddHHmmss''").format(value
                        .getSqlTimestamp());

            if (!remoteStatement)
            {
                if (convertDateTimeToString)
                    theStatement.setString(index, DateString.toString(value));
                else
                    theStatement.setTimestamp(index, value.getSqlTimestamp());
            }
        }
    }

    /** <p>Sets the blob parameter value from a serialized object.
     * Remote statements get a hex string, a blob directory gets
     * a file name, otherwise the bytes are set directly.
     * @see PreparedStatement#setBinaryStream
     * @param index The index of this blob.
     * @param obj The value.
     */
    public void setBinary(int index, Object obj) throws SQLException
    {
        batchable = false;

        if (obj == null)
        {
            params[index] = "null";
            if (!remoteStatement)
                theStatement.setNull(index, Types.BINARY);
        } else
            try
            {
                ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                ObjectOutputStream objectOut =
                    new ObjectOutputStream(byteOut);

                objectOut.writeObject(obj);
                objectOut.close();

                if (debugBlobs.value)
                {
                    OutputStream debug = new FileOutputStream("debugSetBinary." +
                            debugBlobCount++);
                    debug.write(byteOut.toByteArray());
                    debug.close();
                }

                params[index] = "?";

                if (remoteStatement)
                {
                    StringBuffer buf = new StringBuffer();
                    byte b[] = byteOut.toByteArray();
                    for (int i = 0; i < b.length; ++i)
                    {
                        int j = b[i];
                        buf.append(hex[(j >> 4) & 0xF]).append(hex[j & 0xF]);
                    }

                    blobParam = buf.toString();
                } else
                    if (blobDirectory.value != null)
                    {
                        String s = writeBlobToFile(byteOut.toByteArray());
                        if (useSetBytesForBlobFilename.value)
                            theStatement.setBytes(index, s.getBytes());
                        else
                            theStatement.setString(index, s);
                    } else if (useSetBytes)
                        theStatement.setBytes(index, byteOut.toByteArray());
                    else
                    {
                        byte array[] = byteOut.toByteArray();
                        theStatement.setBinaryStream(index,
                            new ByteArrayInputStream(array), array.length);
                    }
            } catch (IOException e)
            {
                throw new SQLException(e.toString());
            }
    }

    /** <p>For Oracle statements, defines the result column type
     * (binary types are defined as LONGVARBINARY).
     */
    public void setResultType(int index, int type) throws SQLException
    {
        if (oracleMethodsExist && oracleClass.isInstance(theStatement))
        {
            if ((type == Types.BINARY) || (type == Types.VARBINARY))
                type = Types.LONGVARBINARY;
            try
            {
                if (index == 1)
                {
                    // Clear existing definitions
                    clearDefinesMethod.invoke(theStatement);
                }

                defineColumnTypeMethod.invoke(theStatement, new Integer(index),
                    new Integer(type));
            } catch (InvocationTargetException e)
            {
                Throwable t = e.getTargetException();

                throw (t instanceof SQLException) ? (SQLException)t :
                    new SQLException(t.toString());
            } catch (IllegalAccessException e)
            {
                throw new SQLException(e.toString());
            }
        }
    }

    /** <p>For updates that delete all the contents of the DBMS.
     * Blob files require additional underlying file-system support.
     */
    public void deleteAllBlobs() throws SQLException
    {
        if (blobDirectory.value == null)
            return;

        System.err.println("DELETE ALL BLOBS: NOT YET IMPLEMENTED");
        System.out.println("DELETE ALL BLOBS: NOT YET IMPLEMENTED");
    }

    public static int getOpenStatementCount()
    {
        return openStatementCount;
    }

    /** <p>Sets a null, remapping the JDBC type for driver bugs.
     * Codes 9, 10 and 11 are alternative DATE, TIME and TIMESTAMP
     * codes tried when the driver rejects the standard ones.
     */
    private void setNullImpl(int index, int type) throws SQLException
    {
        params[index] = "null";
        if (remoteStatement)
            return;

        if (fixForSQLServer.value && ((type == Types.DATE) ||
                (type == 9) || (type == Types.TIME) ||
                (type == 10)))
            type = Types.TIMESTAMP;

        switch (type)
        {
            case 9:
			case Types.DATE:
                try
                {
                    theStatement.setNull(index,
                        fixForOdbc ? 9 : Types.DATE);
                } catch (SQLException e)
                {
                    theStatement.setNull(index,
                        fixForOdbc ? Types.DATE : 9);
                    fixForOdbc = !fixForOdbc;
                }
                break;

            case 10:
            case Types.TIME:
                try
                {
                    theStatement.setNull(index,
                        fixForOdbc ? 10 : Types.TIME);
                } catch (SQLException e)
                {
                    theStatement.setNull(index,
                        fixForOdbc ? Types.TIME : 10);
                    fixForOdbc = !fixForOdbc;
                }
                break;

            case 11:
            case Types.TIMESTAMP:
                if (fixForOracle1.value || fixForOracle2.value)
                    theStatement.setTimestamp(index, nullTimestamp);
                else
                    try
                    {
                        theStatement.setNull(index,
                            fixForOdbc ? 11 : Types.TIMESTAMP);
                    } catch (SQLException e)
                    {
                        theStatement.setNull(index,
                            fixForOdbc ? Types.TIMESTAMP : 11);
                        fixForOdbc = !fixForOdbc;
                    }
                break;

            case Types.VARCHAR:
                if (fixForOracle1.value || fixForOracle2.value)
                    theStatement.setString(index, "");
                else
                    theStatement.setNull(index, type);
                break;

            default:
                theStatement.setNull(index, type);
                break;
        }
    }

    /** Retry once if Oracle has run out of cursors. */
    private boolean oracleHasRunOutOfCursors(SQLException exception)
    {
        int errorCode = exception.getErrorCode();

        // 1000 maximum open cursors exceeded
        // 604 : error occurred at recursive SQL level ...
        return (errorCode == 1000) || (errorCode == 604);
    }

    /** Invoke JDK1.2 method. */
    private void invokeMethod(Method method) throws SQLException
    {
        sw.modeStart("SQLFix.invokeMethod");

        try
        {
            method.invoke(theStatement);
        } catch (InvocationTargetException e)
        {
            Throwable t = e.getTargetException();

            throw (t instanceof SQLException) ? (SQLException)t : new SQLException(t.toString());
        } catch (IllegalAccessException e)
        {
            throw new SQLException(e.toString());
        } finally
        {
            sw.modeStop("SQLFix.invokeMethod");
        }
    }

    /** Count number of '?'s in statement, plus one. */
    private int countParameters()
    {
        int count = 0;
        int pos = 0;

        do
        {
            pos = sql.indexOf("?", pos);

            if (pos != -1)
                ++count;

            ++pos;
        } while (pos != 0);

        return count + 1;
    }

    /** Retrieve the parameters as a comma-separated list. */
    private String getParameters()
    {
        StringBuffer buff = new StringBuffer();
        int count = params.length;

        for (int i = 1; i < count; ++i)
        {
            buff.append(params[i]);
            if (i < count - 1)
                buff.append(", ");
        }

        return buff.toString();
    }

    /** Writes a blob to a numbered file in
     * {blobDirectory}/{table}/YYYY-MM-DD/{count}.
     * {table} is lower-case.
     * Assumes one connection writing at a time.
     * @return Relative filename followed by ';' and the CRC32 checksum.
     */
    String writeBlobToFile(byte data[]) throws IOException
    {
        // If a new date then find the highest existing counter
        Date date = new Date();
        int day = date.getDate();
        int month = date.getMonth() + 1;
        int year = date.getYear() + 1900;
        if ((day != lastDay) || (month != lastMonth) || (year != lastYear))
        {
            dirName = Sprint.f("%s/%04d-%02d-%02d", tablename.toLowerCase(), year, month, day);
            File dir = new File(fixBlobFileName(dirName));
            dir.mkdirs();

            count = 0;
            String list[] = dir.list();
            if (list != null)
            {
                for (int i = 0; i < list.length; ++i)
                    try
                    {
                        int j = Integer.parseInt(list[i]);
                        if (count < j)
                            count = j;
                    } catch (NumberFormatException e)
                    {
                    }
            }

            // Update last flags
            lastDay = day;
            lastMonth = month;
            lastYear = year;
        }

        // Actual write
        String name = dirName + "/" + (++count);
        while (!new File(fixBlobFileName(name)).createNewFile())
            name = dirName + "/" + (++count);
        FileOutputStream out = new FileOutputStream(fixBlobFileName(name));
        try
        {
            out.write(data);
        } finally
        {
            out.close();
        }

        return name + ";" + checksum(data);
    }

    /** Reads a blob file.
     * Assumes one connection reading at a time.
     * @param name Relative filename followed by ';' and the CRC32 checksum.
     * @return The data, or null if missing or the checksum differs.
     */
    byte[] readBlobFromFile(String name) throws IOException
    {
        int i = name.indexOf(';');
        if (i < 0)
            throw new IOException("Malformed blob file name");

        File file = new File(fixBlobFileName(name.substring(0, i)));
        if (!file.exists())
            return null;

        byte data[] = new byte[(int)file.length()];
        DataInputStream inp = new DataInputStream(new FileInputStream(file));
        try
        {
            inp.readFully(data);
        } finally
        {
            inp.close();
        }

        if (checksum(data) != Long.parseLong(name.substring(i + 1)))
            return null;

        return data;
    }

    /** Delete blob file. */
    void deleteBlobFile(String name)
    {
        int i = name.indexOf(';');
        if (i < 0)
            return;

        new File(fixBlobFileName(name.substring(0, i))).delete();
    }

    /** 32-bit checksum on blob. */
    private long checksum(byte[] b)
    {
        CRC32 crc = new CRC32();
        crc.update(b);
        return crc.getValue();
    }

    /** Prefixes the blob directory and uses the platform separator. */
    private String fixBlobFileName(String s)
    {
        s = blobDirectory.value + '/' + s;

        return s.replace('/', File.separatorChar);
    }

    /** The SQL with its parameters filled in, passwords masked. */
    @Override
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        int pos = 0, paramIndex = 1;
        boolean bPassWordTable = "OPERATOR".equals(tablename) ||
            sql.contains("APPLICATION_USER");

        while (paramIndex < params.length)
        {
            int index = sql.indexOf("?", pos);
            if (index < 0)
                break;

            String pre = sql.substring(pos, index);
            buf.append(pre);
            if (bPassWordTable)
                if (pre.endsWith("PASSWORD=") || pre.endsWith("PASSWORD ="))
                {
                    // Never show passwords in logs
                    buf.append("'******'");
                    ++paramIndex;
                } else
                    buf.append(params[paramIndex++]);
            else
                buf.append(params[paramIndex++]);

            pos = index + 1;
        }

        // remaining longer than pos
        if (pos < sql.length())
            buf.append(sql.substring(pos, sql.length()));

        buf.append(";");

        return buf.toString();
    }

    /** Wraps the JDBC ResultSet returned by a query. */
    public class Result implements ISQLFixResult
    {
        /** The JDBC ResultSet. */
        private ResultSet resultSet;

        /** Counter for the ResultSet. */
        private int count = 0;

        /** The Result can only close the ResultSet once. */
        private boolean closed = false;

        /** The maximum number of rows. */
        private int maxRows;

        public Result(ResultSet resultSet)
        {
            this(resultSet, 0);
        }

        public Result(ResultSet resultSet, int maxRows)
        {
            this.resultSet = resultSet;
            this.maxRows = maxRows;
        }

        public boolean next() throws SQLException
        {
            connection.getConch(SQLFix.this);

            if ((maxRows > 0) && (++count > maxRows))
                return false;

            return resultSet.next();
        }

        /** Releases the connection lock held while reading. */
        public void unlockResultSet()
        {
            connection.freeConch(SQLFix.this);
        }

        public void closeResultSet() throws SQLException
        {
            try
            {
                if (closed == false)
                {
                    resultSet.close();
                    SQLFix.this.closeResultSet();
                    closed = true;
                }
            } finally
            {
                connection.freeConch(SQLFix.this);
            }
        }

        /** Optionally reads booleans stored as 0/1. */
        public boolean getBoolean(int index) throws SQLException
        {
            if (booleanAsZeroOne.value)
            {
                int bool = resultSet.getInt(index);
                return bool == 1;
            } else
                return resultSet.getBoolean(index);
        }

        public Boolean getBooleanObject(int index) throws SQLException
        {
            try
            {
                return new Boolean(resultSet.getBoolean(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public byte getByte(int index) throws SQLException
        {
            try
            {
                return resultSet.getByte(index);
            }
            // Fall back to BigDecimal if the driver cannot convert
            catch (SQLException e)
            {
                return resultSet.getBigDecimal(index).byteValue();
            } finally
            {
                if (resultSet.wasNull())
                    return backwardCompatible.value ? (byte)0 : Byte.MIN_VALUE;
            }
        }

        public Byte getByteObject(int index) throws SQLException
        {
            try
            {
                return new Byte(getByte(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public short getShort(int index) throws SQLException
        {
            try
            {
                return resultSet.getShort(index);
            }
            // Fall back to BigDecimal if the driver cannot convert
            catch (SQLException e)
            {
                return resultSet.getBigDecimal(index).shortValue();
            } finally
            {
                if (resultSet.wasNull())
                    return backwardCompatible.value ? (short)0 : Short.MIN_VALUE;
            }
        }

        public Short getShortObject(int index) throws SQLException
        {
            try
            {
                return new Short(getShort(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        /** <p>See {@link #getInteger}.
         */
        public int getInt(int index) throws SQLException
        {
            return getInteger(index);
        }

        public int getInteger(int index) throws SQLException
        {
            try
            {
                return resultSet.getInt(index);
            }
            // Fall back to BigDecimal if the driver cannot convert
            catch (SQLException e)
            {
                return resultSet.getBigDecimal(index).intValue();
            } finally
            {
                if (resultSet.wasNull())
                    return backwardCompatible.value ? 0 : Integer.MIN_VALUE;
            }
        }

        public Integer getIntegerObject(int index) throws SQLException
        {
            try
            {
                return new Integer(getInt(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public long getLong(int index) throws SQLException
        {
            try
            {
                return resultSet.getLong(index);
            }
            // Fall back to BigDecimal if the driver cannot convert
            catch (SQLException e)
            {
                return resultSet.getBigDecimal(index).longValue();
            } finally
            {
                if (resultSet.wasNull())
                    return backwardCompatible.value ? 0L : Long.MIN_VALUE;
            }
        }

        public Long getLongObject(int index) throws SQLException
        {
            try
            {
                return new Long(getLong(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public float getFloat(int index) throws SQLException
        {
            try
            {
                return resultSet.getFloat(index);
            } finally
            {
                if (resultSet.wasNull())
                    return backwardCompatible.value ? 0f : Float.NEGATIVE_INFINITY;
            }
        }

        public Float getFloatObject(int index) throws SQLException
        {
            try
            {
                return new Float(resultSet.getFloat(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public double getDouble(int index) throws SQLException
        {
            try
            {
                return resultSet.getDouble(index);
            } finally
            {
                if (resultSet.wasNull())
                    return backwardCompatible.value ? 0d : Double.NEGATIVE_INFINITY;
            }
        }

        public Double getDoubleObject(int index) throws SQLException
        {
            try
            {
                return new Double(resultSet.getDouble(index));
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public BigDecimal getBigDecimal(int index) throws SQLException
        {
            try
            {
                return resultSet.getBigDecimal(index);
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public ScaledNumber getScaledNumber(int index) throws SQLException
        {
            try
            {
                BigDecimal d = resultSet.getBigDecimal(index);
                return (d == null) ? null : new ScaledNumber(d.toString());
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public String getString(int index) throws SQLException
        {
            String text = resultSet.getString(index);
            if (resultSet.wasNull())
                return null;

            // Get correct byte values
            if ((convertStrings.value || bridgeConvertStrings ||
                (stringEncoding.value != null)) && (text != null))
                try
                {
                    byte[] b = new byte[text.length()];
                    text.getBytes(0, b.length, b, 0);
                    text = (stringEncoding.value == null) ? new String(b) :
                        new String(b, stringEncoding.value);
                } catch (UnsupportedEncodingException e)
                {
                }

            return text;
        }

        public java.sql.Date getDate(int index) throws SQLException
        {
            try
            {
                return convertDateTimeToString
                ? DateString.parseDate(resultSet.getString(index))
                : resultSet.getDate(index);
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public Time getTime(int index) throws SQLException
        {
            try
            {
                return convertDateTimeToString
                ? DateString.parseTime(resultSet.getString(index))
                : resultSet.getTime(index);
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public Timestamp getTimestamp(int index) throws SQLException
        {
            try
            {
                return convertDateTimeToString
                ? DateString.parseTimestamp(resultSet.getString(index))
                : resultSet.getTimestamp(index);
            } finally
            {
                if (resultSet.wasNull())
                    return null;
            }
        }

        public LocalDate getLocalDate(int index) throws SQLException
        {
            java.sql.Date d = convertDateTimeToString
                ? DateString.parseDate(resultSet.getString(index))
                : resultSet.getDate(index);

            if (resultSet.wasNull())
                return null;
            else
                return (d == null) ? null : new LocalDate(d);
        }

        public LocalTime getLocalTime(int index) throws SQLException
        {
            Time d = convertDateTimeToString
                ? DateString.parseTime(resultSet.getString(index))
                : resultSet.getTime(index);

            if (resultSet.wasNull())
                return null;
            else
                return (d == null) ? null : new LocalTime(d);
        }

        public LocalTimestamp getLocalTimestamp(int index) throws SQLException
        {
            Timestamp d = convertDateTimeToString
                ? DateString.parseTimestamp(resultSet.getString(index))
                : resultSet.getTimestamp(index);

            if (resultSet.wasNull())
                return null;
            else
                return (d == null) ? null : new LocalTimestamp(d);
        }

        /** <p>Reads a serialized object from a blob file, the bytes
         * or the binary stream of the column.
         * The <i>StreamFixer</i> class is for buggy JDBC drivers.
         *
         * @return Binary object set, else null.
         * @exception SQLException Error reading field.
         */
        public Object getBinary(int index) throws SQLException
        {
            try
            {
                // Extract bytes from file
                if (blobDirectory.value != null)
                {
                    String s;
                    if (useGetStringForBlobFilename.value)
                        s = resultSet.getString(index);
                    else
                    {
                        byte b[] = resultSet.getBytes(index);
                        s = (b == null) ? null : new String(b);
                    }

                    if (!resultSet.wasNull() && (s != null))
                    {
                        byte data[] = readBlobFromFile(s);

                        if (data == null)
                            return null;

                        ObjectInputStream in =
                            new ObjectInputStream(
                                new ByteArrayInputStream(data));

                        return in.readObject();
                    }
                    return null;
                }
                else
                    if (useGetBytes)
                    {
                        byte array[] = resultSet.getBytes(index);
                        if (!resultSet.wasNull() && (array != null) &&
                            (array.length != 0))
                        {
                            if (debugBlobs.value)
                            {
                                OutputStream debug =
                                    new FileOutputStream("debugGetBinary." +
                                        debugBlobCount++);
                                debug.write(array);
                                debug.close();
                            }

                            ObjectInputStream in =
                                new ObjectInputStream(
                                    new ByteArrayInputStream(array));

                            return in.readObject();
                        }
                        return null;
                    } else
                    {
                        InputStream inp = resultSet.getBinaryStream(index);
                        if (!resultSet.wasNull() && (inp != null))
                        {
                            int first = inp.read();
                            if (first == -1)
                                return null;

                            OutputStream debug = debugBlobs.value ?
                                new BufferedOutputStream(new FileOutputStream(
                                        "debugGetBinary." + debugBlobCount++)) : null;

                            ObjectInputStream in =
                                new ObjectInputStream(new StreamFixer(inp,
                                        first, debug));

                            Object obj = in.readObject();

                            if (debug != null)
                                debug.close();

                            return obj;
                        }
                        return null;
                    }
            }
            catch (NegativeArraySizeException e)
            {
                // Nulls may end up here
                if (resultSet.wasNull())
                    return null;

                throw new SQLException(e.toString());
            } catch (IOException e)
            {
                throw new SQLException(e.toString());
            } catch (ClassNotFoundException e)
            {
                throw new SQLException(e.toString());
            }
        }

        /** Gets the column value as an object.
         * @param index The column index.
         * @return The object or null.
         * @exception SQLException Unknown getObject() problem.
         */
        public Object getObject(int index) throws SQLException
        {
            Object obj = resultSet.getObject(index);
            if (resultSet.wasNull())
                return null;

            return obj;
        }

        /** <p>Deletes the blob file referenced by the column
         * of the current row.
         */
        public void deleteBlob(int index) throws SQLException
        {
            if (blobDirectory.value == null)
                return;

            String s;
            if (useGetStringForBlobFilename.value)
                s = resultSet.getString(index);
            else
            {
                byte b[] = resultSet.getBytes(index);
                s = (b == null) ? null : new String(b);
            }

            if (!resultSet.wasNull() && (s != null))
                deleteBlobFile(s);
        }
    }

    /** Replays a byte already read from the stream, masks every
     * byte to 0-255 and optionally copies the bytes to a debug stream.
     */
    public static class StreamFixer extends FilterInputStream
    {
        private int first;
        private OutputStream debug;

        public StreamFixer(InputStream in, int first, OutputStream debug)
        {
            super(in);

            this.first = first;
            this.debug = debug;
        }

        /** Returns the replayed first byte, then the stream's bytes,
         * each masked to 0-255.
         */
        @Override
        public int read() throws IOException
        {
            int i;
            if (first != -1)
            {
                i = first;
                first = -1;
            } else
                i = in.read();

            i &= 0xFF;// Don't depend on driver
            if (debug != null)
                debug.write(i);

            return i;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            for (int i = 0; i < len; ++i)
                b[off + i] = (byte)read();
            return len;
        }
    }
}

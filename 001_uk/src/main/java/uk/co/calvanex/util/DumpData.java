/*
 * Reads every table from a JDBC source database and prints to standard output an SQL script that
 * recreates those tables and their rows in another SQL dialect. The constructor parses
 * command-line options into the static source and target descriptors and flags, then connects with
 * the source's driver, protocol, dbname, user and password. For each table it reads the column
 * metadata, prints a drop and create statement with an optional primary key, then selects all rows
 * and prints one insert per row. The IDatabaseMeta implementations supply each dialect's quoting,
 * type names and literal formats. The source descriptor supplies only connection settings and a
 * schema, and the target only formats output. Connection options write into the source descriptor,
 * so -source must come before them.
 */
package uk.co.calvanex.util;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Vector;

/**
 * Instances exist only so the constructor can run the dump; the descriptor classes below are
 * inner, non-static classes, so they can only be created through a DumpData instance, as the
 * constructor does.
 */
public class DumpData
{
// Metadata column numbers
    private static final int COLUMN_SIZE = 7;
    /**
     * Index of the fractional digit count in the same getColumns row, read only for DECIMAL to
     * build a precision and scale pair.
     */
    private static final int DECIMAL_DIGITS = 9;
    
    /**
     * Descriptor for the database being read; the constructor uses its driver, protocol, dbname,
     * user, password and schema to connect and to scope metadata lookups. It is null until a
     * -source option is parsed.
     */
    private static IDatabaseMeta source = null;
    /**
     * Descriptor that formats all printed SQL: quoting, type names and literal values. It is null
     * until -target is parsed, and both descriptors must be set before anything is dumped.
     */
    private static IDatabaseMeta target = null;
    /**
     * When set, each create statement ends with a primary key clause; every target type except
     * simple turns it on.
     */
    private static boolean includeConstraint = false;
    /**
     * Adds not null to key columns in create statements; only the mysql target sets it.
     */
    private static boolean keysNotNull = false;
    /**
     * Prints a bare primary key clause instead of a named constraint; only the mysql target sets
     * it.
     */
    private static boolean omitConstraintName = false;
    /**
     * Set by -notxn; tables whose names start with txn or TXN are skipped entirely.
     */
    private static boolean skipTxnTables = false;
    /**
     * Set by -japanese; static so that the static cookStringData can read it.
     */
    private static boolean japanese = false;

    /**
     * Contract for one dialect: connection settings, which the dump reads only from the source,
     * plus formatting hooks, which it calls only on the target. The type hooks receive a
     * java.sql.Types code, or one of the older codes 9 to 11, and a result set positioned on the
     * current row.
     */
    public interface IDatabaseMeta
    {
        public void setDriver(String driver);
        public String getDriver();

        public void setProtocol(String protocol);
        public String getProtocol();

        public void setDbname(String dbname);
        public String getDbname();

        public void setUser(String user);
        public String getUser();

        public void setPassword(String password);
        public String getPassword();

        public void setSchema(String schema);
        public String getSchema();

        public void setUseSchema(boolean useSchema);
        public boolean getUseSchema();

        /**
         * The dump calls initialize once on the target with System.out, before the first table is
         * printed; it never calls finalize.
         */
        public void initialize(OutputStream out);
        public void finalize(OutputStream out);

        /**
         * Returns an identifier as the target writes it; used for table, column and key names in
         * printed statements and also in the select sent to the source.
         */
        public String quoted(String name);
        /**
         * Maps a type code to the target's column type text; column is the current getColumns row,
         * so sized types can read COLUMN_SIZE and DECIMAL_DIGITS from it.
         */
        public String getColumnType(short type, ResultSet column) throws SQLException;
        /**
         * Renders the 1-based column of the current data row as an SQL literal; a Java null return
         * makes the constructor leave that column out of the insert.
         */
        public String getColumnValue(short type, ResultSet data, int column) throws SQLException;
    }

    /**
     * Base that stores the connection settings and gives empty initialize and finalize plus
     * double-quote quoting; subclasses only have to supply getColumnType and getColumnValue.
     */
    public abstract class DatabaseMeta implements IDatabaseMeta
    {
        private String driver = null;
        private String protocol = null;
        private String dbname = null;
        private String user = null;
        private String password = null;

        private boolean useSchema = false;
        /**
         * Package-private rather than private so OracleMeta.getSchema can test it directly. This
         * base getSchema returns it whether or not useSchema is set.
         */
        String schema = null;

        public void setDriver(String driver)
        {
            this.driver = driver;
        }

        public String getDriver()
        {
            return driver;
        }

        public void setProtocol(String protocol)
        {
            this.protocol = protocol;
        }

        public String getProtocol()
        {
            return protocol;
        }

        public void setDbname(String dbname)
        {
            this.dbname = dbname;
        }

        public String getDbname()
        {
            return dbname;
        }

        public void setUser(String user)
        {
            this.user = user;
        }

        public String getUser()
        {
            return user;
        }

        public void setPassword(String password)
        {
            this.password = password;
        }

        public String getPassword()
        {
            return password;
        }

        public void setSchema(String schema)
        {
            this.schema = schema;
        }

        public String getSchema()
        {
            return schema;
        }

        public void setUseSchema(boolean useSchema)
        {
            this.useSchema = useSchema;
        }

        public boolean getUseSchema()
        {
            return useSchema;
        }

        /**
         * Nothing is emitted before the first table by default; OracleMeta overrides this.
         */
        public void initialize(OutputStream out)
        {
        }

        public void finalize(OutputStream out)
        {
        }

        /**
         * Embedded quotes are not escaped; a name Order becomes "Order".
         */
        public String quoted(String name)
        {
            return "\"" + name + "\"";
        }
    }

    public class AccessMeta extends DatabaseMeta implements IDatabaseMeta
    {
        /**
         * Defaults for an ODBC data source; when this class is the source, -driver, -protocol and
         * -dbname override them. getSchema returns null here unless -schema sets one.
         */
        AccessMeta()
        {
            setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
            setProtocol("odbc");
            setDbname("BS22");
            setUseSchema(false);
        }

        /**
         * A VARCHAR with COLUMN_SIZE 40 gives varchar(40), and a DECIMAL with size 10 and 2 digits
         * gives number(10,2). NUMERIC ignores the metadata and is always number(20,6); any code
         * not listed falls to float.
         */
        public String getColumnType(short type, ResultSet column) throws SQLException
        {
            switch( type )
            {
                case Types.BIGINT: return "long";
                case Types.BINARY: return "binary(" + column.getInt(COLUMN_SIZE) + ")";
                case Types.BIT: return "bit";
                case Types.CHAR: return "char";
                // 9, 10 and 11 are the older ODBC date, time and timestamp codes
                case 9:
                case Types.DATE: return "datetime";
                case Types.DECIMAL: return "number(" + column.getInt(COLUMN_SIZE) + "," + column.getInt(DECIMAL_DIGITS) + ")";
                case Types.DOUBLE: return "double";
                case Types.FLOAT: return "float";
                case Types.INTEGER: return "long";
                case Types.LONGVARBINARY: return "longraw";
                case Types.LONGVARCHAR: return "memo";
                case Types.NUMERIC: return "number(20,6)";
                case Types.REAL: return "single";
                case Types.SMALLINT: return "short";
                case 10:
                case Types.TIME: return "datetime";
                case 11:
                case Types.TIMESTAMP: return "datetime";
                case Types.TINYINT: return "byte";
                case Types.VARBINARY: return "oleobject";
                case Types.VARCHAR: return "varchar(" + column.getInt(COLUMN_SIZE) + ")";
                default: return "float";
            }
        }

        /**
         * Text types become quoted literals with each quote turned into ~ and each & into +, so
         * it's a&b prints as 'it~s a+b'; a null text value prints the keyword null.
         */
        public String getColumnValue(short type, ResultSet data, int column) throws SQLException
        {
            switch( type )
            {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                {
                    String value = cookStringData(data.getString(column));
                    if( value == null ) return "null";
                    return "'" + value.replace('\'', '~').replace('&', '+') + "'";
                }

                case 9:
                case 10:
                case 11:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                {
                    Timestamp date = data.getTimestamp(column);
                    // A null date is replaced by the epoch instant rather than printed as null.
                    if( date == null ) date = new Timestamp(0);
                    // # is not a pattern letter, so it is copied as-is and the value comes out as
                    // #MM/dd/yyyy HH:mm:ss#.
                    return new SimpleDateFormat("#MM/dd/yyyy HH:mm:ss#").format(date);
                }

                // Long binary data is not copied; the column is written as the null keyword.
                case Types.LONGVARBINARY: return "null";

                // Other types, numbers included, are printed unquoted as getString returns them;
                // if that is null this returns Java null and the column is left out of the insert.
                default: return cookStringData(data.getString(column));
            }
        }
    }

    public class OracleMeta extends DatabaseMeta implements IDatabaseMeta
    {
        /**
         * useSchema is on so getSchema can fall back to the user name when no -schema is given.
         */
        OracleMeta()
        {
            setDriver("oracle.jdbc.driver.OracleDriver");
            setProtocol("oracle:oci7");
            setDbname("@");
            setUser("bean");
            setPassword("YOUR_PASSWORD");
            setUseSchema(true);
        }

        /**
         * Sets the session date format to the same yyyymmddhh24miss pattern that getColumnValue
         * passes to to_date; it writes to System.out directly.
         */
        public void initialize(OutputStream out)
        {
            System.out.println("alter session set nls_date_format = 'yyyymmddhh24miss';");
            System.out.println();
        }

        /**
         * With no schema set and useSchema on, the user name becomes the schema pattern for
         * getTables, getColumns and the key lookups.
         */
        public String getSchema()
        {
            if( schema == null && getUseSchema() ) return getUser();
            else return schema;
        }

        /**
         * Integer codes become number with zero scale sized by digit count, e.g. SMALLINT gives
         * number(5,0) and INTEGER gives number(10,0); every date and time code maps to date.
         */
        public String getColumnType(short type, ResultSet column) throws SQLException
        {
            switch( type )
            {
                case Types.BIGINT: return "number(20,0)";
                case Types.BINARY: return "raw";
                case Types.BIT: return "number(1,0)";
                case Types.CHAR: return "char";
                case 9:
                case Types.DATE: return "date";
                case Types.DECIMAL: return "number(" + column.getInt(COLUMN_SIZE) + "," + column.getInt(DECIMAL_DIGITS) + ")";
                case Types.DOUBLE: return "float";
                case Types.FLOAT: return "float";
                case Types.INTEGER: return "number(10,0)";
                case Types.LONGVARBINARY: return "long raw";
                case Types.LONGVARCHAR: return "long";
                case Types.NUMERIC: return "number(20,6)";
                case Types.REAL: return "float";
                case Types.SMALLINT: return "number(5,0)";
                case 10:
                case Types.TIME: return "date";
                case 11:
                case Types.TIMESTAMP: return "date";
                case Types.TINYINT: return "number(3,0)";
                case Types.VARBINARY: return "raw";
                case Types.VARCHAR: return "varchar(" + column.getInt(COLUMN_SIZE) + ")";
                default: return "float";
            }
        }

        public String getColumnValue(short type, ResultSet data, int column) throws SQLException
        {
            switch( type )
            {
                case 9:
                case 10:
                case 11:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                {
                    // As in AccessMeta, a null date is written as the epoch instant instead of
                    // null.
                    Timestamp date = data.getTimestamp(column);
                    if( date == null ) date = new Timestamp(0);
                    // The doubled quotes in the pattern produce literal single quotes, so the
                    // output is to_date('yyyyMMddHHmmss digits','yyyymmddhh24miss').
                    return "to_date(" + new SimpleDateFormat("''yyyyMMddHHmmss''").format(date) + "," + "'yyyymmddhh24miss'" + ")";
                }

                case Types.LONGVARBINARY: return "null";

                // Everything else, numbers included, is quoted as text with the same ~ and +
                // substitutions.
                default:
                {
                    String value = cookStringData(data.getString(column));
                    if( value == null ) return "null";
                    return "'" + value.replace('\'', '~').replace('&', '+') + "'";
                }
            }
        }
    }

    public class OracleLiteMeta extends OracleMeta implements IDatabaseMeta
    {
        /**
         * The OracleMeta constructor runs first and these calls overwrite its settings. With a
         * fixed schema and useSchema off, the inherited getSchema returns that schema rather than
         * the user name.
         */
        OracleLiteMeta()
        {
            setDriver("oracle.jdbc.driver.OracleDriver");
            setProtocol("oracle:oci7");
            setDbname("@");
            setUser("bean");
            setPassword("YOUR_PASSWORD");
            setSchema("bean");
            setUseSchema(false);
        }
    }

    /**
     * Declares every column as varchar of its metadata size and writes names bare.
     */
    public class SimpleTextMeta extends DatabaseMeta implements IDatabaseMeta
    {
        public String quoted(String name)
        {
            return name;
        }

        public String getColumnType(short type, ResultSet column) throws SQLException
        {
            return "varchar(" + column.getInt(COLUMN_SIZE) + ")";
        }

        /**
         * Unlike the other targets, a null text or long binary value becomes an empty string
         * rather than the null keyword, so the column stays in the insert with nothing between its
         * commas.
         */
        public String getColumnValue(short type, ResultSet data, int column) throws SQLException
        {
            switch( type )
            {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                {
                    String value = cookStringData(data.getString(column));
                    if( value == null ) return "";
                    return "'" + value.replace('\'', '~').replace('&', '+') + "'";
                }

                case 9:
                case 10:
                case 11:
                case Types.DATE:
                case Types.TIME:
                case Types.TIMESTAMP:
                {
                    Timestamp date = data.getTimestamp(column);
                    if( date == null ) date = new Timestamp(0);
                    // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.fffffffff, which is then
                    // single-quoted.
                    return "'" + date.toString() + "'";
                }

                case Types.LONGVARBINARY: return "";

                // Other types are quoted too; a null from getString is concatenated as the text
                // null, giving 'null'.
                default: return "'" + cookStringData(data.getString(column)) + "'";
            }
        }
    }

    public class MySQLMeta extends DatabaseMeta implements IDatabaseMeta
    {
        /**
         * For this target the constructor also turns on not null for key columns and an unnamed
         * primary key clause.
         */
        MySQLMeta()
        {
            setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
            setProtocol("odbc");
            setDbname("mysqltest");
            setUser("root");
            setPassword("");
        }

        public String quoted(String name)
        {
            return name;
        }

        public String getColumnType(short type, ResultSet column) throws SQLException
        {
            switch( type )
            {
                case Types.BIGINT: return "bigint";
                case Types.BINARY: return "blob";
                case Types.BIT: return "tinyint";
                case Types.CHAR: return "char";
                case 9:
                case Types.DATE: return "date";
                case Types.DECIMAL: return "numeric(" + column.getInt(COLUMN_SIZE) + "," + column.getInt(DECIMAL_DIGITS) + ")";
                case Types.DOUBLE: return "double";
                case Types.FLOAT: return "float";
                case Types.INTEGER: return "integer";
                case Types.LONGVARBINARY: return "blob";
                case Types.LONGVARCHAR: return "text";
                case Types.NUMERIC: return "numeric(20,6)";
                case Types.REAL: return "real";
                case Types.SMALLINT: return "smallint";
                case 10:
                case Types.TIME: return "time";
                case 11:
                case Types.TIMESTAMP: return "datetime";
                case Types.TINYINT: return "tinyint";
                case Types.VARBINARY: return "blob";
                case Types.VARCHAR: return "varchar(" + column.getInt(COLUMN_SIZE) + ")";
                default: return "float";
            }
        }

        /**
         * Same text rule as the other targets. Each date part keeps its own precision, and a null
         * becomes the null keyword rather than the epoch.
         */
        public String getColumnValue(short type, ResultSet data, int column) throws SQLException
        {
            switch( type )
            {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                {
                    String value = cookStringData(data.getString(column));
                    if( value == null ) return "null";
                    return "'" + value.replace('\'', '~').replace('&', '+') + "'";
                }

                case 9:
                case Types.DATE:
                {
                    Date date = data.getDate(column);
                    // The doubled quotes make literal quotes, giving 'yyyy-MM-dd'; TIME and
                    // TIMESTAMP below follow the same scheme.
                    return date == null ? "null" : (new SimpleDateFormat("''yyyy-MM-dd''").format(date));
                }

                case 10:
                case Types.TIME:
                {
                    Time time = data.getTime(column);
                    return time == null ? "null" : (new SimpleDateFormat("''HH:mm:ss''").format(time));
                }

                case 11:
                case Types.TIMESTAMP:
                {
                    Timestamp timestamp = data.getTimestamp(column);
                    return timestamp == null ? "null" : (new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''").format(timestamp));
                }

                case Types.LONGVARBINARY: return "null";

                // Numbers and other types are printed unquoted; a null from getString returns Java
                // null, so the column is dropped from the insert.
                default: return cookStringData(data.getString(column));
            }
        }
    }

    public class CloudscapeMeta extends DatabaseMeta implements IDatabaseMeta
    {
        CloudscapeMeta()
        {
            setDriver("COM.cloudscape.core.JDBCDriver");
            setProtocol("cloudscape");
            // The ;create=true attribute travels as part of the dbname, so it ends up at the end
            // of the jdbc URL.
            setDbname("CloudscapeDB;create=true");
        }

        /**
         * Binary codes map to a SERIALIZE type, LONGVARCHAR to a fixed varchar(1024), and both
         * FLOAT and DOUBLE to double precision.
         */
        public String getColumnType(short type, ResultSet column) throws SQLException
        {
            switch( type )
            {
                case Types.BIGINT: return "longint";
                case Types.BINARY: return "SERIALIZE(java.io.Serializable)";
                case Types.BIT: return "boolean";
                case Types.CHAR: return "char";
                case 9:
                case Types.DATE: return "date";
                case Types.DECIMAL: return "numeric(" + column.getInt(COLUMN_SIZE) + "," + column.getInt(DECIMAL_DIGITS) + ")";
                case Types.DOUBLE: return "double precision";
                case Types.FLOAT: return "double precision";
                case Types.INTEGER: return "integer";
                case Types.LONGVARBINARY: return "SERIALIZE(java.io.Serializable)";
                case Types.LONGVARCHAR: return "varchar(1024)";
                case Types.NUMERIC: return "numeric(20,6)";
                case Types.REAL: return "real";
                case Types.SMALLINT: return "smallint";
                case 10:
                case Types.TIME: return "time";
                case 11:
                case Types.TIMESTAMP: return "timestamp";
                case Types.TINYINT: return "tinyint";
                case Types.VARBINARY: return "SERIALIZE(java.io.Serializable)";
                case Types.VARCHAR: return "varchar(" + column.getInt(COLUMN_SIZE) + ")";
                default: return "float";
            }
        }

        /**
         * Same literal rules as MySQLMeta: text quoted with ~ and + substitutions, date parts in
         * their own patterns, nulls as the null keyword, and other values unquoted, dropping out
         * of the insert when null.
         */
        public String getColumnValue(short type, ResultSet data, int column) throws SQLException
        {
            switch( type )
            {
                case Types.CHAR:
                case Types.VARCHAR:
                case Types.LONGVARCHAR:
                {
                    String value = cookStringData(data.getString(column));
                    if( value == null ) return "null";
                    return "'" + value.replace('\'', '~').replace('&', '+') + "'";
                }

                case 9:
                case Types.DATE:
                {
                    Date date = data.getDate(column);
                    return date == null ? "null" : (new SimpleDateFormat("''yyyy-MM-dd''").format(date));
                }

                case 10:
                case Types.TIME:
                {
                    Time time = data.getTime(column);
                    return time == null ? "null" : (new SimpleDateFormat("''HH:mm:ss''").format(time));
                }

                case 11:
                case Types.TIMESTAMP:
                {
                    Timestamp timestamp = data.getTimestamp(column);
                    return timestamp == null ? "null" : (new SimpleDateFormat("''yyyy-MM-dd HH:mm:ss''").format(timestamp));
                }

                case Types.LONGVARBINARY: return "null";

                default: return cookStringData(data.getString(column));
            }
        }
    }

    public class PostgresMeta extends DatabaseMeta implements IDatabaseMeta
    {
        PostgresMeta()
        {
            setDriver("postgres.Driver");
            setProtocol("postgres");
            setDbname("beanstore");
        }

        /**
         * Quotes a name only when it contains a lowercase letter, so ORDERS stays bare and Orders
         * becomes "Orders"; the loop stops at the first lowercase letter it finds.
         */
        public String quoted(String name)
        {
            boolean omit = true;
            for( int i = 0; i < name.length() && omit; i++ )
            {
                if( Character.isLowerCase(name.charAt(i)) ) omit = false;
            }

            if( omit ) return name;
            else return "\"" + name + "\"";
        }

        /**
         * DECIMAL and NUMERIC lose their scale and become float8, binary types become oid, and
         * TIMESTAMP and code 11 map to date.
         */
        public String getColumnType(short type, ResultSet column) throws SQLException
        {
            switch( type )
            {
                case Types.BIGINT: return "int8";
                case Types.BINARY: return "oid";
                case Types.BIT: return "bool";
                case Types.CHAR: return "char";
                case 9:
                case Types.DATE: return "date";
                case Types.DECIMAL: return "float8";
                case Types.DOUBLE: return "float8";
                case Types.FLOAT: return "float8";
                case Types.INTEGER: return "int4";
                case Types.LONGVARBINARY: return "oid";
                case Types.LONGVARCHAR: return "text";
                case Types.NUMERIC: return "float8";
                case Types.REAL: return "float4";
                case Types.SMALLINT: return "int2";
                case 10:
                case Types.TIME: return "time";
                case 11:
                case Types.TIMESTAMP: return "date";
                case Types.TINYINT: return "int2";
                case Types.VARBINARY: return "oid";
                case Types.VARCHAR: return "varchar(" + column.getInt(COLUMN_SIZE) + ")";
                default: return "float";
            }
        }

        /**
         * The literal is built into retcode and returned once at the end, so a single wasNull
         * check can decide the result.
         */
        public String getColumnValue(short type, ResultSet data, int column) throws SQLException
        {
            String retcode = null;

            switch( type )
            {
                case 9:
                case Types.DATE:
                {
                    Date date = data.getDate(column);
                    // Date, Time and Timestamp toString give their JDBC escape forms, e.g.
                    // yyyy-mm-dd for a Date, and these are single-quoted.
                    if( date != null ) retcode = "'" + date.toString() + "'";
                    break;
                }

                case 10:
                case Types.TIME:
                {
                    Time time = data.getTime(column);
                    if( time != null ) retcode = "'" + time.toString() + "'";
                    break;
                }

                case 11:
                case Types.TIMESTAMP:
                {
                    Timestamp timestamp = data.getTimestamp(column);
                    if( timestamp != null ) retcode = "'" + timestamp.toString() + "'";
                    break;
                }

                // Long binary leaves retcode null, so the column is left out of the insert.
                case Types.LONGVARBINARY: break;

                default:
                {
                    String value = cookStringData(data.getString(column));
                    if( value != null ) retcode = "'" + value.replace('\'', '~').replace('&', '+') + "'";
                    break;
                }
            }

            // wasNull reports on the last value read from data; every case except long binary has
            // just read this column, so a SQL null gives Java null and the column is left out of
            // the insert.
            return data.wasNull() ? null : retcode;
        }
    }

    /**
     * The constructor does the whole dump; the instance is not kept.
     */
    public static void main(String args[])
    {
        new DumpData(args);
    }

    /**
     * Parses args, connects to the source and prints the script table by table. Option errors and
     * a missing source or target print a message and return early; a failing data query skips to
     * the next table; any other exception is printed and ends the run.
     */
    DumpData(String args[])
    {
        // Both start on; -schemaonly and -dataonly each turn one off, and the last of them given
        // wins.
        boolean dumpSchema = true;
        boolean dumpData = true;
        boolean purgeData = false;
        // True while the tokens after -table are being collected; the next option ends the list.
        boolean inTables = false;
        // Null means every table is dumped; each -table replaces it with a new empty list,
        // discarding names from an earlier -table.
        Vector tables = null;

        try
        {
            // Declared outside the loop because it is reused as the index in the per-table loops
            // below.
            int i = 0;
            for( i = 0; i < args.length; i++ )
            {
                if( args[i].startsWith("-") )
                {
                    // Clearing inTables makes the value that follows an option, such as the word
                    // after -source, fall through the else-if below instead of being taken as a
                    // table name; only -table turns collection back on.
                    inTables = false;

                    if( args[i].equals("-source") )
                    {
                        // Only access and oracle can be read from; the other types are accepted
                        // only as targets.
                        if( args[i+1].equals("access") )
                        {
                            source = new AccessMeta();
                        }
                        else if( args[i+1].equals("oracle") )
                        {
                            source = new OracleMeta();
                        }
                        else
                        {
                            System.err.println("Unsupported source database type " + args[i+1]);
                            return;
                        }
                    }
                    else if( args[i].equals("-target") )
                    {
                        // The target also fixes the output flags: every type but simple adds a
                        // primary key clause, and mysql also omits the constraint name and marks
                        // key columns not null.
                        if( args[i+1].equals("access") )
                        {
                            target = new AccessMeta();
                            includeConstraint = true;
                        }
                        else if( args[i+1].equals("oracle") )
                        {
                            target = new OracleMeta();
                            includeConstraint = true;
                        }
                        else if( args[i+1].equals("oraclelite") )
                        {
                            target = new OracleLiteMeta();
                            includeConstraint = true;
                        }
                        else if( args[i+1].equals("simple") )
                        {
                            target = new SimpleTextMeta();
                        }
                        else if( args[i+1].equals("mysql") )
                        {
                            target = new MySQLMeta();
                            includeConstraint = true;
                            omitConstraintName = true;
                            keysNotNull = true;
                        }
                        else if( args[i+1].equals("cloudscape") )
                        {
                            target = new CloudscapeMeta();
                            includeConstraint = true;
                        }
                        else if( args[i+1].equals("postgres") )
                        {
                            target = new PostgresMeta();
                            includeConstraint = true;
                        }
                        else
                        {
                            System.err.println("Unsupported target database type " + args[i+1]);
                            return;
                        }
                    }
                    else if( args[i].equals("-user") )
                    {
                        // These options write to the source descriptor, overriding the defaults
                        // set by its constructor, so -source must appear earlier on the command
                        // line.
                        source.setUser(args[i+1]);
                    }
                    else if( args[i].equals("-password") )
                    {
                        source.setPassword(args[i+1]);
                    }
                    else if( args[i].equals("-driver") )
                    {
                        source.setDriver(args[i+1]);
                    }
                    else if( args[i].equals("-protocol") )
                    {
                        source.setProtocol(args[i+1]);
                    }
                    else if( args[i].equals("-dbname") )
                    {
                        source.setDbname(args[i+1]);
                    }
                    else if( args[i].equals("-schema") )
                    {
                        // A schema set here scopes getTables, getColumns and the key lookups to
                        // that schema.
                        source.setSchema(args[i+1]);
                        source.setUseSchema(true);
                    }
                    else if( args[i].equals("-schemaonly") )
                    {
                        dumpSchema = true;
                        dumpData = false;
                    }
                    else if( args[i].equals("-dataonly") )
                    {
                        dumpSchema = false;
                        dumpData = true;
                    }
                    else if( args[i].equals("-purge") )
                    {
                        purgeData = true;
                    }
                    else if( args[i].equals("-table") )
                    {
                        inTables = true;
                        tables = new Vector();
                    }
                    else if( args[i].equals("-notxn") )
                    {
                        skipTxnTables = true;
                    }
                    else if( args[i].equals("-japanese") )
                    {
                        japanese = true;
                    }
                    else
                    {
                        System.err.println("Unknown option " + args[i]);
                        return;
                    }
                }
                else if( inTables )
                {
                    // Collected names are matched against TABLE_NAME with Vector.contains, so
                    // matching is exact and case-sensitive.
                    tables.addElement(args[i]);
                }
            }
            
            // Both types are required; any other combination of options is accepted as given.
            if( source == null || target == null )
            {
                System.err.println("Syntax: java util.DumpData -source dbtype -target dbtype [options]");
                System.err.println("  dbtype is: 'access' or 'oracle' or 'oraclelite' or 'simple' or 'mysql' or 'cloudscape' or 'postgres'");
                System.err.println("  options are:");
                System.err.println("    -user user");
                System.err.println("    -password password");
                System.err.println("    -driver classname");
                System.err.println("    -protocol sub-protocol-name");
                System.err.println("    -dbname sub-name");
                System.err.println("    -schema schema");
                System.err.println("    -schemaonly|-dataonly");
                System.err.println("    -purge");
                System.err.println("    -notxn");
                System.err.println("    -japanese");
                System.err.println("    -table [tableName tableName ...]");
                return;
            }

            // Loads the driver class so it can register with DriverManager before the connection
            // is requested.
            Class.forName(source.getDriver());
            // The URL is jdbc:, the protocol, a colon and the dbname.
            Connection connection = DriverManager.getConnection("jdbc:" + source.getProtocol() + ":" + source.getDbname(), source.getUser(), source.getPassword());
            // Auto-commit is off and the connection is rolled back at the end, so the run finishes
            // without committing anything.
            connection.setAutoCommit(false);
            DatabaseMetaData meta = connection.getMetaData();
            String[] types = { "TABLE" };

            // A null catalog and table pattern list every table; with a null schema the lookup is
            // not narrowed by schema.
            ResultSet tableResult = meta.getTables(null, source.getSchema(), null, types);
            // Runs before the first table so any session setup precedes all statements.
            target.initialize(System.out);

            // The label lets the filters and a failed data query skip straight to the next table.
            nexttable:
            while( tableResult.next() )
            {
                // Stays null until the first column is seen, so a table with no columns gets no
                // data dump.
                StringBuffer query = null;
                String tableName = cookStringData(tableResult.getString("TABLE_NAME"));
                // The TABLE filter above makes this table, so statements read drop table and
                // create table.
                String tableType = cookStringData(tableResult.getString("TABLE_TYPE")).toLowerCase();

                // With a -table list, tables not named in it are skipped; an empty list skips them
                // all.
                if( tables != null && !tables.contains(tableName) ) continue nexttable;
                if( skipTxnTables && (tableName.startsWith("txn") || tableName.startsWith("TXN")) ) continue nexttable;

                // Parallel lists indexed by column position hold the name, Short type code and
                // target type text; keyNames holds key columns in the order found.
                Vector fieldNames = new Vector();
                Vector fieldTypes = new Vector();
                Vector fieldTypeNames = new Vector();
                Vector keyNames = new Vector();

                if( dumpSchema )
                {
                    // Each table is dropped and recreated, so -purge adds nothing when the schema
                    // is dumped.
                    System.out.println("drop " + tableType + " " + target.quoted(tableName) + ";");
                    System.out.println();
                    System.out.println("create " + tableType + " " + target.quoted(tableName));
                    System.out.println("(");
                }
                else if( dumpData && purgeData )
                {
                    // Purge only applies with -dataonly, clearing the existing rows before the
                    // inserts.
                    System.out.println("delete from " + target.quoted(tableName) + ";");
                    System.out.println();
                }

                // The select list is built in the order getColumns returns, so data column i+1
                // lines up with list entry i.
                ResultSet columnResult = meta.getColumns(null, source.getSchema(), tableName, null);
                while( columnResult.next() )
                {
                    String fieldName = cookStringData(columnResult.getString("COLUMN_NAME"));
                    short fieldType = columnResult.getShort("DATA_TYPE");

                    // The first column starts the select and later ones are comma-separated, e.g.
                    // select "A","B" for two columns with double-quote quoting; the from clause is
                    // added just before the query runs.
                    if( query == null ) query = new StringBuffer("select ");
                    else query.append(",");
                    query.append(target.quoted(fieldName));

                    // columnResult is still on this column's row, which is how getColumnType reads
                    // COLUMN_SIZE and DECIMAL_DIGITS.
                    String fieldTypeName = target.getColumnType(fieldType, columnResult);

                    fieldNames.addElement(fieldName);
                    fieldTypeNames.addElement(fieldTypeName);
                    // Boxed as Short because Vector holds objects; it is unboxed again when values
                    // are rendered.
                    fieldTypes.addElement(new Short(fieldType));
                }
                columnResult.close();

                if( dumpSchema && includeConstraint )
                {
                    ResultSet keyResult;
                    boolean byRowId;

                    // If getPrimaryKeys throws, the best row identifier for the session is tried;
                    // if that throws too, the key list stays empty.
                    try
                    {
                        keyResult = meta.getPrimaryKeys(null, source.getSchema(), tableName);
                        byRowId = false;
                    }
                    catch( SQLException e )
                    {
                        try
                        {
                            keyResult = meta.getBestRowIdentifier(null, source.getSchema(), tableName, DatabaseMetaData.bestRowSession, true);
                            byRowId = true;
                        }
                        catch( SQLException f )
                        {
                            keyResult = null;
                            byRowId = false;
                        }
                    }

                    if( keyResult != null )
                    {
                        String keyName;

                        while( keyResult.next() )
                        {
                            keyName = cookStringData(keyResult.getString("COLUMN_NAME"));
                            if( !keyNames.contains(keyName) )
                            {
                                // Row identifier columns are inserted at the front, so they come
                                // out in reverse of the order returned; primary key columns keep
                                // their order. Duplicates are skipped in both cases.
                                if( byRowId )
                                    keyNames.insertElementAt(keyName, 0);
                                else
                                    keyNames.addElement(keyName);
                            }
                        }
                        keyResult.close();
                    }
                }

                if( dumpSchema )
                {
                    // A column line gets a trailing comma unless it is the last and no key clause
                    // follows; with two columns and includeConstraint off, only the first line
                    // ends with a comma.
                    int l = fieldNames.size();
                    for( i = 0; i < l; i++ )
                    {
                        System.out.print("  " + target.quoted((String) fieldNames.elementAt(i)) + " " + fieldTypeNames.elementAt(i));
                        if( keysNotNull && keyNames.contains(fieldNames.elementAt(i)) ) System.out.print(" not null");
                        System.out.println(includeConstraint || i < l-1 ? "," : "");
                    }

                    if( includeConstraint )
                    {
                        if( omitConstraintName )
                            System.out.println("  primary key");
                        else
                            System.out.println("  constraint " + target.quoted(tableName + "_PK") + " primary key");
                        System.out.println("  (");

                        l = keyNames.size();
                        // Key columns are comma-separated with no comma after the last.
                        for( i = 0; i < l; i++ ) System.out.println("    " + target.quoted((String) keyNames.elementAt(i)) + (i < l-1 ? "," : ""));
                        System.out.println("  )");
                    }
                    System.out.println(");");
                    System.out.println();
                }

                if( dumpData && query != null )
                {
                    // Names in the select are quoted by the target's quoted method even though the
                    // query runs on the source connection.
                    query.append(" from ").append(target.quoted(tableName));

                    PreparedStatement statement = null;
                    ResultSet dataResult = null;

                    try
                    {
                        statement = connection.prepareStatement(query.toString());
                        dataResult = statement.executeQuery();
                    }
                    catch( Throwable t )
                    {
                        // A failing prepare or execute prints the query and stack trace, then
                        // moves on to the next table instead of ending the run.
                        System.err.println(query.toString());
                        t.printStackTrace();
                        continue nexttable;
                    }

                    while( dataResult.next() )
                    {
                        int l = fieldNames.size();
                        // All values of a row are rendered first so the column list and the values
                        // list can skip the same Java nulls.
                        String[] values = new String[l];

                        for( i = 0; i < l; i++ )
                        {
                            values[i] = target.getColumnValue(((Short) fieldTypes.elementAt(i)).shortValue(), dataResult, i + 1);
                        }

                        System.out.println("insert into " + target.quoted(tableName));
                        System.out.print("(");
                        // first tracks whether a comma is needed; with A=1, B null and C=2, the
                        // output is (A,C) and then (1,2).
                        boolean first = true;
                        for( i = 0; i < l; i++ )
                        {
                            if( values[i] != null )
                            {
                                if( !first ) System.out.print(",");
                                System.out.print(target.quoted((String) fieldNames.elementAt(i)));
                                first = false;
                            }
                        }
                        System.out.println(")");
                        System.out.println("values");
                        System.out.print("(");
                        first = true;
                        for( i = 0; i < l; i++ )
                        {
                            if( values[i] != null )
                            {
                                if( !first ) System.out.print(",");
                                System.out.print(values[i]);
                                first = false;
                            }
                        }
                        System.out.println(");");
                        System.out.println();
                    }
                    dataResult.close();
                    statement.close();
                }
            }

            tableResult.close();

            // Ends the read-only transaction without committing before the connection is closed.
            connection.rollback();
            connection.close();

        }
        catch(Throwable t)
        {
            // Any other failure, such as a driver class that cannot be loaded, is printed here and
            // not rethrown.
            t.printStackTrace();
        }
    }

    /**
     * Returns s unchanged unless -japanese is set; null passes through. Decoding pairs of low
     * bytes as Shift-JIS can turn two chars into one, so the result can be shorter than s; if the
     * charset is unsupported, the catch keeps the original s.
     */
    static String cookStringData(String s)
    {
        if( japanese && s != null )
        {
            try
            {
                // Reinterpret the low byte of each char as Shift-JIS.
                byte[] b = new byte[s.length()];
                // This getBytes overload copies each char's low eight bits and drops the high
                // byte.
                s.getBytes(0, b.length, b, 0);
                s = new String(b, "SJIS");
            }
            catch( UnsupportedEncodingException foo ){}
        }

        return s;
    }
}

/*
 * Connects to a database through JDBC using command-line options and prints what the driver
 * reports and how it behaves. main first prints metadata: product and driver versions, the
 * supported types, the default isolation level, the levels that can actually be set, and a series
 * of supports flags and limits. It then runs live checks on a scratch table xx over a fresh
 * connection with autocommit off. These test whether uncommitted rows are visible and whether
 * cursors and prepared statements survive commit and rollback. Last, it counts how many
 * connections can be opened, up to 100. isolation and typeName turn JDBC constants into printable
 * names.
 */
package uk.co.calvanex.util.programs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * Display information about an SQL database.
 *
 */
public class SQLInfo
{
    /**
     * Parallel to isolationNames: entry i of each array describes the same level, so both arrays
     * must keep the same length and order for isolation and for the isolation loop in main.
     */
    private static final int[] isolationTypes = { 
        Connection.TRANSACTION_NONE,
        Connection.TRANSACTION_READ_COMMITTED,
        Connection.TRANSACTION_READ_UNCOMMITTED,
        Connection.TRANSACTION_REPEATABLE_READ,
        Connection.TRANSACTION_SERIALIZABLE
    };

    private static final String isolationNames[] = {
        "TRANSACTION_NONE",
        "TRANSACTION_READ_COMMITTED",
        "TRANSACTION_READ_UNCOMMITTED",
        "TRANSACTION_REPEATABLE_READ",
        "TRANSACTION_SERIALIZABLE"
    };

    public static void main(String[] args)
    {
        try
        {
            String driver = null;
            String protocol = null;
            String dbname = null;
            String user = null;
            String password = null;
            // Each option takes the next argument as its value; the loop then visits that value
            // too but skips it, since it does not start with "-".
            for (int i = 0; i < args.length; i++)
            {
                if (args[i].startsWith("-"))
                {
                    // An option given as the last argument has no value; clearing driver forces
                    // the syntax message below.
                    if (i + 1 >= args.length)
                    {
                        driver = null;
                        break;
                    }
                    if (args[i].equals("-driver"))
                    {
                        driver = args[i+1];
                    }
                    else if (args[i].equals("-protocol"))
                    {
                        protocol = args[i+1];
                    }
                    else if (args[i].equals("-dbname"))
                    {
                        dbname = args[i+1];
                    }
                    else if (args[i].equals("-user"))
                    {
                        user = args[i+1];
                    }
                    else if (args[i].equals("-password"))
                    {
                        password = args[i+1];
                    }
                    else
                    {
                        System.err.println("Unknown option " + args[i]);
                        return;
                    }
                }
            }
            // user and password are optional and stay null when not given.
            if (driver == null || protocol == null || dbname == null)
            {
                System.err.println(
                    "Syntax: " +
                    "java uk.co.calvanex.util.programs.SQLInfo " +
                    "-driver driver -protocol protocol -dbname dsn " +
                    "[-user user -password password]");
                return;
            }
            // Loads the driver class by name so that it can register itself with DriverManager; a
            // missing class throws and is reported by the outer catch.
            Class.forName(driver);
            // For example, -protocol odbc -dbname sales gives jdbc:odbc:sales.
            String url = "jdbc:" + protocol + ":" +  dbname;
            Connection conn = 
                        DriverManager.getConnection(url, user, password);
            DatabaseMetaData meta = conn.getMetaData();
            System.out.println(
                    "Database name:    " + meta.getDatabaseProductName());
            System.out.println(
                    "Database version: " + meta.getDatabaseProductVersion());
            System.out.println();
            System.out.println(
                    "Driver name:    " + meta.getDriverName());
            System.out.println(
                    "Driver version: " + meta.getDriverVersion());
            System.out.println();
            System.out.println("Supported data types:");
            // getTypeInfo rows use the standard JDBC columns: 1 is TYPE_NAME, 2 is DATA_TYPE as a
            // java.sql.Types code and 6 is CREATE_PARAMS, which is null when the type takes no
            // parameters.
            ResultSet result = meta.getTypeInfo();
            while (result.next())
            {
                String name = result.getString(1);
                int type = result.getShort(2);
                String params = result.getString(6);
                // A type with parameters prints as name(params) [TYPE], otherwise as name [TYPE].
                if (params == null)
                {
                    System.out.println(
                            "  " + name + " [" + typeName(type) + "]");
                }
                else
                {
                    System.out.println(
                            "  " + name + "(" + params + ") [" + 
                                                    typeName(type) + "]");
                }
            }
            System.out.println();
            System.out.println("Default transaction isolation value:");
            System.out.println(
                  "  " + isolation(meta.getDefaultTransactionIsolation()));
            System.out.println("Supported transaction isolation values:");
            // Each level is tried by setting it on the connection, and a SQLException means the
            // level is not printed; the connection is left at the last level that succeeded.
            for (int i = 0; i < isolationTypes.length; i++)
            {
                try
                {
                    conn.setTransactionIsolation(isolationTypes[i]);
                    System.out.println("  " + isolationNames[i]);
                }
                catch (SQLException e)
                {
                    // not supported
                }
            }
            System.out.println();
            System.out.println(
                    "Supports transactions:          " + 
                    meta.supportsTransactions());
            System.out.println(
                    "Supports multiple transactions: " + 
                    meta.supportsMultipleTransactions());
            System.out.println();
            System.out.println(
                    "Supports open cursors across commit:   " + 
                    meta.supportsOpenCursorsAcrossCommit());
            System.out.println(
                    "Supports open cursors across rollback: " + 
                    meta.supportsOpenCursorsAcrossRollback());
            System.out.println();
            System.out.println(
                    "Supports open statements across commit:   " + 
                    meta.supportsOpenStatementsAcrossCommit());
            System.out.println(
                    "Supports open statements across rollback: " + 
                    meta.supportsOpenStatementsAcrossRollback());
            System.out.println();
            System.out.println(
                    "Support outer joins:         " + 
                    meta.supportsOuterJoins());
            System.out.println(
                    "Support limited outer joins: " + 
                    meta.supportsLimitedOuterJoins());
            System.out.println(
                    "Support full outer joins:    " + 
                    meta.supportsFullOuterJoins());
            System.out.println();
            System.out.println(
                    "Maximum connections: " + meta.getMaxConnections());
            System.out.println(
                    "Maximum statements:  " + meta.getMaxStatements());
            System.out.println();
            // Removes a table xx left by an earlier run; any failure, such as the table not
            // existing, is ignored.
            try
            {
                Statement stmt = conn.createStatement();
                stmt.executeUpdate("drop table xx");
                stmt.close();
                conn.commit();
            }
            catch (SQLException e)
            {
                // ignore
            }
            // Reopening gives the checks below a connection whose isolation level the loop above
            // has not changed.
            conn.close();
            conn = DriverManager.getConnection(url, user, password);
            // With autocommit off, the inserts below stay uncommitted until commit or rollback is
            // called, and the cursor and statement checks depend on that.
            conn.setAutoCommit(false);
            Statement stmt = conn.createStatement();
            stmt.executeUpdate("create table xx (x1 smallint,x2 varchar(8))");
            stmt.close();
            conn.commit();
            // Prepared once, before any rows exist, and reused by every later query so that its
            // survival across commit and rollback can be tested.
            PreparedStatement preparedStmt = 
                                    conn.prepareStatement("select x1,x2 from xx");
            stmt = conn.createStatement();
            stmt.executeUpdate("insert into xx (x1,x2) values (1,'a')");
            stmt.executeUpdate("insert into xx (x1,x2) values (2,'b')");
            stmt.executeUpdate("insert into xx (x1,x2) values (3,'c')");
            stmt.executeUpdate("insert into xx (x1,x2) values (4,'d')");
            stmt.close();
            // The four inserts are not committed yet, so getting a row here means this connection
            // sees its own uncommitted changes.
            ResultSet res = preparedStmt.executeQuery();
            if (res.next())
            {
                System.out.println(
                    "Uncommitted update can be read back");
            }
            else
            {
                System.out.println(
                    "Uncommitted update cannot be read back");
            }
            res.close();
            conn.commit();
            // Opens a cursor and reads one row, then commits another insert while that cursor is
            // still open.
            res = preparedStmt.executeQuery();
            res.next();
            stmt = conn.createStatement();
            stmt.executeUpdate("insert into xx (x1,x2) values (5,'e')");
            stmt.close();
            conn.commit();
            try
            {
                // Only an exception counts as a closed cursor; next returning false still prints
                // that the cursor remained open.
                res.next();
                System.out.println(
                    "Cursor remains open across commit");
            }
            catch (SQLException e)
            {

                System.out.println(
                    "Cursor does not remain open across commit");
            }
            res.close();
            try
            {
                // Reports only whether executeQuery throws; the returned rows are not read.
                res = preparedStmt.executeQuery();
                System.out.println(
                    "Prepared statement can be reused after commit");
            }
            catch (SQLException e)
            {
                System.out.println(
                    "Prepared statement cannot be reused after commit");
            }
            res.close();
            res = preparedStmt.executeQuery();
            res.next();
            stmt = conn.createStatement();
            stmt.executeUpdate("insert into xx (x1,x2) values (6,'f')");
            stmt.close();
            // Row 6 is rolled back, so the checks below repeat the cursor and statement tests
            // after a rollback instead of a commit.
            conn.rollback();
            try
            {
                res.next();
                System.out.println(
                    "Cursor remains open across rollback");
            }
            catch (SQLException e)
            {
                System.out.println(
                    "Cursor does not remain open across rollback");
            }
            res.close();
            try
            {
                res = preparedStmt.executeQuery();
                System.out.println(
                    "Prepared statement can be reused after rollback");
            }
            catch (SQLException e)
            {
                System.out.println(
                    "Prepared statement cannot be reused after rollback");
            }
            res.close();
            // Ends the current transaction so the drop below runs in a transaction of its own.
            conn.commit();
            stmt = conn.createStatement();
            stmt.executeUpdate("drop table xx");
            stmt.close();
            conn.commit();
            conn.close();
            // Every connection opened in the loop stays open, so each attempt adds to the number
            // the database must allow at once.
            int count = 0;
            try
            {
                System.out.print("Limit on number of connections: ");
                while (count < 100)
                {
                    conn = DriverManager.getConnection(url, user, password);
                    count++;
                    String s = Integer.toString(count);
                    // Prints the running count followed by one backspace per digit, so on a
                    // terminal the next number overwrites it; at count 12 that is "12" and then
                    // two backspaces.
                    System.out.print(s);
                    for (int i = 0; i < s.length(); i++)
                    {
                        System.out.print('\b');
                    }
                }
                // Reached only when all 100 attempts succeed.
                System.out.println("greater than " + count);
            }
            catch (SQLException e)
            {
                // The first failed attempt ends the loop, and count is the number of connections
                // opened before it.
                System.out.println(count);
                System.out.println("Limitation: " + e);
            }
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }

    /**
     * Linear search over the parallel arrays; a code not in the list, e.g. 99, returns "Unknown
     * isolation type 99".
     */
    private static String isolation(int value)
    {
        for (int i = 0; i < isolationTypes.length; i++)
        {
            if (value == isolationTypes[i])
            {
                return isolationNames[i];
            }
        }
        return "Unknown isolation type " + value;
    }

    /**
     * Maps a java.sql.Types code to its constant name; a code not listed here returns UNKNOWN TYPE
     * followed by the number.
     */
    private static String typeName(int value)
    {
        switch (value)
        {
        case Types.BIT:
            return "BIT";
        case Types.TINYINT:
            return "TINYINT";
        case Types.SMALLINT:
            return "SMALLINT";
        case Types.INTEGER:
            return "INTEGER";
        case Types.BIGINT:
            return "BIGINT";
        case Types.FLOAT:
            return "FLOAT";
        case Types.REAL:
            return "REAL";
        case Types.DOUBLE:
            return "DOUBLE";
        case Types.NUMERIC:
            return "NUMERIC";
        case Types.DECIMAL:
            return "DECIMAL";
        case Types.CHAR:
            return "CHAR";
        case Types.VARCHAR:
            return "VARCHAR";
        case Types.LONGVARCHAR:
            return "LONGVARCHAR";
        case Types.DATE:
            return "DATE";
        case Types.TIME:
            return "TIME";
        case Types.TIMESTAMP:
            return "TIMESTAMP";
        case Types.BINARY:
            return "BINARY";
        case Types.VARBINARY:
            return "VARBINARY";
        case Types.LONGVARBINARY:
            return "LONGVARBINARY";
        case Types.NULL:
            return "NULL";
        case Types.OTHER:
            return "OTHER";
        default:
            return "UNKNOWN TYPE " + value;
        }
    }
}

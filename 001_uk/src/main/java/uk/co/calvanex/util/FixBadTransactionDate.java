/*
 * Command-line utility that finds TXN_HEADER rows whose trading, start or finish date falls
 * outside a year range and rewrites them one row at a time. The constructor does all the work in a
 * fixed order. It parses options into the static connection settings, opens a timestamped trace
 * file and logs the environment and arguments, then connects over JDBC with auto-commit off. Next
 * it counts the bad rows, loads their keys and dates into parallel arrays, and walks them. Each
 * row is fixed either by asking the user through promptuser or, with -auto, by taking the date
 * part of the start date as the trading date. Each header update is committed on its own,
 * optionally followed by moving the matching TXN_QUEUE row from status B to N.
 */
package uk.co.calvanex.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class FixBadTransactionDate
{
  private static String COPYRIGHT = "This source code is copyright of Example Systems Ltd. The information contained herein is proprietary and confidential to Example Systems Ltd. This proprietary and confidential information, either in whole or in part, shall not be used for any purpose unless permitted by the terms of a valid license agreement.";
  /**
   * Defaults select an Oracle thin connection. Options are applied left to right, and -dbtype
   * overwrites driver, protocol and dbname together, so -driver, -protocol or -dbname only take
   * effect when they come after -dbtype.
   */
  private static String driver = "oracle.jdbc.driver.OracleDriver";
  private static boolean debug = false;
  private static String protocol = "oracle:thin";
  private static String dbname  = "oracle10";
  private static String user  = "app_user";
  private static String password = "CHANGE_ME";
  /**
   * Shared with the constructor's catch block, which rolls it back and closes it if any later step
   * throws.
   */
  private static Connection connection;
  /**
   * Bound as strings to the ends of each "not between" range and compared as text with the date
   * columns. -minyear YYYY is bound as given, which sorts before every date of that year;
   * -maxyear YYYY is bound as that year's last second, YYYY1231235959, so its dates are in range.
   */
  private static String maxyear = "20080101";
  private static String minyear = "20060130";
  /**
   * The file name includes the start time in milliseconds, so each run writes a new trace file in
   * the working directory.
   */
  private static String filename ="fixbadtxntrace"+System.currentTimeMillis()+".txt";
  /**
   * Cleared by -dontupdatetotaller. While true, each committed header fix is followed by a
   * TXN_QUEUE status update.
   */
  private static boolean updatetotaller = true;
  /**
   * Set by -auto. It skips every prompt and makes every listed row be updated.
   */
  private static boolean auto = false;
  /**
   * One reader is created for the whole class so every prompt reads from the same buffer; a new
   * BufferedReader per prompt could hold back input already read ahead by an earlier one.
   */
  private static BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

  public static void main(String[] args)
  {
    System.out.println(
        "Fix Bad Transaction Date Utility version: 20070104.1");

    new FixBadTransactionDate(args);
  }

  FixBadTransactionDate(String[] args)
  {
    System.err.println("Utility to detect bad transaction and trading dates and to fix them.");

    // With no arguments only the usage text is printed; no file is written and no connection is
    // made.
    if (args.length==0) {
      System.err.println("Syntax: java uk.co.calvanex.util.FixBadTransactionDate [options]");
      System.err.println("  dbtype is: 'access' or 'oracle' or 'oraclelite' or 'simple' or 'mysql' or 'mssql' or'cloudscape' or 'postgres'");
      System.err.println("  If file option is used, database is not used for lookups and no other option is necessary");
      System.err.println("  By default, this tool will not modify the database.");
      System.err.println();
      System.err.println("Parameters:");
      System.err.println("    -dbtype type");
      System.err.println("    -user user : Database username (not needed when -file is used");
      System.err.println("    -password password : Database password (not needed when -file is used");
      System.err.println("    -driver classname (not needed when -dbtype option is used)");
      System.err.println("    -protocol sub-protocol-name (not needed when -dbtype option is used)");
      System.err.println("    -dbname sub-name : JDBC URL string to the database");
      System.err.println("Optional parameters:");
      System.err.println("    -maxyear YYYY : Maximum year to check for");
      System.err.println("    -minyear YYYY : Minimum year to check for");
      System.err.println("    -debug : Turn the debugging mode on");
      System.err.println("    -auto : supress prompts to the user and use the transaction start date as the trading date");
      System.err.println("    -dontupdatetotaller : Don't mark the transaction as not totalled");
      System.err.println();
      System.err.println(" Sample commands");
      System.err.println("   for Oracle");
      System.err.println("    java uk.co.calvanex.util.FixBadTransactionDate -user username -password password -dbtype oracle  -dbname @dbhost.example:1521:oracle10 -minyear 2005 -maxyear 2007");
      System.err.println("   or for SQL Server with Example Systems drivers");
      System.err.println("    java uk.co.calvanex.util.FixBadTransactionDate -user username -password password -dbtype mssql -server localhost -dbname //localhost -minyear 2005 -maxyear 2007");
      return;
    }
    PrintWriter out = null;
    try {
      int i = 0;
      // Only tokens starting with "-" are read as options. Each option's value is read from
      // args[i+1] and is passed over on the next turn only because it does not start with "-". An
      // option given as the last token has no args[i+1], so the index throws and the outer catch
      // prints the stack trace.
      for (i=0; i<args.length; i++) {
        if (args[i].startsWith("-")) {
          if (args[i].equals("-dbtype")) {
            // For oracle the dbname default is only "@", so a following -dbname has to supply the
            // host, port and SID part of the URL.
            if (args[i+1].equals("access") || args[i+1].equals("odbc")) {
              driver = "sun.jdbc.odbc.JdbcOdbcDriver";
              protocol = "odbc";
              dbname  = "Beanstore";
            } else if (args[i+1].equals("oracle")) {
              driver = "oracle.jdbc.driver.OracleDriver";
              protocol = "oracle:thin";
              dbname  = "@";
            } else if (args[i+1].equals("simple")) {
              driver = "jdbc.SimpleText.SimpleTextDriver";
              protocol = "SimpleText";
              dbname  = "Beanstore";
            } else if (args[i+1].equals("db2")) {
              driver = "COM.ibm.db2.jdbc.net.DB2Driver";
              protocol = "db2";
              dbname  = "Beanstore";
            } else if (args[i+1].equals("mysql")) {
              driver = "com.mysql.jdbc.Driver";
              protocol = "mysql";
              dbname  = "Beanstore";
            } else if (args[i+1].equals("postgres")) {
              driver = "org.postgresql.Driver";
              protocol = "postgresql";
              dbname  = "Beanstore";
            } else if (args[i+1].equals("mssql")) {
              driver = "com.cytelin.v21.driver.PCMSSQLServerDriver";
              protocol = "pcms:sqlserver";
              dbname = "//test:port1433;DatabaseName=test";
            } else {
              // Returns before the trace file is created, so an unknown type leaves nothing
              // behind.
              System.err.println("Unknown database type " + args[i+1]);
              return;
            }
          } else if (args[i].equals("-user")) {
            user  = args[i+1];
          } else if (args[i].equals("-password")) {
            password  = args[i+1];
          } else if (args[i].equals("-driver")) {
            driver = args[i+1];
          } else if (args[i].equals("-protocol")) {
            protocol = args[i+1];
          } else if (args[i].equals("-dbname"))
          {
            dbname = args[i+1];
          } else if (args[i].equals("-maxyear"))
          {
            maxyear = args[i+1] + "1231235959";
          } else if (args[i].equals("-minyear"))
          {
            minyear = args[i+1];
          } else if (args[i].equals("-dontupdatetotaller"))
          {
            updatetotaller= false;
          } else if (args[i].equals("-auto"))
          {
            auto = true;
          } else {
            // Any unrecognised option ends the run before the trace file or connection is opened.
            System.out.println(
                "Unknown option " + args[i]);
            return;
          }
        }
      }

      // The trace file is opened only after all options parse, so every early return above writes
      // nothing.
      out = new PrintWriter(new BufferedWriter(new FileWriter(
          filename)));

      Date date = new Date();
      out.println("Started utility at " + date.toString());
      out.println("VERSION INFORMATION");
      // System.getProperty can throw SecurityException when a security manager refuses access;
      // catching it writes the error text in place of the remaining property lines and lets the
      // run continue.
      try {
        out.println("  java class version: " + System.
                           getProperty("java.class.version"));
        out.println("  java vendor:        " + System.
                           getProperty("java.vendor"));
        out.println("  java vendor url:    " + System.
                           getProperty("java.vendor.url"));
        out.println("  java version:       " + System.getProperty("java.version"));
        out.println("  OS architecture:    " + System.
                           getProperty("os.arch"));
        out.println("  OS name:            " + System.
                           getProperty("os.name"));
      }
      catch (Throwable t)
      {
        out.println("  (" + t.toString() + ")");
      }
      out.println("");

      out.print("Arguments at startup:");
      for (i=0; i<args.length; i++) {
        // The password is masked in the trace file
        if (i > 0 && args[i-1].equals("-password"))
          out.print(" ****");
        else
          out.print(" "+args[i]);
      }
      out.println("");

      // Open the database connection
      Class.forName(driver);
      System.out.println("Trying the connection jdbc:" + protocol + ":" +
                         dbname + " " + user);
      connection = DriverManager.getConnection(
          "jdbc:" + protocol + ":"+dbname, user, password );
      System.out.println("Got the connection jdbc:" + protocol + ":" +
                         dbname + " " + user);
      // With auto-commit off, each update below becomes permanent only at its explicit commit, and
      // the catch block can roll back anything not yet committed.
      connection.setAutoCommit( false );
      PreparedStatement ps = null;
      ResultSet rs = null;
      String SQLString="";
      // Uses the same three range tests as the select below; the count it returns sizes the arrays
      // that hold the rows.
      SQLString = "select count(*) from txn_header " +
          "where " +
          "txhd_trading_date not between ? and ? " +
          "or " +
          "txhd_start_date   not between ? and ? " +
          "or " +
          "txhd_finish_date  not between ? and ?";
      ps = connection.prepareStatement(SQLString);
      setYearRange(ps);
      rs = ps.executeQuery();
      int rows=0;
      while (rs.next()) {
        rows = rs.getInt(1);
      }
      // Nothing matched, so the trace file and connection are closed and the JVM exits with status
      // 0 without reaching the recovery loop.
      if(rows == 0)
      {
        System.out.println("There is nothing to fix on this database");
        out.close();
        connection.close();
        System.exit(0);
      }
      System.out.println("There are "+rows+" rows of bad data in TXN_HEADER.");
      out.println("There are "+rows+" rows of bad data in TXN_HEADER.");

      // Parallel arrays: index i holds the key (orgu code, till short description, transaction
      // number) and the three dates of the i-th bad row.
      String[] orguCodes = new String[rows];
      String[] shortDescs = new String[rows];
      int[] transactionNumbers = new int[rows];
      String[] txn_start_date= new String[rows];
      String[] txn_finish_date = new String[rows];
      String[] txn_trading_date = new String[rows];

      SQLString = "select orgu_code, till_short_desc, txhd_txn_nr, " +
          "txhd_trading_date, txhd_start_date, txhd_finish_date " +
          "from txn_header " +
          "where " +
          "txhd_trading_date not between ? and ? " +
          "or " +
          "txhd_start_date   not between ? and ? " +
          "or " +
          "txhd_finish_date  not between ? and ?";
      ps = connection.prepareStatement(SQLString);
      setYearRange(ps);
      rs = ps.executeQuery();
      i=0;
      // The i < rows test keeps the loop inside the arrays if more rows match now than were
      // counted a moment earlier.
      while (i < rows && rs.next()) {
        // findColumn matches column names without regard to case, so the upper- and lower-case
        // labels used here both resolve.
        orguCodes[i] = rs.getString   (rs.findColumn("ORGU_CODE"));
        shortDescs[i] = rs.getString   ( rs.findColumn("TILL_SHORT_DESC"));
        transactionNumbers[i] = rs.getInt(rs.findColumn("TXHD_TXN_NR"));
        txn_start_date[i] = rs.getString( rs.findColumn("txhd_start_date"));
        txn_finish_date[i] = rs.getString( rs.findColumn("txhd_finish_date"));
        txn_trading_date[i] = rs.getString( rs.findColumn("txhd_trading_date"));
        i++;
      }
      System.out.println("ORGU_CODE SHORT_DESC TXN_NR TRADING_DATE START_DATE FINISH_DATE");
      out.println("Bad transactions:");
      for(i=0;i<rows;i++)
      {
        out.println(
            orguCodes[i]+" "+
            shortDescs[i]+" "+
            transactionNumbers[i]+" "+
            txn_trading_date[i]+" "+
            txn_start_date[i]+" "+
            txn_finish_date[i]);


        System.out.println(
            orguCodes[i]+" "+
            shortDescs[i]+" "+
            transactionNumbers[i]+" "+
            txn_trading_date[i]+" "+
            txn_start_date[i]+" "+
            txn_finish_date[i]);
      }
      out.println();

      System.out.println("RECOVERY PROCESS HAS STARTED");
      out.println("RECOVERY PROCESS HAS STARTED");
      if(auto==false)
      {
        System.out.println(
            "Each of the transactions will be printed one by one.");
        System.out.println(
            "Each time the trading date, start and finish details will be prompted for.");
        System.out.println(
            "If you want to modify the information, enter the details.");
        System.out.println("If not, just hit enter.");
        System.out.println(
            "For start and  finish date, only enter YYYYMMDDhhmmss");
        System.out.println();
      }else
        System.out.println("Automatically setting the trading date to the transaction start date");
      String input_tradingdate="";
      String input_startdate="";
      String input_finishdate="";
      // input starts as "no" and is never changed in auto mode, so in that mode the update
      // decision below rests on auto alone.
      String input="no";
      for(i=0;i<rows;i++)
      {
        System.out.println("ORGU_CODE SHORT_DESC TXN_NR TRADING_DATE START_DATE FINISH_DATE");
        System.out.println(
            orguCodes[i]+" "+
            shortDescs[i]+" "+
            transactionNumbers[i]+" "+
            txn_trading_date[i]+" "+
            txn_start_date[i]+" "+
            txn_finish_date[i]);

        if(auto==false)
        {
          // Only the exact lower-case answer "yes" counts. Anything else, including an empty line
          // or end of input, leaves the row untouched.
          input = promptuser("Do you want to fix this transaction? (yes/NO):");
          if(input.equals("yes"))
          {
            // Only the trading date is asked for; start and finish dates are written back as they
            // are. An empty answer keeps the current trading date.
            input_tradingdate = promptuser("trading date ("+txn_trading_date[i] + "):");
            if(input_tradingdate.equals(""))
              input_tradingdate = txn_trading_date[i];
            input_finishdate = txn_finish_date[i];
            input_startdate = txn_start_date[i];

            System.out.println();
            System.out.println("You are about to update this transaction with the following data");
          }
        }else
        {
          // Auto mode uses the first eight characters of the start date, the YYYYMMDD part of
          // YYYYMMDDhhmmss, as the new trading date. A start date shorter than eight characters
          // makes substring throw, ending the run through the catch block.
          input_tradingdate = txn_start_date[i].substring(0,8);
          System.out.println("DEBUG:" + txn_start_date[i].substring(0,8));
          input_finishdate = txn_finish_date[i];
          input_startdate = txn_start_date[i];
          System.out.println("Setting the trading date to the TXN start date automatically.");
        }
        System.out.println("ORGU_CODE SHORT_DESC TXN_NR TRADING_DATE START_DATE FINISH_DATE");
        System.out.println(orguCodes[i]+" "+
            shortDescs[i]+" "+
            transactionNumbers[i]+" "+
            input_tradingdate+" "+
            input_startdate+" "+
            input_finishdate);

        // A second confirmation replaces the first answer, so the update check below sees only
        // this one.
        if((auto==false)&&input.equals("yes"))
          input = promptuser("Update this field? (yes/NO):");
        // Rows are matched on the three-part key orgu_code, till_short_desc and txhd_txn_nr, and
        // all three date columns are rewritten.
        SQLString = "update TXN_HEADER " +
            "set TXHD_TRADING_DATE=?, TXHD_START_DATE=?, TXHD_FINISH_DATE=? " +
            "where " +
            "orgu_code=? AND " +
            "till_short_desc=?" +" AND " +
            "txhd_txn_nr=?";
        out.println("User has decided to modify the database.");
        out.println(orguCodes[i]+" "+
            shortDescs[i]+" "+
            transactionNumbers[i]+" "+
            input_tradingdate+" "+
            input_startdate+" "+
            input_finishdate);
        out.println(SQLString);

        // Auto mode always updates. Otherwise both prompts must have been answered "yes".
        if((auto==true) || input.equals("yes"))
        {
          ps = connection.prepareStatement(SQLString);
          ps.setString(1, input_tradingdate);
          ps.setString(2, input_startdate);
          ps.setString(3, input_finishdate);
          ps.setString(4, orguCodes[i]);
          ps.setString(5, shortDescs[i]);
          // The transaction number is bound as a string, so the database converts it for the
          // comparison with txhd_txn_nr.
          ps.setString(6, String.valueOf(transactionNumbers[i]));
          ps.executeUpdate();
          ps.close();
          // Committing per row keeps fixes already made if a later row fails and the catch block
          // rolls back.
          connection.commit();
          System.out.println("Change is now committed.");
          if(updatetotaller)
          {
            // Only a queue row still in status B is moved to N. Rows in any other status are left
            // alone, and this change is committed separately from the header update.
            SQLString = "update TXN_QUEUE " +
                "set TXNQ_STATUS='N' " +
                "where " +
                "orgu_code=? AND " +
                "till_short_desc=?" +" AND " +
                "txhd_txn_nr=?"+
                " AND TXNQ_STATUS='B'";
            ps = connection.prepareStatement(SQLString);
            ps.setString(1, orguCodes[i]);
            ps.setString(2, shortDescs[i]);
            ps.setString(3, String.valueOf(transactionNumbers[i]));
            ps.executeUpdate();
            ps.close();
            connection.commit();
            out.println("Transaction marked as not totalled if status B");
            System.out.println(
                "If the transaction was marked as bad, now its status is N.");
            System.out.println(
                "It will be picked up by the totaller and totalled.");
          }
        }else
        {
          System.out.println("Wise choice. Changes are not updated.");
        }
        System.out.println();
      }
      // Final commit and close after the last row; only reached when no exception was thrown.
      connection.commit();
      connection.close();
      out.close();
    } catch (Throwable t)
    {
      // Any failure, from a missing option value to an SQL error, ends here. The stack trace is
      // printed, work not yet committed is rolled back, and the connection and trace file are
      // closed if they were opened.
      t.printStackTrace();
      if (connection != null)
      {
        try
        {
          connection.rollback();
          connection.close();
        } catch (SQLException e)
        {
          e.printStackTrace();
        }
      }
      if (out != null)
        out.close();
    }
  }

  // Binds minyear/maxyear to the three "not between ? and ?" pairs
  private static void setYearRange(PreparedStatement ps) throws SQLException
  {
    // p takes 1, 3 and 5, so minyear is bound to parameters 1, 3 and 5 and maxyear to 2, 4 and 6.
    // This matches the order of the three "not between" pairs in both queries.
    for (int p = 1; p <= 5; p += 2) {
      ps.setString(p, minyear);
      ps.setString(p+1, maxyear);
    }
  }

  /**
   * Reads from one shared reader over System.in. At end of input or on a read error the empty
   * string is returned.
   */
  String promptuser(String message)
  {
    String answer = "";
    BufferedReader in = stdin;
    System.out.print(message);
    try
    {
      // readLine drops the line terminator, so a typed "yes" compares equal to the literal checked
      // by the caller.
      answer = in.readLine();
      if (answer == null)
        answer = "";
    } catch (IOException e)
    {
      System.out.println("Something went wrong");
      e.printStackTrace();
    }
    return answer;
  }
}

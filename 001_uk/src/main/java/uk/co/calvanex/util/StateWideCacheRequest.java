/*
 * Command-line tool that collects store codes, either from a text file with one code per line or
 * by querying the device and org_unit tables over JDBC, and asks a remote server to rebuild each
 * store's cache over HTTP. The constructor does all the work. It parses arguments into static
 * fields, then may reset delivery statuses and open a new delta_set version in one transaction. It
 * commits and closes the connection, then calls fetchNewCache or fetchCache once for each store.
 * Both fetch methods read server, jmxport and debug from those static fields, so parsing has to
 * finish before any request is built.
 */
package uk.co.calvanex.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class StateWideCacheRequest {

  private static String COPYRIGHT = "This source code is copyright of Acme Widgets Inc. "
      + "The information contained herein is proprietary and confidential to Acme Widgets Inc. "
      + "This proprietary and confidential information, either in whole or in part, shall not "
      + "be used for any purpose unless permitted by the terms of a valid license agreement.";

  /**
   * Each -dbtype choice replaces driver, protocol and dbname together, while -driver, -protocol
   * and -dbname override them one at a time; arguments are applied left to right, so the later one
   * wins.
   */
  private static String driver = "oracle.jdbc.driver.OracleDriver";
  private static boolean debug = false;
  private static String protocol = "oracle:thin";
  private static String dbname = "oracle10";
  private static String user = "data_manager";
  private static String password = "changeme";
  /**
   * While filename stays null the store list comes from the database; any -file value switches to
   * file mode, where no connection is ever opened.
   */
  private static String filename = null;
  private static String server = null;
  /**
   * When true, the expiry check against timelimit is skipped.
   */
  private static boolean bypass = true;
  private static boolean delay = false;
  private static boolean updatedeliveries = false;
  /**
   * Marks that the next store gets fetchNewCache; it is cleared after that first request, so
   * unless allcachesarenew applies only one store gets a new cache.
   */
  private static boolean newcache = true;
  private static boolean allcachesarenew = false;
  private static String jmxport = "8082";
  private static boolean versionIncrement = false;
  /**
   * Used only in database mode and closed after the commit, before any HTTP request is sent.
   */
  private static Connection connection;

  //Expiry time in milliseconds, only checked when bypass is off
  private final static long timelimit = 1141919710633L;

  //////////////Delivery statuses///////////////
  public static final int DELS_DELETED = 5;
  public static final int DELS_TRANSMITTED = 4;
  public static final int DELS_DELIVERABLE = 2;
  public static final int DELS_TRANSMITTABLE = 3;
  /**
   * -updatedeliveries writes the DELS_MONITOR_OWNED value into both delivery tables, and the
   * delta_set update writes the literal 3, which equals DELS_TRANSMITTABLE.
   */
  public static final int DELS_MONITOR_OWNED = 1;
  //////////////////////////////////end of statuses//////////////////////////////////////////////

  /**
   * 
   * Main method. Usage is printed when no arguments are given
   * 
   */
  public static void main(String[] args) {
    new StateWideCacheRequest(args);
  }

  /**
   * 
   * Constructor - actual work method
   * 
   */
  StateWideCacheRequest(String[] args) {

    int i;

    System.err.println("State Wide Cache Requester - perpetual version");

    if (args.length == 0) {
      System.err.println("Syntax: java uk.co.calvanex.util.StateWideCacheRequest [options]");
      System.err
          .println("  dbtype is: 'access' or 'oracle' or 'oraclelite' or 'simple' or 'mysql' or 'mssql' or"
              + "'cloudscape'"
              + " or 'postgres'");
      System.err
          .println("  If file option is used, database is not used for lookups and no other option is necessary");
      System.err.println();
      System.err.println("  options are:");
      System.err.println("    -server server URL");
      System.err.println();
      System.err.println("Optional commands:");
      System.err.println("    -dbtype type");
      System.err
          .println("    -user user : Database username (not needed when -file is used");
      System.err
          .println("    -password password : Database password (not needed when -file is used");
      System.err
          .println("    -driver classname (not needed when -dbtype option is used)");
      System.err
          .println("    -protocol sub-protocol-name (not needed when -dbtype option is used)");
      System.err.println("    -dbname sub-name : JDBC URL string to the database");
      System.err
          .println("    -file filename : Filename containing the store list");
      System.err.println("    -nonewcache : Do not request a new cache");
      System.err
          .println("    -delay : Wait a while before requesting the next cache");
      System.err
          .println("    -jmxport : Data Distribution Server's JMX port (8082 by default)");
      System.err
          .println("    -allcachesarenew : request a new cache for each store - to be used where the stores might have different price sets");
      System.err
          .println("    -updatedeliveries : reset all delivery data (set everything to successfully sent)");
      System.err
          .println("    -increment : Increment the cache version by one (will be ignored for SQL Server)");
      System.err.println("    -debug : Turn the debugging mode on");
      System.err.println();
      System.err.println(" Sample commands");
      System.err
          .println("    java uk.co.calvanex.util.StateWideCacheRequest -file input.list -server appserver.example");
      System.err.println("   or for Oracle");
      System.err
          .println("    java uk.co.calvanex.util.StateWideCacheRequest -user username -password password -dbtype oracle -server appserver.example  -dbname @dbserver.example:1521:oracle10");
      System.err.println("   or for SQL Server with Acme Widgets drivers");
      System.err
          .println("    java uk.co.calvanex.util.StateWideCacheRequest -user username -password password -dbtype mssql -server localhost -dbname //localhost -allcachesarenew -updatedeliveries -jmxport 8081");
      return;
    }

    try {

      // Each pass moves on one argument through the i++ at the end of the loop. An option's value
      // is skipped on the next pass because it does not begin with '-', so a value that does begin
      // with '-' is read as an option. If an option that needs a value comes last, args[i + 1]
      // throws and the outer catch prints the stack trace.
      for (i = 0; i < args.length; i += 0) {
        if (args[i].startsWith("-")) {
          if (args[i].equals("-dbtype")) {
            // Each type sets the driver class, the JDBC sub-protocol and a default database name
            // as a set; where the default name is only '@', -dbname has to supply the rest of the
            // URL, as in the usage sample.
            if (args[i + 1].equals("access") || args[i + 1].equals("odbc")) {
              driver = "sun.jdbc.odbc.JdbcOdbcDriver";
              protocol = "odbc";
              dbname = "Beanstore";
            } else if (args[i + 1].equals("oracle")) {
              driver = "oracle.jdbc.driver.OracleDriver";
              protocol = "oracle:thin";
              dbname = "@";
            } else if (args[i + 1].equals("simple")) {
              driver = "jdbc.SimpleText.SimpleTextDriver";
              protocol = "SimpleText";
              dbname = "Beanstore";
            } else if (args[i + 1].equals("db2")) {
              driver = "COM.ibm.db2.jdbc.net.DB2Driver";
              protocol = "db2";
              dbname = "Beanstore";
            } else if (args[i + 1].equals("mysql")) {
              driver = "com.mysql.jdbc.Driver";
              protocol = "mysql";
              dbname = "Beanstore";
            } else if (args[i + 1].equals("postgres")) {
              driver = "org.postgresql.Driver";
              protocol = "postgresql";
              dbname = "Beanstore";
            } else if (args[i + 1].equals("mssql")) {
              driver = "com.cytelin.v21.driver.PCMSSQLServerDriver";
              protocol = "pcms:sqlserver";
              dbname = "//test:port1433;DatabaseName=test";
            } else {
              System.err.println("Unknown database type " + args[i + 1]);
              return;
            }
          } else if (args[i].equals("-user"))
            user = args[i + 1];
          else if (args[i].equals("-password"))
            password = args[i + 1];
          else if (args[i].equals("-server"))
            server = args[i + 1];
          else if (args[i].equals("-driver"))
            driver = args[i + 1];
          else if (args[i].equals("-protocol"))
            protocol = args[i + 1];
          else if (args[i].equals("-file"))
            filename = args[i + 1];
          else if (args[i].equals("-dbname"))
            dbname = args[i + 1];
          else if (args[i].equals("-jmxport"))
            jmxport = args[i + 1];
          else if (args[i].equals("-debug")) {
            System.out.println("Toggling debug mode");
            debug = true;
          } else if (args[i].equals("-bypass")) {
            System.out.println("Toggling bypass mode");
            bypass = true;
          } else if (args[i].equals("-nonewcache"))
            newcache = false;
          else if (args[i].equals("-delay"))
            delay = true;
          else if (args[i].equals("-allcachesarenew"))
            allcachesarenew = true;
          else if (args[i].equals("-updatedeliveries")) {
            updatedeliveries = true;
          } else if (args[i].equals("-increment")) {
            System.out.println("Toggling increment mode");
            versionIncrement = true;
          } else {
            // Any other dash-prefixed argument ends the run, while a non-dash argument that is not
            // an option's value is passed over.
            System.out.println("Unknown option " + args[i]);
            return;
          }
        }
        i++;
      }

      // Checked after parsing, so option order does not matter; every request URL needs the
      // server, even in file mode.
      if (server == null) {
        System.err.println("Server is a required parameter.");
        return;
      }
      // Compares wall-clock milliseconds with timelimit and exits before any database or HTTP work
      // once the limit has passed.
      if (!bypass) {
        if (System.currentTimeMillis() > timelimit) {
          System.err.println("This application has expired. ");
          if (debug) {
            System.err.println("Current:" + System.currentTimeMillis() + " "
                + " Limit:" + timelimit);
          }
          return;
        }
      }

      if (debug) {
        System.err.println("Debug is turned on.");
        System.err.println("Current:" + System.currentTimeMillis() + " "
            + " Limit:" + timelimit);
      }

      //Register the JDBC driver
      Class.forName(driver);

      ////////////////////////////////////////////////////////////////////////////////////////
      /* If no filename is specified, read the store list from the database */
      ////////////////////////////////////////////////////////////////////////////////////////

      if (filename == null) {
        System.out.println("Trying the connection jdbc:" + protocol + ":"
            + dbname + " " + user);

        connection = DriverManager.getConnection("jdbc:" + protocol + ":"
            + dbname, user, password);

        System.out.println("Got the connection jdbc:" + protocol + ":" + dbname
            + " " + user);

        // With auto-commit off, the delivery reset, the new delta_set row and its status change
        // only take effect together at the commit further down.
        connection.setAutoCommit(false);

        Statement st = connection.createStatement();
        ResultSet rs = null;
        String SQLString = "";

        if (updatedeliveries) {
          System.out.println("Marking all existing cache deliveries as successful.");
          // The status is written as the quoted string '1', and with no where clause every row of
          // each table is updated.
          SQLString = "update delivery_cache set delc_status='"+DELS_MONITOR_OWNED+"'";
          st.executeUpdate(SQLString);

          System.out.println("Marking all existing delta deliveries as successful.");
          SQLString = "update delivery_delta set dede_status='"+DELS_MONITOR_OWNED+"'";
          st.executeUpdate(SQLString);
        }

        st.close();
        st = connection.createStatement();

        // The version increment is skipped for the pcms:sqlserver sub-protocol even when
        // -increment is given.
        if (versionIncrement & (!protocol.equals("pcms:sqlserver"))) {

          //Find the highest delta_set id
          int oldDeltaSetID = 0, targetDeltaSetID = 0;
          // max returns a single row; on an empty table getInt reads the SQL NULL as 0.
          SQLString = "select max(dels_id) from delta_set";
          rs = st.executeQuery(SQLString);
          while (rs.next()) {
            targetDeltaSetID = rs.getInt(1);
          }
          System.out.println("Maximum deltaSet id is " + targetDeltaSetID);
          rs.close();

          //Create a new Delta Set
          SQLString = "insert into delta_set (dels_id, dels_status,dels_ver_num,lcount) "
              + "values((select max(dels_id) from delta_set)+1,1,(select max(dels_ver_num) from delta_set)+1,0)";
          // The database works out the new id and version number itself: with ids up to 7 and a
          // highest version of 12, it adds row 8 with version 13, status 1 and lcount 0.
          st.execute(SQLString);

          //Set the old Delta Sets to transmittable
          SQLString = "update delta_set set dels_status=3 where dels_id="
              + targetDeltaSetID;
          // Only the row that was the maximum before the insert, row 7 in the example, is set to
          // status 3; older rows keep their status.
          st.executeUpdate(SQLString);

          //Check that the newly added delta set is found
          oldDeltaSetID = targetDeltaSetID;

          SQLString = "select max(dels_id) from delta_set";
          rs = st.executeQuery(SQLString);
          while (rs.next()) {
            targetDeltaSetID = rs.getInt(1);
            System.out.println("The new maximum deltaSet id is "
                + targetDeltaSetID);
            // Re-reading the maximum confirms the insert, so in the example it must now be 8; if
            // it still equals the old id, the constructor returns before the commit is reached.
            if (targetDeltaSetID == oldDeltaSetID) {
              rs.close();
              System.out.println("Something has gone wrong - exiting.");
              return;
            }
          }
          rs.close();

        } else {
          System.out.println("Using the same database version number.");
        }

        //Count the stores to process
        SQLString = "Select count(distinct(ORGU_ID)) from device where devc_name<>'SAFE' and dvtp_id=1 and devc_usable='1'";
        // The count sizes the store array, so the list query below, which filters devices the same
        // way, must return no more rows than this; any entries past the returned rows stay null.
        rs = st.executeQuery(SQLString);
        int rows = 0;
        while (rs.next()) {
          rows = rs.getInt(1);
        }
        System.out.println("The number of ORGU_IDs to process is " + rows);
        rs.close();

        // Store codes are sorted, so stores are requested in code order.
        SQLString = "select orgu_code from org_unit where orgu_id in (Select distinct(ORGU_ID) from device where devc_name<>'SAFE' and dvtp_id=1 and devc_usable='1') order by orgu_code";
        rs = st.executeQuery(SQLString);

        i = 0;
        String[] processStore = new String[rows];
        while (rs.next()) {
          processStore[i] = rs.getString(1);
          i++;
        }

        rs.close();
        st.close();

        // Commit and close happen before any HTTP request, so the connection is not held while
        // stores are processed and the database changes remain even if later requests fail.
        connection.commit();
        connection.close();

        for (i = 0; i < rows; i++) {

          ////////////////////////////////////////////////////////////////////////////////////////
          /* For each store in the list of stores */
          ////////////////////////////////////////////////////////////////////////////////////////

          System.out.println("Processing " + (i + 1) + " out of " + rows + ": "
              + processStore[i]);

          // Only the first store goes through this block, and only when allcachesarenew is off.
          // That store gets fetchNewCache, i moves on, and the same pass continues with the next
          // store, so each store gets exactly one request. With three stores, store 0 gets a new
          // cache and stores 1 and 2 get fetchCache; with one store, the break ends the loop.
          if (newcache && (!allcachesarenew)) {
            if (debug) {
              System.err.println("Requesting the first cache as a new one");
            }
            fetchNewCache(processStore[i]);
            i++;
            if (delay) {
              Thread.sleep(5000);
            }
            newcache = false;
            if (i >= rows) {
              break;
            }
          }

          if (allcachesarenew) {
            fetchNewCache(processStore[i]);
          } else {
            fetchCache(processStore[i]);
          }

          // -delay pauses five seconds after each request in database mode; file mode never
          // pauses.
          if (delay) {
            Thread.sleep(5000);
          }

        }

      } else {

        ////////////////////////////////////////////////////////////////////////////////////////
        /* If the file option is used, simply read the file and use the store list
       		   from the file */
        ////////////////////////////////////////////////////////////////////////////////////////
        BufferedReader infile = new BufferedReader(new FileReader(filename));
        String processStore = "";

        // Each line, a blank one included, is used as a store code exactly as read, without
        // trimming.
        while ((processStore = infile.readLine()) != null) {

          ////////////////////////////////////////////////////////////////////////////////////////
          /* For each store in the list of stores */
          ////////////////////////////////////////////////////////////////////////////////////////
          System.out.println("Processing : " + processStore);

          // Unlike database mode, the first store gets fetchNewCache and then also falls through
          // to fetchCache, and allcachesarenew is not consulted here.
          if (newcache) {
            if (debug) {
              System.err.println("Requesting the first cache as a new one");
            }
            fetchNewCache(processStore);
            i++;
            newcache = false;
          }

          fetchCache(processStore);
        }

        infile.close();
      }

    } catch (Throwable t) {
      // Any failure, whether from SQL, the file, argument parsing or an interrupted sleep, ends
      // the run with a stack trace.
      t.printStackTrace();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  /* Request a new cache for the store that is passed in*/
  ////////////////////////////////////////////////////////////////////////////////////////
  void fetchNewCache(String orguCode) {

    String workerURL = "http://" + server + ":" + jmxport
        + "/InvokeAction//CacheServiceManager%3Ainstance%3DCacheService%2Ccontainer%3DDataDistribution/action=requestNewCacheAllTills?action=requestNewCacheAllTills"
        + "&storeCode%2Bjava.lang.String=" + orguCode;

    try {
      URL url = new URL(workerURL);
      URLConnection conn = url.openConnection();
      // Opening the input stream sends a plain GET; the body is read to the end and printed only
      // in debug mode, and its content is never checked.
      conn.setDoOutput(false);
      BufferedReader rd = new BufferedReader(new InputStreamReader(
          conn.getInputStream()));
      String line;
      while ((line = rd.readLine()) != null) {
        if (debug) {
          System.out.println(line);
        }
      }
      rd.close();

    } catch (Exception e) {
      if (debug) {
        System.err.println("oooops");
      }
      // Errors are printed and swallowed, so the caller goes on to the next store and a failed
      // request is not retried.
      e.printStackTrace();
    }
    if (debug) {
      System.out.println("url" + workerURL);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////
  /* Request the current cache for the store that is passed in*/
  ////////////////////////////////////////////////////////////////////////////////////////
  void fetchCache(String orguCode) {

    // Builds the same request as fetchNewCache but for the requestCacheAllTills action, which the
    // constructor uses for every store not chosen for a new cache.
    String workerURL = "http://" + server + ":" + jmxport
        + "/InvokeAction//CacheServiceManager%3Ainstance%3DCacheService%2Ccontainer%3DDataDistribution/action=requestCacheAllTills?action=requestCacheAllTills"
        + "&storeCode%2Bjava.lang.String=" + orguCode;

    try {
      URL url = new URL(workerURL);
      URLConnection conn = url.openConnection();
      conn.setDoOutput(false);
      BufferedReader rd = new BufferedReader(new InputStreamReader(
          conn.getInputStream()));
      String line;
      while ((line = rd.readLine()) != null) {
        if (debug) {
          System.out.println(line);
        }
      }
      rd.close();

    } catch (Exception e) {
      if (debug) {
        System.err.println("oooops");
      }
      // As in fetchNewCache, a failure is printed and the caller carries on.
      e.printStackTrace();
    }
    if (debug) {
      System.out.println("url" + workerURL);
    }
  }

}

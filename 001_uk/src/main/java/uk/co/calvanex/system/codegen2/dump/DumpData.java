/*
 * Command-line tool that reads connection, target and filter options, opens a Database, trims its
 * table list and then fills DumpData.template with this object. main runs the constructor and
 * process in that order and ends the JVM with 0, or 1 when an exception escapes. The getters let
 * the template read the parsed settings, and they are only meaningful after process has run, since
 * database and target are set only there.
 */
package uk.co.calvanex.system.codegen2.dump;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.Template;
import uk.co.calvanex.system.codegen2.TemplateBean;
import uk.co.calvanex.system.codegen2.makeiface.Database;
import uk.co.calvanex.system.codegen2.makeiface.DatabaseTable;
import uk.co.calvanex.util.config.ParseHTMLException;

public class DumpData extends TemplateBean {

  private String[]      args;
  private String        filename       = "database.sql";
  /**
   * Both parts are dumped unless -schemaonly or -dataonly turns one off; whichever of the two
   * comes last wins.
   */
  private boolean       dumpSchema     = true;
  private boolean       dumpData       = true;
  private Database      database;
  private String        target;
  private boolean       purgeData;
  private boolean       skipTxnTables;
  private boolean       recordCountLimit;

  public static void main(String[] args) {
    int retCode = 0;

    try {
      new DumpData(args).process();
    }
    catch (ThreadDeath t) {
    }
    catch (Throwable t) {
      t.printStackTrace(System.out);
      retCode = 1;
    }
    finally {
      // Exits with retCode, which is non-zero after a failure, and also ends any threads still running.
      System.exit(retCode);
    }
  }

  private DumpData(String[] args) {
    this.args = args;
  }

  private void process() throws ParseHTMLException, IOException, ClassNotFoundException, SQLException {
    // Defaults hold until an option replaces them, and options apply in order, so -driver X
    // -source oracle ends with the Oracle driver while -source oracle -driver X keeps X.
    String driver   = "sun.jdbc.odbc.JdbcOdbcDriver";
    String protocol = "odbc";
    String dsn      = "bs22";
    String user     = "bean";
    String password = "bean";
    String schema   = null;

    boolean inTables = false;
    Vector  tables = new Vector();
    int i;

    for (i=0; i<args.length; i++) {
      if (args[i].startsWith("-")) {
        if (args[i].equals("-source")) {
          // An unrecognised -source value leaves the current driver, protocol and name as they
          // were.
          if (args[i+1].equals("access") || args[i+1].equals("odbc")) {
            driver   = "sun.jdbc.odbc.JdbcOdbcDriver";
            protocol = "odbc";
            dsn      = "BS22";
          }
          else if (args[i+1].equals("oracle")) {
            driver = "oracle.jdbc.driver.OracleDriver";
            protocol = "oracle:thin";
            dsn      = "@localhost:1521:orcl";
          }
        }
        else if (args[i].equals("-target")) {
          if (args[i+1].equals("access") || args[i+1].equals("oracle") || args[i+1].equals("oraclelite") ||
              args[i+1].equals("simple") || args[i+1].equals("mysql") || args[i+1].equals("cloudscape") ||
              args[i+1].equals("postgres") || args[i+1].equals("db2") || args[i+1].equals("db2e") ||
              args[i+1].equals("hypersonic") || args[i+1].equals("xml") || args[i+1].equals("sqlserver")) {
            target = args[i+1];
          }
          else {
            // Returns without an exception, so main still exits with 0.
            System.err.println("Unsupported target database type " + args[i+1]);
            return;
          }
        }
        else if (args[i].equals("-filename")) {
          filename = args[i+1];
        }
        else if (args[i].equals("-user")) {
          user = args[i+1];
        }
        else if (args[i].equals("-password")) {
          password = args[i+1];
        }
        else if (args[i].equals("-driver")) {
          driver = args[i+1];
        }
        else if (args[i].equals("-protocol")) {
          protocol = args[i+1];
        }
        else if (args[i].equals("-dbname")) {
          dsn = args[i+1];
        }
        else if (args[i].equals("-schema")) {
          schema = args[i+1];
        }
        else if (args[i].equals("-schemaonly")) {
          dumpSchema = true;
          dumpData   = false;
        }
        else if (args[i].equals("-dataonly")) {
          dumpSchema = false;
          dumpData   = true;
        }
        else if (args[i].equals("-purge")) {
          purgeData = true;
        }
        else if (args[i].equals("-table")) {
          inTables = true;
        }
        else if (args[i].equals("-notxn")) {
          skipTxnTables = true;
        }
        else if (args[i].equals("-limit")) {
          recordCountLimit = true;
        }
        else {
          System.out.println("Unknown option " + args[i]);
          return;
        }
      }
      else if (inTables && !args[i-1].matches("-(source|target|filename|user|password|driver|protocol|dbname|schema)")) {
        tables.addElement(args[i]);
      }
    }

    // Only -target sets target, so without it the usage text is printed and nothing is dumped.
    if (target == null) {
      System.err.println("Syntax: java uk.co.calvanex.system.codegen2.dump.util.DumpData -source dbtype -target dbtype [options]");
      System.err.println("  dbtype is: 'access' or 'oracle' or 'oraclelite' or 'simple' or 'mysql' or 'cloudscape' or 'postgres' or 'db2' or 'db2e' or 'hypersonic'");
      System.err.println("  options are:");
      System.err.println("    -filename filename");
      System.err.println("    -user user");
      System.err.println("    -password password");
      System.err.println("    -driver classname");
      System.err.println("    -protocol sub-protocol-name");
      System.err.println("    -dbname sub-name");
      System.err.println("    -schema schema");
      System.err.println("    -schemaonly|-dataonly");
      System.err.println("    -purge");
      System.err.println("    -notxn");
      System.err.println("    -table [tableName tableName ...]");
      return;
    }

    // For Oracle protocols the schema defaults to the user in upper case, e.g. -user bean gives
    // BEAN.
    if (protocol.startsWith("oracle") && schema == null)
      schema = user.toUpperCase();

    database = new Database(filename, driver, protocol, dsn, user, password, schema, null);

    // Without -notxn or a table list, the table vector is left as Database returned it.
    if (skipTxnTables || tables.size() > 0) {
      Vector v = database.getTables();

      // i advances only when nothing is removed, since a removal shifts the next table into slot
      // i.
      for (i=0; i<v.size();) {
        // && binds before ||: under -notxn, names starting with TXN in any case are removed, and a
        // table list removes names not in it by exact match, so -notxn -table TxnLog still removes
        // TxnLog.
        DatabaseTable t = (DatabaseTable)v.elementAt(i);

        // -table keeps only the tables named after it.
        if (skipTxnTables && t.getName().toUpperCase().startsWith("TXN")
            || tables.size() > 0 && !tables.contains(t.getName())) {
          v.removeElementAt(i);
        }
        else {
          ++i;
        }
      }
    }
      
    new Template(null, getClass(), "DumpData.template", this).fillIn();
  }

  public Database getDatabase() {
    return database;
  }

  public String getTarget() {
    return target;
  }

  public boolean getDumpSchema() {
    return dumpSchema;
  }

  public boolean getDumpData() {
    return dumpData;
  }

  public boolean getPurgeData() {
    return purgeData;
  }

  public boolean getRecordCountLimit() {
    return recordCountLimit;
  }

  /**
   * Always true, whatever options were given.
   */
  public boolean getUnlimitedLength() {
    return true;
  }
}

/*
 * Ant task that empties every table the connection's metadata lists for the schema pattern, or
 * drops those tables, in an order where tables holding foreign keys come before the tables they
 * point at. execute opens one connection with auto-commit off and calls three steps in order.
 * fetchTables collects the tables into a map keyed by their qualified name, initializeTables links
 * each table to the tables whose foreign keys reference it, and processTables orders them through
 * makeOrderedList and either runs DELETE or DROP statements or writes them to a file. The
 * connection is needed even when only a file is written, since the table list and quote string
 * come from its metadata.
 */
package uk.co.calvanex.tools;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class WipeDatabase extends Task
  {
    private String driver = null;
    private String url    = null;
    private String schema = null;
    private String user   = null;
    private String password = null;
    /**
     * When true each table gets DROP TABLE instead of DELETE FROM.
     */
    private boolean dropTables = false;
    /**
     * When set, statements are written to this file, ending with a COMMIT line, instead of being
     * executed.
     */
    private File sqlFile = null;
    /**
     * Names to skip, each matched either against the bare table name or against schema.name;
     * excluded tables are still ordered but get no statement.
     */
    private Vector excludes = new Vector();
    
    public void execute() throws BuildException {
      Connection conn = null;
      try
        {
          Class.forName(driver);
          conn = DriverManager.getConnection(url, user, password);
          // With auto-commit off, all statements share one transaction, so a failure part way lets
          // the finally block roll back what the database can undo.
          conn.setAutoCommit(false);
          Hashtable tables = fetchTables(conn);
          initializeTables(conn,tables);
          processTables(conn,tables);
          conn.commit();
        }
      catch (RuntimeException except)
        {
          // BuildException is an Ant RuntimeException and passes through unwrapped here; checked
          // exceptions are printed and then wrapped.
          throw except;
        }
      catch (Exception except) 
        {
          except.printStackTrace();
          throw new BuildException(except);
        }
      finally
        {
          if (conn != null)
            {
              try
                {
                  // Runs on every exit: after a successful commit the rollback has nothing left to
                  // undo, after a failure it discards the uncommitted statements; errors here are
                  // ignored so they do not replace the original exception.
                  conn.rollback();
                  conn.close();
                }
              catch (SQLException ignore)
                {
                }
            }
        }
    }

    private Hashtable fetchTables(Connection conn) throws SQLException {
      Hashtable tables = new Hashtable();
      DatabaseMetaData meta = conn.getMetaData();
      // The schema field is passed as a pattern. A null schema lists tables in every schema. Only
      // tables are listed: no views or system tables.
      ResultSet trs = meta.getTables(null, schema, null, new String[] {"TABLE"});
      while (trs.next())
        {
          // This local shadows the field and holds the table's actual schema from the metadata
          // row, which may be null.
          String schema = trs.getString("TABLE_SCHEM");
          String name = trs.getString("TABLE_NAME");
          Table table = new Table(schema,name);
          // The match uses equals, so it is case-sensitive: an exclude of AUDIT catches table
          // AUDIT in any schema, while APP.AUDIT catches it only in schema APP.
          if (excludes.contains(name) || excludes.contains(table.toString())) table.setExcluded(true);
          tables.put(table.toString(),table);
        }
      trs.close();
      return tables;
    }

    private void initializeTables(Connection conn,Hashtable tables) throws SQLException {
      DatabaseMetaData meta = conn.getMetaData();
      Enumeration elements = tables.elements();
      while (elements.hasMoreElements())
        {
          Table table = (Table)elements.nextElement();
          // getExportedKeys lists foreign keys in other tables that reference this one; each
          // referencing table becomes a child, and a multi-column key adds the same child once per
          // column, which the ordering tolerates because a placed table is not added again.
          ResultSet krs = meta.getExportedKeys(null,table.schema,table.name);
          while (krs.next())
            {
              String schema = krs.getString("FKTABLE_SCHEM");
              String name   = krs.getString("FKTABLE_NAME");
              // Referencing tables not in the fetched map, such as ones in another schema, are
              // ignored.
              Table child = (Table)tables.get(new Table(schema,name).toString());
              if (child != null) table.addChild(child);
            }
          krs.close();
        }
    }

    private void processTables(Connection conn,Hashtable tables) throws SQLException, IOException {
      BufferedWriter bw = null;
      Statement statement = null;
      if (sqlFile != null)
        {
          bw = new BufferedWriter(new FileWriter(sqlFile));
        }
      else
        {
          statement = conn.createStatement();
        }
      // Fetched once and passed to every toSql call.
      String quote = conn.getMetaData().getIdentifierQuoteString();
      try
        {
      Vector orderedList = makeOrderedList(tables);
      Enumeration elements = orderedList.elements();
      while (elements.hasMoreElements())
        {
          Table table = (Table)elements.nextElement();
          // Excluded tables were still ordered so that their children keep their place; only their
          // own statement is skipped.
          if (table.excluded) continue;
          if (dropTables)
            this.processSql(bw,statement,"DROP TABLE " + table.toSql(quote));
          else
            this.processSql(bw,statement,"DELETE FROM " + table.toSql(quote));
        }
      if (bw != null)
        {
          bw.write("COMMIT;");
          bw.newLine();
        }
        }
      finally
        {
      if (bw != null)
        {
          bw.close();
        }
      else 
        {
          statement.close();
        }
        }
    }

    private void processSql(BufferedWriter bw,Statement statement,String sql) throws IOException, SQLException {
      if (bw == null) 
        statement.execute(sql);
      else 
        {
          bw.write(sql + ";");
          bw.newLine();
        }
    }

    /**
     * Builds the statement order so each table follows all its children: if ORDERS references
     * CUSTOMER, CUSTOMER's child is ORDERS and the list holds ORDERS before CUSTOMER, whatever
     * order the Hashtable enumerates them in.
     */
    private Vector makeOrderedList(Hashtable tables) {
      Vector orderedList = new Vector();
      Stack visited = new Stack();
      Enumeration elements = tables.elements();
      while (elements.hasMoreElements())
        {
          Table table = (Table)elements.nextElement();
          makeOrderedList(table,orderedList,visited);
        }
      return orderedList;
    }

    /**
     * Depth-first walk: children are placed first, then the table itself; visited holds the
     * current path, so a child already on it is a cycle, reported on stderr and skipped, and
     * tables in a cycle appear once but in an order that may not satisfy every key.
     */
    private void makeOrderedList(Table table,Vector orderedList,Stack visited) throws BuildException {
      visited.push(table);
      // A table already placed is not walked again, which stops duplicates and repeated work.
      if (!orderedList.contains(table))
        {
          Enumeration elements = table.children.elements();
          while (elements.hasMoreElements())
            {
              Table child = (Table)elements.nextElement();
              // A table that references itself is skipped without a warning.
              if (child == table) continue;
              if (visited.contains(child))
                {
                  System.err.println("Warning circular: " + visited + "->" + child.toString());
                  continue;
                }
              else
                {
                  makeOrderedList(child,orderedList,visited);
                }
            }
          orderedList.addElement(table);
        }
      visited.pop();
    }

    /**
     * Node of the foreign-key graph: children are the tables whose foreign keys reference this
     * one.
     */
    class Table
      {
        private String schema;
        private String name;
        private Vector children = new Vector();
        private boolean excluded = false;
        Table(String schema,String name)
          {
            this.schema = schema;
            this.name   = name;
          }

        public void addChild(Table child)
          {
            children.addElement(child);
          }

        public void setExcluded(boolean value)
          {
            excluded = value;
          }

        /**
         * This string is the map key and the name that excludes match.
         */
        public String toString()
          {
            return (this.schema != null ? this.schema + "." : "") + this.name;
          }

        /**
         * The name used in the generated SQL: schema and name each in the database's identifier
         * quote, a quote inside doubled (unquoted when the database has no quote, a space).
         */
        public String toSql(String quote)
          {
            return (this.schema != null ? quote(this.schema,quote) + "." : "") + quote(this.name,quote);
          }

        private String quote(String identifier,String quote)
          {
            if (quote.trim().length() == 0) return identifier;
            // Example with quote " and name my"tab: the result is "my""tab".
            return quote + identifier.replace(quote,quote + quote) + quote;
          }
      }

    public void setDriver(String driver)
      {
        this.driver = driver;
      }

    public void setUrl(String url)
      {
        this.url = url;
      }

    public void setSchema(String schema)
      {
        this.schema = schema;
      }

    public void setUser(String user)
      {
        this.user = user;
      }

    public void setPassword(String password)
      {
        this.password = password;
      }

    public void setDroptables(boolean value)
      {
        this.dropTables = value;
      }

    public void setSqlfile(File sqlFile)
      {
        this.sqlFile = sqlFile;
      }

    /**
     * Replaces any earlier list with the comma-separated names; tokens are kept as written, so "A,
     * B" stores " B" with its leading space, and empty tokens between commas are dropped by
     * StringTokenizer.
     */
    public void setExcludes(String excludes)
      {
        this.excludes = new Vector();
        StringTokenizer st = new StringTokenizer(excludes,",");
        while (st.hasMoreElements())
          this.excludes.addElement(st.nextToken());
      }
  }

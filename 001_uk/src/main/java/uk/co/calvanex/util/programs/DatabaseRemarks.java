/*
 * Connects to a database through JDBC and prints an HTML data dictionary to standard output. The
 * output has one HTML table per database table or view, giving the table's remarks and, for each
 * column, its type, size, a required flag and remarks. Key columns are marked with a leading
 * asterisk. Command-line flags can override the default driver, URL parts, login and schema.
 */
package uk.co.calvanex.util.programs;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * 
 * <p>Title: DatabaseRemarks </p>
 * <p>Description: Show data dictionary including data remarks </p>
 */



public class DatabaseRemarks {

public static void main(String[] args) {
   try {
      String driver = "sun.jdbc.odbc.JdbcOdbcDriver";
      String protocol = "odbc";
      String dsn = "Beanstore";
      String user = "bean";
      String password = "PASSWORD_PLACEHOLDER";
      String schema = null;

      // Each recognised flag takes the next argument as its value, so -schema SALES sets schema to
      // SALES; unrecognised arguments are skipped.
      for (int i = 0; i < args.length; i++) {
         if (args[i].equals("-user")) {
            user = args[i + 1];
         } else if (args[i].equals("-password")) {
            password = args[i + 1];
         } else if (args[i].equals("-driver")) {
            driver = args[i + 1];
         } else if (args[i].equals("-protocol")) {
            protocol = args[i + 1];
         } else if (args[i].equals("-dbname")) {
            dsn = args[i + 1];
         } else if (args[i].equals("-schema")) {
            schema = args[i + 1];
         }
      }
     
      // Loading the driver class lets it register with DriverManager before the connection is
      // requested; the URL is built as jdbc:protocol:dsn.
      Class.forName(driver);
      Connection conn = DriverManager.getConnection("jdbc:" + protocol + ":" + dsn, user, password);
      DatabaseMetaData meta = conn.getMetaData();

      System.out.println("<html>");
      System.out.println("<head>");
      System.out.println("<title>" + dsn + "</title>");
      System.out.println("</head>");
      System.out.println("<body>");
      System.out.println();
      System.out.println ("<b>Key</b>");
      System.out.println (" * = Primary Key");
      System.out.println ("<p>");
      System.out.println ("NB Required column not currently accurate");
      System.out.println ("<p>");
      ResultSet rs = null;
      String[] types = {"TABLE", "VIEW"};
      // A null schema means tables are not filtered by schema; only tables and views are listed.
      rs = meta.getTables(null, schema, null, types);
      
      while (rs.next()) {
         String tableName = rs.getString("TABLE_NAME");
         ResultSet rk = null;
         Vector keyFields = new Vector();
         // Fetch Primary Keys or best Identifier
         try {
            // If the driver cannot return primary keys, the best session-scoped row identifier,
            // with nullable columns allowed, is used instead; if that also fails, no column is
            // marked.
            rk = meta.getPrimaryKeys(null, schema, tableName);
         } catch (SQLException e) {
            try {
               rk = meta.getBestRowIdentifier(null, schema, tableName,
                     DatabaseMetaData.bestRowSession, true);
            } catch (SQLException ex) {
               rk = null;
            }
         }
         if (rk != null) {
            while (rk.next()) {
               keyFields.addElement(rk.getString("COLUMN_NAME")); 
            }
            rk.close();
         }
         
         // The table's REMARKS are read here, before the column loop reuses the remarks variable
         // for each column's remarks.
         String remarks = rs.getString("REMARKS"); 
         System.out.println("<table border=1>");
         System.out.println("<tr><th>Table<th>Remarks");
         System.out.println("<tr><td>" + tableName + "<td>"  + (remarks==null?"":remarks));
         System.out.println("<tr><th>Column<th>Type<th>Size<th>Required<th>Remarks");
         ResultSet columns = meta.getColumns(null, schema, tableName, null);
         
         while (columns.next()) {
            remarks = columns.getString("REMARKS"); 
            String columnName = columns.getString("COLUMN_NAME");
            // Look for key field and see if is primary key
            for (int i=0; i<keyFields.size(); i++) {
               if (keyFields.elementAt(i).equals(columnName)) {
                  // Yes, so show in string
                  columnName = "* " + columnName;
               }
            }
            String required = "";
            // NULLABLE is an int code read as text: only 1 (nullable) leaves the cell blank, so
            // both 0 (no nulls) and 2 (unknown) show yes.
            if (!columns.getString("NULLABLE").equals("1")) {
               required = "yes";
            }
            // Column 7 of the getColumns result is COLUMN_SIZE.
            System.out.println("<tr><td>" + columnName +
                  "<td>" + columns.getString("TYPE_NAME") + 
                  "<td>" + columns.getInt(7) + 
                  "<td>" + required + 
                  "<td>" + (remarks==null?"":remarks));
         }
         columns.close();
         System.out.println("</table>");
         System.out.println("<p>");
         System.out.println();
      }
      rs.close();
      System.out.println("</body>");
      System.out.println("</html>");
      
      conn.close();
   } catch (Throwable t) {
      t.printStackTrace();
   }
}
}

package uk.co.calvanex.system.failover;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DB2FailoverDriver extends FailoverDriver {
   static {
      try {
         DriverManager.registerDriver(new DB2FailoverDriver());
      } catch (Exception e) {
         // report, so later connection failures can be traced to this
         e.printStackTrace();
      }
   }

   private Driver realDriver;

   private DB2FailoverDriver() throws ClassNotFoundException { }

   String getRealDriverClassName() {
      // The real driver class can be chosen with the db2.driver.class system property.
      String s = System.getProperty("db2.driver.class");
      if (s == null) {
         s = "COM.ibm.db2.jdbc.net.DB2Driver";
      }
      return s;
   }

   String getProtocol() { return "db2Failover"; }

   // overrides FailoverDriver
   boolean isFailover(SQLException e) {
      // Matched as substrings anywhere in the message.
      String s = e.getMessage();

      if (s.indexOf("CLI0108E")>=0) // Communication error, backend db2 is down
         return true;
      if (s.indexOf("CLI0615E")>=0) // Communication error, backend db2 is down
         return true;
      if (s.indexOf("CLI0614E")>=0) // Communication error, backend db2 is down
         return true;
      if (s.indexOf("statement closed")>=0)
         return true;

      return false;
   }
}

/*
 * Oracle variant of the failover driver. It registers itself when loaded and treats every
 * SQLException as a failover unless its text contains one of the okExceptions codes.
 */
package uk.co.calvanex.system.failover;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

public class OracleFailoverDriver extends FailoverDriver {
   private Driver realDriver;

   static String[] okExceptions =
      {
         "ORA-00000",
         "ORA-00001"
      };

   // The defaults are replaced by the values of the
   // oracleFailoverDriver bundle, when it can be loaded.
   static {
      try {
         ResourceBundle b =
            ResourceBundle.getBundle("oracleFailoverDriver");
         Enumeration e = b.getKeys();
         Vector v = new Vector();
         // Keys are ignored and only the values are kept. An empty bundle yields an empty list,
         // which makes every SQLException a failover.
         while (e.hasMoreElements()) {
            v.addElement(b.getString((String) e.nextElement()));
         }
         okExceptions = new String[v.size()];
         v.copyInto(okExceptions);
      } catch (Exception e) {
         // ignore
      }
   }

   static {
      try {
         // Static blocks run in source order, so the code list is settled before registration.
         DriverManager.registerDriver(new OracleFailoverDriver());
      } catch (Exception e) {
         // report, so later connection failures can be traced to this
         e.printStackTrace();
      }
   }

   private OracleFailoverDriver() throws ClassNotFoundException { }

   String getRealDriverClassName() {
      return "oracle.jdbc.driver.OracleDriver";
   }

   String getProtocol() { return "oracleFailover"; }

   // overrides FailoverDriver
   boolean isFailover(SQLException e) {
      // toString includes the exception class name as well as the message, and all of that text is
      // searched.
      String s = e.toString();

      for (int i=0; i<okExceptions.length; i++) {
         if (s.indexOf(okExceptions[i])>=0)
            return false;
      }

      return true;
   }
}

/*
 * Forwards each Connection call to a real connection. When a call fails with an error that
 * isFailover accepts, it reopens the connection through the driver and repeats the call once.
 * Prepared statements made from one SQL string come back wrapped so they can be prepared again
 * after a reconnect.
 */
package uk.co.calvanex.system.failover;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionProxy extends JdbcProxy {
   private FailoverDriver driver;
   private String url;
   private Properties info;
   private Connection conn;

   public ConnectionProxy(FailoverDriver driver,
                          String url, Properties info)
      throws SQLException
   {
      super(driver);
      this.driver = driver;
      this.url = url;
      this.info = info;
      // The first connection goes through the same retry loop, so construction can block for up to
      // the failover timeout.
      reConnect();
   }

   /**
    * Retries every 100 ms. Once more than the failover timeout (20000 ms by default) has passed
    * since the first try, the last SQLException is rethrown. Interrupts are ignored and the loop
    * goes on.
    */
   private void reConnect() throws SQLException {
      long start = System.currentTimeMillis();
      for (;;) {
         try {
            conn = driver.reConnect(url, info);
            return;
         } catch (SQLException e) {
            if (System.currentTimeMillis()-start>driver.getFailoverTimeout())
               throw e;
            try {
               Thread.sleep(100);
            } catch (InterruptedException ix) {
               // ignore
            }
         }
      }
   }

   /**
    * Reconnects first, so the statement is always prepared on a fresh connection.
    */
   PreparedStatement rePrepareStatement(String sql) throws SQLException {
      reConnect();
      return conn.prepareStatement(sql);
   }

   public Object invoke(Object proxy, Method method, Object[] args)
      throws Throwable
   {
      Object ret;
      try {
         ret = method.invoke(conn, args);
      } catch (Throwable e) {
         Throwable t = e;
         if (t instanceof InvocationTargetException) {
            t = ((InvocationTargetException) t).getTargetException();
         }
         // Reflection wraps the real error, so the unwrapped cause is the one tested and rethrown.
         if (!isFailover(t)) {
            throw t;
         }
         reConnect();
         try {
            ret = method.invoke(conn, args);
         } catch (InvocationTargetException ite) {
            throw ite.getTargetException();
         }
      }
      // Matches a PreparedStatement returned from a call with exactly one String argument. Calls
      // with more arguments return the raw statement.
      if (ret instanceof PreparedStatement &&
                args != null && args.length==1 &&
                args[0] instanceof String)
      {
         ret = (PreparedStatement) Proxy.newProxyInstance(
                      getClass().getClassLoader(),
                      new Class[] {PreparedStatement.class},
                      new PreparedStatementProxy(
                                 driver, this, (PreparedStatement) ret,
                                 (String) args[0]));
      }
      return ret;
   }
}

/*
 * Base JDBC driver that claims URLs of the form jdbc:<protocol>:..., strips the protocol part and
 * delegates to an already registered real driver found by class name. connect returns a Connection
 * proxy backed by ConnectionProxy. That handler reopens lost connections using reConnect,
 * getFailoverTimeout and the subclass's isFailover. The other Driver methods pass straight through
 * to the real driver.
 */
package uk.co.calvanex.system.failover;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

abstract class FailoverDriver implements Driver {
   private Driver realDriver;
   private long failoverTimeout;

   FailoverDriver() throws ClassNotFoundException {
      String className = getRealDriverClassName();
      // Loading the class lets a driver that registers itself on load appear in DriverManager. The
      // last registered instance of that class is kept, and if none is found the constructor
      // throws ClassNotFoundException.
      Class realDriverClass = Class.forName(className);
      for (Enumeration e = DriverManager.getDrivers();
           e.hasMoreElements();)
      {
         Driver d = (Driver) e.nextElement();
         if (realDriverClass.isInstance(d))
            realDriver = d;
      }
      if (realDriver == null) {
         throw new ClassNotFoundException(className);
      }

      // The property gives seconds and defaults to 20; it is stored as milliseconds, so 20 becomes
      // 20000.
      failoverTimeout =
         Integer.getInteger("beanstore.server.jdbcRetryTimeout", 20)
         .intValue()*1000L;
   }

   public Connection connect(String url, Properties info)
      throws SQLException
   {
      url = cookURL(url);
      // A URL without this driver's prefix is rejected with an SQLException.
      if (url==null)
         throw new SQLException();

      InvocationHandler connectionProxy = new ConnectionProxy(this, url, info);
      return (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                                                 new Class[] {Connection.class},
                                                 connectionProxy);
   }

   public boolean acceptsURL(String url)
      throws SQLException
   {
      url = cookURL(url);
      if (url==null)
         return false;
      return realDriver==null ? false : realDriver.acceptsURL(url);
   }

   public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
      throws SQLException
   {
      url = cookURL(url);
      if (url==null)
         throw new SQLException();
      return realDriver.getPropertyInfo(url, info);
   }

   public int getMajorVersion() {
      return realDriver.getMajorVersion();
   }

   public int getMinorVersion() {
      return realDriver.getMinorVersion();
   }

   public boolean jdbcCompliant() {
      return realDriver.jdbcCompliant();
   }

   public Logger getParentLogger() throws SQLFeatureNotSupportedException {
      return realDriver.getParentLogger();
   }

   Connection reConnect(String url, Properties info) throws SQLException {
      return realDriver.connect(url, info);
   }

   long getFailoverTimeout() {
      return failoverTimeout;
   }

   abstract String getRealDriverClassName();

   abstract String getProtocol();

   abstract boolean isFailover(SQLException e);

   /**
    * Returns null unless the URL starts with jdbc:<protocol>:, and otherwise swaps that prefix for
    * plain jdbc:. With protocol db2Failover, jdbc:db2Failover:sample becomes jdbc:sample.
    */
   private String cookURL(String url) {
      String prefix = "jdbc:" + getProtocol() + ":";
      if (!url.startsWith(prefix))
         return null;
      return "jdbc:" + url.substring(prefix.length());
   }
}

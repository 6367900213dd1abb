package uk.co.calvanex.system.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.engine2.ContextListener;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.WebContainerManagerFactory;
import uk.co.calvanex.system.iface.IContainerShutdownListener;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.util.IsAssignable;

/**
 * Maps JDBC URLs to DataSource objects and hands out connections, either from a cached DataSource
 * or from the DriverManager. Every connection is unlocked, and it is wrapped in a ProxyConnection
 * when that is configured. All state is static.
 */
public class DatabaseManager
{

    /*
    * Data Source related parameters
    */
   private static boolean noCredentialsRequired = Boolean.getBoolean("beanstore.server.datasourceNoCredentials");
   /**
    * Set from the beanstore.server.useProxyConnection system property in the static block. When
    * true, every connection handed out is a ProxyConnection tracked in connections.
    */
   private static boolean useProxyConnection = false;

   /*
    * Data Source cache
    */
   private static Hashtable drivers = new Hashtable();

   /*
    * Debug log
    */
   private static ILogHandler log = IDebug.debug.getLogHandler(DatabaseManager.class.getName());
   
   /*
    * Data Source reflection parameters (if the JAVA2 javax.sql interface is
    * detected)
    */
   private static Class dataSourceClass;
   /**
    * Chosen once at class load. It is the no-argument getConnection when
    * beanstore.server.datasourceNoCredentials is set, and the (user, password) form otherwise.
    * getConnection must pass arguments that match this choice.
    */
   private static Method getConnectionMethod;

   /*
    * Container name if we're running inside one
    */
   private static String container = null;

   private static IConfigManager config;
   /**
    * Dynamic setting, defaulting to empty, whose value is read on each unlock.
    */
   private static IConfigManager.StringConfig unlockConnectionPassword;

   static 
   {
      config = ConfigManagerFactory.findConfigManager( InstanceThread.currentInstance() );
      unlockConnectionPassword = config.getDynamicString("beanstore.server.unlockConnectionPassword", "" );

      CleanUp cleanUp = new CleanUp();
      useProxyConnection = Boolean.getBoolean("beanstore.server.useProxyConnection");

      if ( useProxyConnection )
      {
         // The shutdown listener is registered only when proxy connections are on, since only then
         // is the connections list filled.
         ContextListener.addShutdownListener(cleanUp);
      }

      /*
       * Find the name of the application if we're running in a container
       */
      container = WebContainerManagerFactory.findWebContainerManager( InstanceThread.currentInstance() ).getWebAppName();

      /*
       * Check to see if the JAVA2 javax.sql interface is available
       */
      try
      {
         // Looked up reflectively. If javax.sql is absent, both fields stay null and setDriver
         // never creates a DataSource.
         dataSourceClass = Class.forName("javax.sql.DataSource");

         if ( noCredentialsRequired )
         {
            getConnectionMethod = dataSourceClass.getMethod("getConnection", new Class[] { } );
         } else
         {
            getConnectionMethod = dataSourceClass.getMethod("getConnection", new Class[] { String.class, String.class } );
         }
      } catch (Exception e)
      {
         dataSourceClass = null;
         getConnectionMethod = null;
      }
   }

   /**
    * Associates a logical database connection name with a JDBC connection
    * driver. Optionally creates, configures and registers a DataSource using the
    * supplied classname. The Beanstore configuration can be checked for
    * connection properties relating to the connection, and these
    * settings applied to the DataSource.
    *
    * @param  dbname Logical data source name
    * @param  url    JDBC connection name or 'jndi' name for a DataSource
    * @param  className Class name for DataSource implementation
    */
   public static void setDriver(String dbname, String url, String className ) throws SQLException
   {
      try
      {
         /*
          * Check to see if the connection has already been initialised; if not,
          * initialise the connection
          */
         Object dataSource = drivers.get(url);

         // The cache is keyed by URL, not dbname. A later call for a URL already cached does
         // nothing, even with a different dbname or class name.
         if (dataSource == null)
         {
            if (url.startsWith("jdbc:jndi:"))
            {
               /*
                * Try to find a pre-defined DataSource object using JNDI
                */
               Class c = Class.forName("javax.naming.InitialContext");
               // The JNDI name is the URL after the 10-character prefix "jdbc:jndi:", so
               // "jdbc:jndi:jdbc/pos" looks up "jdbc/pos". The InitialContext is built from the
               // NetworkConfig properties.
               dataSource = c.getMethod("lookup", new Class[] {String.class}).invoke(c.getConstructor(new Class[] { Hashtable.class }).newInstance(new Object[] {NetworkConfig.getProperties()}), new Object[] {url.substring(10)});
            } else
            {
               /*
                * Otherwise attempt to create a DataSource object of the class
                * name supplied, which will return with a null if such an object
                * cannot be created.
                */
               Class c = Class.forName(className);

               /*
                * Check to see if the JAVA2 javax.sql interface is available;
                * if so, use a DataSource; otherwise just use the class name as
                * a Driver and hope for the best (assume it implements the
                * appropriate logic to register itself with the DriverManager as
                * part of the class loading process)
                */
               if (dataSourceClass != null && IsAssignable.from(dataSourceClass, c)) dataSource = c.newInstance();

               // Only reached with a DataSource instance. A plain driver class has only been
               // loaded, and is assumed to have registered itself with the DriverManager.
               if (dataSource != null)
               {
                  /*
                   * If we're to use JAVA2 JDBC, check to see if there is a
                   * beanstore.dbname.properties.name setting with the same name as
                   * any parameter in the DataSource bean. If so, set this
                   * property to the value of the parameter.
                   */
                  PropertyDescriptor pd[] = Introspector.getBeanInfo(dataSource.getClass()).getPropertyDescriptors();

                  for (int i = 0; i < pd.length; i++)
                  {
                     // Only String-typed bean properties are configured from
                     // beanstore.<dbname>.properties.<name>.
                     if (IsAssignable.from(String.class, pd[i].getPropertyType()))
                     {
                        String name = pd[i].getName();
                        String value = NetworkConfig.getString("beanstore." + dbname + ".properties." + name, null);
                        
                        // An unconfigured URL property falls back to the url argument itself.
                        if ( value==null && name.equalsIgnoreCase("URL") ) value = url;
     
                        Method writeMethod = pd[i].getWriteMethod();
                        
                        // Read-only properties and unset values are skipped, leaving the
                        // DataSource's own default.
                        if (writeMethod != null && value != null) 
                        {
                           writeMethod.invoke( dataSource, new Object[] { (Object)value } );
                        }
                     }
                  }
               }
            }

            /*
             * If we managed to find or create a DataSource object, place it in
             * the table; otherwise, we'll have to use the driver manager
             */
            if (dataSource != null) drivers.put(url, dataSource);
         }
      } catch (InvocationTargetException e)
      {
         // Unwraps exceptions thrown by the lookup or a setter, so an SQLException from the driver
         // reaches the caller unchanged. Anything else becomes an SQLException carrying its text.
         Throwable t = e.getTargetException();
         if (t == null) t = e;
         throw (t instanceof SQLException ? (SQLException) t : new SQLException(t.toString()));
      } catch (Exception e)
      {
         // Covers class loading, instantiation and introspection failures, including an unknown
         // class name.
         throw new SQLException(e.toString());
      }
   }

   /**
    * Returns a Connection for the associated logical data source name. When
    * proxy connections are enabled, this connection is registered on the
    * connections list so that connections left open can be reported when the
    * container shuts down.
    *
    * @param  url JDBC connection name or 'jndi' name for a DataSource
    * @param  user User name
    * @param  password Password
    * @return Connection An open DatabaseConnection
    */
   public static Connection getConnection(String url, String user, String password ) throws SQLException
   {
      Connection connection = null;

      Object dataSource = drivers.get(url);

      // No cached DataSource for this URL, so connect through the DriverManager, which needs a
      // registered driver that accepts the URL.
      if (dataSource == null)
      {
         Properties info = new Properties();

         /*
          * Build the user name and password
          */
         info.put("user", (user == null ? "" : user ));
         // Null credentials are sent as empty strings because Properties, being a Hashtable,
         // rejects null values.
         info.put("password", (password == null ? "" : password ));

         /*
          * Build the program name and machine name
          */
         String programName;
         String cl[] = CommandLine.getCommandLine();

         // A non-null command line marks a client process, and its arguments are appended:
         // {"a","b"} gives "Beanstore Client a b".
         if (cl != null)
         {
            programName = "Beanstore Client";

            for (int i = 0; i < cl.length; i++) 
            {
               programName += ( ' ' + cl[i] );
            }
         } else if (container != null)
         {
            programName = container;
         } else programName = "Beanstore Server";

         // Takes the form user:dir@host. The @host part is left off if the local host name cannot
         // be resolved.
         String machineName = System.getProperty("user.name") + ':' + System.getProperty("user.dir");

         try
         {
            machineName += ( '@' + InetAddress.getLocalHost().getHostName() );
         } catch (Exception e)
         {
         }

         // Sent to the driver as extra connection properties alongside the credentials.
         info.put("v$session.program", programName);
         info.put("v$session.machine", machineName);

         /*
          * Make the connection
          */
         connection = DriverManager.getConnection(url, info);

         // Connections from either path must pass unlock before they are wrapped and returned.
         if (!unlock(connection)) throw new SQLException("Database Manager: Connection Locked");

         return wrap(connection);
      } else
      {
         /*
          * If a DataSource has been configured, ask the DataSource object for a
          * connection
          */

         try
         {
            // The argument count must match the getConnection method chosen in the static block.
            if (noCredentialsRequired) connection = (Connection) getConnectionMethod.invoke(dataSource, new Object[] {});
            else connection = (Connection) getConnectionMethod.invoke(dataSource, new Object[] { user, password });

            if (!unlock(connection)) throw new SQLException("Database Manager: Connection Locked");

            return wrap(connection);
         } catch (InvocationTargetException e)
         {
            Throwable t = e.getTargetException();
            if (t == null)
            {
               t = e;
            }
            throw (t instanceof SQLException ? (SQLException) t : new SQLException(t.toString()));
         } catch (Exception e)
         {
            throw new SQLException(e.toString());
         }
      }
   }

   /**
    * Unlocks a connection, if possible, supplying the unlock password. If the unlock fails, the 
    * connection is closed and will be rejected. Some drivers do not provide the
    * necessary unlock methods. These drivers are accepted without further verification.
    * 
    * @param connection   Open connection just obtained from driver or DataSource
    * @return boolean     If true the connection is unlocked, otherwise it has been closed and must be rejected since the password failed.
    * @throws SQLException On database error; the connection has then been closed.
    */
   private static boolean unlock(Connection connection) throws SQLException
   {
      boolean unlocked = false;
      /*
       * Standardise connections to implement an unlock method when
       * appropriately configured to lock connections
       */
      try
      {
         // Looked up on the runtime class, so a driver without a public unlock(String) method is
         // accepted as it is.
         Method unlockMethod = connection.getClass().getMethod("unlock", new Class[] { String.class });

         // The method must return a Boolean. False rejects the connection.
         unlocked = ((Boolean) unlockMethod.invoke(connection, new Object[] { unlockConnectionPassword.value }) ).booleanValue();
         return unlocked;
      } catch (NoSuchMethodException e)
      {
         unlocked = true;
         return true;
      } catch (Exception e)
      {
         // Any other failure, including one thrown by unlock itself, is reported as an
         // SQLException carrying its text.
         throw new SQLException(e.toString());
      } finally
      {
         // A rejected connection is closed here, so that it does not stay open at the database.
         if (!unlocked) connection.close();
      }
   }
   

   /**
    * Wraps the connection with the proxy if so configured and adds to list of
    * outstanding connections.
    * 
    * @param connection   Connection just obtained from driver or DataSource
    * @return             Proxy connection if configured, otherwise the connection itself.
    */
   private static Connection wrap(Connection connection)
   {
      // Only proxy connections are tracked. Plain ones are returned untouched and never appear in
      // connections.
      if (useProxyConnection)
      {
         ProxyConnection proxy = new ProxyConnection(connection);
         connections.add(proxy);

         return proxy;
      } else
      {
         return connection;
      }
   }

   /**
    * Removes a proxy connection from the connections collection
    * when it is closed down.
    *
    * @param con ProxyConnection to remove
    */
   public static void removeConnection(ProxyConnection con)
   {
      connections.removeElement(con);
   }

   

   public static Vector getConnections()
   {
      // Returns the live Vector itself, so callers see later additions and removals.
      return connections;
   }

   /*
    * Outstanding connections
    */
   private static Vector connections = new Vector();

   
  /**
   * Registered only when proxy connections are enabled. At container shutdown it logs each
   * connection still open, with the exception recorded for it.
   */
  public static class CleanUp implements IContainerShutdownListener
   {

      public void shutdown(String container) 
      {

        /*
         * Warn about any outstanding connection objects that have not been closed
         */
         Vector openConnections = DatabaseManager.getConnections();
         log.logTrace(openConnections.size() + " Connections are still Open");

         Enumeration elements = openConnections.elements();

         while (elements.hasMoreElements()) 
         {
            // The cast holds because wrap adds only ProxyConnection instances.
            ProxyConnection p = (ProxyConnection) elements.nextElement();
            log.logWarn("Connection Still Open! :" + p.getConnection(), p.getException());

         }

      }
   }   
}

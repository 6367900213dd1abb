/*
 * Connects to the Beanstore SQL database; the JDBC URL, user, password and driver class each come
 * from a configuration key with a fallback value.
 */
package uk.co.calvanex.system.stats.server.Beanstore;

import java.sql.SQLException;

import uk.co.calvanex.system.base.server.BasicSQLDatabase;

/**
 * The Beanstore database.
 */

public class Database extends BasicSQLDatabase
 {
  /**
   * Create the database.
   */

  public Database() throws SQLException
   {
    // With the fallback values, the URL is built as "jdbc:" + "odbc" + ":" + "Beanstore", giving
    // jdbc:odbc:Beanstore.
    super("Beanstore","jdbc:"+getConfigString("beanstore.Beanstore.protocol","odbc")+":"+
     getConfigString("beanstore.Beanstore.dbname","Beanstore"),
     getConfigString("beanstore.Beanstore.user",null),
     getConfigString("beanstore.Beanstore.password",null),
     getConfigString("beanstore.Beanstore.driver","sun.jdbc.odbc.JdbcOdbcDriver"));
   }
 }

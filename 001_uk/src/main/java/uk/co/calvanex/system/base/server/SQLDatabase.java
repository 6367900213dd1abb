/*
 * A named SQL database whose JDBC settings come from beanstore.<name>.* configuration keys, with
 * defaults for any that are missing.
 */
package uk.co.calvanex.system.base.server;

import java.sql.SQLException;

/**
 * SQL database configured from the beanstore.&lt;name&gt;.* settings
 *
 */
public class SQLDatabase extends BasicSQLDatabase {
  public SQLDatabase(String name) throws SQLException {
    // The URL is jdbc:<protocol>:<dbname>, where the protocol defaults to odbc and dbname defaults
    // to the name itself. User and password default to null.
    super(name, "jdbc:" + getConfigString("beanstore." + name + ".protocol", "odbc") + ":" + getConfigString("beanstore." + name + ".dbname", name),
                getConfigString("beanstore." + name + ".user", null),
                getConfigString("beanstore." + name + ".password", null),
                getConfigString("beanstore." + name + ".driver", "sun.jdbc.odbc.JdbcOdbcDriver"));
  }
}

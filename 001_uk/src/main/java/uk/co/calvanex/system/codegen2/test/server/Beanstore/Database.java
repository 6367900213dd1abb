/*
 * Connects to the Beanstore database. The JDBC URL is built as "jdbc:" plus the protocol, ":" and
 * the dbname settings, defaulting to the hsqldb:hsql protocol and the HSQLDB driver. User and
 * password are null unless configured.
 */
package uk.co.calvanex.system.codegen2.test.server.Beanstore;

import java.sql.SQLException;

import uk.co.calvanex.system.base.server.BasicSQLDatabase;

/**
 * The Beanstore database, connected through the beanstore.Beanstore.* settings.
 */
public class Database extends BasicSQLDatabase
{
    public Database() throws SQLException
    {
        super("Beanstore",
            "jdbc:" + getConfigString("beanstore.Beanstore.protocol", "hsqldb:hsql") +
                ":" + getConfigString("beanstore.Beanstore.dbname", "//127.0.0.1:9001/beanstore"),
            getConfigString("beanstore.Beanstore.user", null),
            getConfigString("beanstore.Beanstore.password", null),
            getConfigString("beanstore.Beanstore.driver", "org.hsqldb.jdbcDriver"));
    }
}

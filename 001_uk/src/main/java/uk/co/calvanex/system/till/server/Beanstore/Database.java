/*
 * Builds the JDBC settings for the "Beanstore" database from configuration entries, falling back
 * to defaults, and hands them to the BasicSQLDatabase constructor.
 */
package uk.co.calvanex.system.till.server.Beanstore;

import java.sql.SQLException;

import uk.co.calvanex.system.base.server.BasicSQLDatabase;

public class Database extends BasicSQLDatabase {

    // Connection settings come from the beanstore.Beanstore.* configuration entries.
    public Database() throws SQLException {

        // The URL joins "jdbc:", the protocol and the database name, so with both defaults it
        // becomes "jdbc:odbc:Beanstore"; user and password default to null.
        super("Beanstore",
            "jdbc:" + getConfigString("beanstore.Beanstore.protocol", "odbc") +
                ":" + getConfigString("beanstore.Beanstore.dbname", "Beanstore"),
            getConfigString("beanstore.Beanstore.user", null),
            getConfigString("beanstore.Beanstore.password", null),
            getConfigString("beanstore.Beanstore.driver", "sun.jdbc.odbc.JdbcOdbcDriver"));
    }
}

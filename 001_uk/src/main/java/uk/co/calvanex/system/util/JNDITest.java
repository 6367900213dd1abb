/*
 * Serves as its own naming context factory and resolves every lookup name as a JDBC URL, returning
 * a new Oracle data source set to that URL, or null after printing the stack trace if that fails.
 */
package uk.co.calvanex.system.util;

import java.sql.SQLException;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleDataSource;

public class JNDITest extends InitialContext implements InitialContextFactory {
    private static Class c = OracleDriver.class;

    public JNDITest() throws NamingException {
    }

    public Context getInitialContext(Hashtable environment) throws NamingException {
        return new JNDITest();
    }

    /**
     * Left empty, so building this context reads nothing from the environment.
     */
    protected void init(Hashtable environment) {
    }

    public Object lookup(String url) {
        try {
            OracleDataSource ods = new OracleDataSource();
            ods.setURL(url);
            return ods;
        } catch (SQLException ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

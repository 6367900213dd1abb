/*
 * Opens a database connection from the pooled DataSource bound in JNDI as "jdbc/DefaultPooledDS".
 * It does a fresh lookup on every call and turns any failure into a VException whose message
 * includes the cause.
 */
package uk.co.calvanex.system.common;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import uk.co.calvanex.system.error.VException;

public class DatabaseManager {

    public DatabaseManager() {
    }

    public static Connection getDatabaseConnection() throws VException {

        try {

           Context jndiContext = new InitialContext();
           DataSource ds =
                (DataSource) jndiContext.lookup("jdbc/DefaultPooledDS");
           Connection c = ds.getConnection();
           return c;

          // Connection.close() returns the connection to the pool
        }

        
        
        catch  ( Exception e ) {
            
            throw new VException( "DatabaseManager.getConnection "+ e );
        }
     
    }
}

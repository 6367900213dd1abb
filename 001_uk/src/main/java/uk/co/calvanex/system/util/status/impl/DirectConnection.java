/*
 * Checks the databases over JDBC and records one service entry per database. On the first call,
 * and again after every thousand further calls, process asks database 0 for the highest
 * destinationDataStore number, which sets how many databases exist. Each call then queries
 * VERSION_CONTROL on databases 0 through that number and stores true or false per index.
 * Connection settings come from NetworkConfig through ConnectionFactory objects, which are created
 * on first use for each index and then kept.
 */
package uk.co.calvanex.system.util.status.impl;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.util.DatabaseManager;
import uk.co.calvanex.system.util.status.OnlineStatus;

/**
 * Checks direct database connection status
 */
public class DirectConnection
    implements IKeepaliveService
{
    private ServletContext context;
    /**
     * Indexed by database number; grows when a higher index is requested.
     */
    private ConnectionFactory[] factories = new ConnectionFactory[7];
    /**
     * Highest database index to check. It stays -1 until the first successful refresh, so the
     * per-database loop is skipped and the next call retries the refresh.
     */
    private int maximum = -1;
    private int count;
    
    public void initialize( ServletConfig config )
    {
        this.context = config.getServletContext();        
    } /* end initialize() */
    
    protected Connection getConnection( int index )
        throws SQLException
    {
        // Example: index 9 with length 7 grows the array to 10 and keeps the existing factories.
        if( index >= factories.length )
        {
            ConnectionFactory[] f = new ConnectionFactory[index + 1];
            System.arraycopy( factories, 0, f, 0, factories.length );
            factories = f;
        } /* end if */
        
        if( factories[index] == null )
            factories[index] = new ConnectionFactory( index );    
        
        return factories[index].getConnection();
    } /* end getConnection() */    

    public void process( HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        // When maximum is negative, the short-circuit skips the increment. Otherwise the refresh
        // runs on the call that pushes count to 1001, and count then restarts at 0.
        if( maximum < 0
            || ++count > 1000 )
        {
            this.count = 0;
            boolean ok = false;
            
            try {
                Connection conn = getConnection( 0 );
                
                try {
                    int m = 0;
                    
                    Statement stmt = conn.createStatement();
                    ResultSet res = stmt.executeQuery(
                        "SELECT ASPV_VALUE FROM APP_SUBSYS_PARMVAL V,APP_SUBSYS_PARAM P "
                        + "WHERE V.ASSP_ID=P.ASSP_ID AND P.ASSP_NAME='destinationDataStore'" );
                    
                    // Example: values 0, 2 and 1 give maximum 2, so databases 0, 1 and 2 are
                    // checked; no rows gives 0. A non-numeric value aborts the refresh, leaving
                    // maximum unchanged and marking database 0 down.
                    while( res.next() )
                    {
                        String s = res.getString( 1 );                        
                        int n = Integer.parseInt( s );
                        
                        if( m < n )
                            m = n;  
                    } /* end while */
                    
                    res.close();
                    stmt.close();
                    
                    maximum = m;
                    ok = true;
                    
                } finally {
                    conn.close();
                }
            } catch( Exception ex ) {
                context.log( "Error connecting to database 0 " + ex );
            } /* end try */
            
            OnlineStatus.setServiceStatus( 0, ok );
        } /* end if */
        
        // Database 0's entry is written again here, so on a refresh this result replaces the one
        // recorded above.
        for( int index = 0; index <= maximum; index++ ) {
            boolean ok = false;
            
            try {
                Connection conn = getConnection( index );
                
                try {                    
                    Statement stmt = conn.createStatement();
                    ResultSet res = stmt.executeQuery( "SELECT * FROM VERSION_CONTROL" );
                    // Only whether the query runs matters; an empty table still counts as up.
                    res.next();
                    res.close();
                    stmt.close();
                    
                    ok = true;
                    
                } finally {
                    conn.close();
                }
            } catch( Exception ex ) {
                context.log( "Error connecting to database " + index + " " + ex );
            } /* end try */
            
            OnlineStatus.setServiceStatus( index, ok );          
        } /* end for */            
    } /* end process() */
    
    /**
     * With multipleDatabases off, every index reads the plain Corporate keys, so all indexes reach
     * the same database.
     */
    static class ConnectionFactory
    {
        private String url;
        private String user;
        private String password;
        
        ConnectionFactory( int index )
            throws SQLException
        {
            String dbname = "Corporate";
            
            if( NetworkConfig.getBoolean( "beanstore.server.multipleDatabases" ))
                dbname += index;
            
            String className = NetworkConfig.getString( "beanstore." + dbname + ".driver", null );
            // With the defaults this yields jdbc:jndi:jdbc/CDB.
            url = "jdbc:" + NetworkConfig.getString( "beanstore." + dbname + ".protocol", "jndi" ) + ":"
                + NetworkConfig.getString( "beanstore." + dbname + ".dbname", "jdbc/CDB" );
            user = NetworkConfig.getString( "beanstore." + dbname + ".user", "pcms_data_manager" );
            password = NetworkConfig.getString( "beanstore." + dbname + ".password", "CHANGE_ME" );
    
            DatabaseManager.setDriver( dbname, url, className);
        } /* end constructor */
          
        Connection getConnection()
            throws SQLException
        {
            return DatabaseManager.getConnection( url, user, password );
        }
    } /* end ConnectionFactory */    
}

/*
 * Carries one SQL text, its positional argument values and the index of the server to run it on,
 * which stays 0 with the two-argument constructor.
 */
package uk.co.calvanex.system.query;

import java.util.Vector;

public class QStatement {
    
    public String sql;
    public Vector arguments;
    public int serverIndex = 0;
    
    public QStatement( final String sql, final Vector arguments ) {
        this.sql = sql;
        this.arguments = arguments;
    }

    public QStatement( final String sql, final Vector arguments, final int serverIndex ) {
        this.sql = sql;
        this.arguments = arguments;
        this.serverIndex = serverIndex;
    }
    
    @Override
    public String toString() {
        String s = this.sql;
        // With arguments [5, null], "SELECT 1" prints as "SELECT 1 args=5,null"; with no arguments
        // the SQL alone is returned.
        for ( int i = 0; i < this.arguments.size(); i++ ) {
            if ( i == 0 ) {
                s += " args=";
            } else {
                s += ",";
            }
            final Object o = this.arguments.elementAt( i );
            if ( o == null ) {
            	s += "null";
            } else {
            	s += o.toString();
            }
        }
        return s;
    }
}

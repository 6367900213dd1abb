package uk.co.calvanex.system.common;

import java.math.BigDecimal;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.ITableServer;

public abstract class BaseLookup  implements ITableServer {

    public static final BigDecimal ZERO = new BigDecimal(0);

	
    /**
     * Get the home interface object for the given bean reference.
     * 
     * @param name The bean JNDI reference
     * @return The home interface object
     */
    protected EJBHome getHome( String name) throws VException {
        // A new InitialContext is made on every call and not kept. An object bound under the name
        // that is not an EJBHome throws ClassCastException.
        Context ctx = null;
        try {
            ctx = new InitialContext();
            EJBHome home = (EJBHome) ctx.lookup( name);
            return( home);
        }
        catch( NamingException ex) {
            throw new VException( "AbstractStatelessSession.getHome "+ ex);
        }
        finally {
            if( ctx != null) {
                try {
                    ctx.close();
                }
                catch( NamingException ex) {
                    // ignore close failure
                }
            }
        }
    }
}

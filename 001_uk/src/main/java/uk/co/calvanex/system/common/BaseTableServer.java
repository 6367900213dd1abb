/*
 * Default table server that supplies a JNDI home lookup plus null-returning or empty versions of
 * the ITableServer and ISupport operations shown. Subclasses override only what they support.
 * Every fetch method returns null, and the mutation, listener, terminate and audit methods do
 * nothing. getDatabaseClassName reports the BeansApplet name.
 */
package uk.co.calvanex.system.common;

import java.math.BigDecimal;
import java.util.Vector;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface.server.IUpdateListener;

public abstract class BaseTableServer  extends BeansApplet implements ITableServer, ISupport {
    /**
     * Instance field, so each server holds its own zero value.
     */
    protected BigDecimal ZERO = new BigDecimal( 0);


    protected EJBHome getHome( String name) throws VException {
        try {
            // A fresh context is created for every call and closed in the inner finally, even when
            // the lookup fails.
            Context ctx = new InitialContext();
            try {
                EJBHome home = (EJBHome) ctx.lookup( name);
                return( home);
            }
            finally {
                // If close throws after a successful lookup, the home is discarded and a
                // VException is raised instead.
                ctx.close();
            }
        }
        catch( NamingException ex) {
            // Both lookup and close failures become a VException that includes the JNDI name.
            throw new VException( "BaseTableServer.getHome("+ name +") "+ ex);
        }
    }


    /**
     * Callers get null from every fetch method until a subclass overrides it.
     */
    public Object /*iData*/ fetchEqual( String className, Object[] key) throws VException {
        return null;
    }


    public Vector /*iData[]*/ fetchBy( String className, String keyName, Object key) throws VException {
        return null;
    }


    public Vector /*iData[]*/ fetchAll( String className) throws VException {
        return null;
    }


    public IHandle fetchCondition( String className, String condition) throws VException {
        return null;
    }


    public IHandle fetchConditionEx( String className, String condition) throws VException {
        return null;
    }


    public IHandle fetchCondition( String className, Object key, String condition) throws VException {
        return null;
    }


    public IHandle fetchOpen( String className, boolean reverse) throws VException {
        return null;
    }


    public IHandle fetchOpen( String className, Object key, boolean reverse) throws VException {
        return null;
    }


    /**
     * The match and exceed arguments are ignored by this default.
     */
    public IHandle fetchOpen( String className, Object[] key, int match, int exceed, boolean reverse) throws VException {
        return null;
    }


    /**
     * The database class name defaults to the name inherited from BeansApplet.
     */
    public String getDatabaseClassName() { return getName(); }


    public void setDatabaseServer( IDatabaseConnection dbServer) {}


    public void deleteAll() throws VException {}


    public void delete( Object record) throws VException {}


    public void update( Object record) throws VException {}


    public void insert( Object record) throws VException {}


    public void post( Object record) throws VException {}


    public void replace( Object record) throws VException {}


    public void addUpdateListener( IUpdateListener listener) {}


    public void removeUpdateListener( IUpdateListener listener) {}


    public void terminate() {}


    /**
     * Audit hooks are empty and protected, so only subclasses can give them behaviour.
     */
    protected void auditUpdate( IFlattened data) {}


    protected void auditInsert( IFlattened data) {}


    protected void auditDelete( IFlattened data) {}


    protected void auditRead( IFlattened data) {}


}

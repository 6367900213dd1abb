package uk.co.calvanex.system.common;

import java.math.BigDecimal;
import java.rmi.RemoteException;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Skelton functions for a bean class. The bean class or one of its supper classes
 * must provide a method declared as - 
 * 
 * protected String getBeanName() { return BeanName; }
 * 
 * This allows for more meaningful error messages.
 */

abstract public class AbstractEntity implements EntityBean {

	protected static final BigDecimal ZERO = new BigDecimal(0);
	protected static final BigDecimal ONE = new BigDecimal(1);
	protected static final BigDecimal MAX_LCOUNT = new BigDecimal(999999999);

	/** EntityContext. */
	public    EntityContext entityContext;
	private   Context ctx;

	/**
	 * The context is created on first use and reused. ejbPassivate closes and clears it, so the
	 * next use builds a new one.
	 */
	protected Context getContext( ) throws NamingException {
		if(ctx==null)
		    ctx = new InitialContext();
		return ctx;
	}

	/**
	 * Get the home object for the bean.
	 * 
	 * @param homeName The name of the bean.
	 * 
	 * @return The home object for the bean.
	 */

	protected Object getHome( String homeName) throws RemoteException {
		try {
		    return getContext().lookup( homeName);
		}
		catch( NamingException ne) {
			// The message starts with getBeanName(), which subclasses override to name the bean.
			throw new RemoteException( getBeanName() +".getHome(). Bean "+ homeName+"could not be found", ne);
		}
	}

	/**
	 * Intended to be overridden in the bean class. Makes for more meaningful
	 * error messages.
	 * 
	 * @return The name of this bean, empty-string by default.
	 */

	protected String getBeanName( ) {
		return "";
	}

	// EntityBean interface

	private void    entityInit( ){
		
	}
	
	public void     ejbActivate( ) throws RemoteException {}
	
	/**
	 * Errors from closing are ignored so they never stop passivation.
	 */
	public void     ejbPassivate( ) throws RemoteException {
		try {
			if( ctx != null) {
			    Context closing = ctx;
			    ctx=null;
			    closing.close();
			}
		 }
		 catch( Exception e) {
			// No action.
		 }
	}
		
	/**
	 * Kept in a public field until unsetEntityContext clears it to null.
	 */
	public void     setEntityContext( EntityContext entityContext) throws RemoteException { 
		this.entityContext = entityContext;
	}
		
	public void     unsetEntityContext( ) throws RemoteException {
		this.entityContext = null;
		
	}
	
	/**
	 * @see javax.ejb.EntityBean#ejbLoad()
	 * @throws RemoteException
	 */
	public void     ejbLoad( ) throws RemoteException { }
	
	/**
	 * @see javax.ejb.EntityBean#ejbStore()
	 * @throws RemoteException
	 */
	public void     ejbStore( ) throws RemoteException { }
	
	/**
	 * @see javax.ejb.EntityBean#ejbRemove()
	 * @throws RemoteException
	 */
	public void     ejbRemove( ) throws RemoteException { }

}

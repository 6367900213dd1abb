package uk.co.calvanex.system.common;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/** Home object for GeneralBean.
 *  
 */
 
 
 public interface GeneralHome extends EJBHome
{
    /** Create a <code>GeneralBean</code> instance.
     *
     *  @return A new <code>GeneralRemote</code> instance.
     *
     */
    public GeneralRemote create()
        throws CreateException,RemoteException;
}

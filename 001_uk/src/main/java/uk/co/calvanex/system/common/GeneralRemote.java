package uk.co.calvanex.system.common;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/** Remote interface for GeneralBean.
 *  
 */ 
 
 public interface GeneralRemote extends EJBObject
{
    /** Returns the name of the bean.
     */
    public String getBeanName() throws RemoteException;
    
    /** Processes the object passed to it as a General Request. 
     */
    public GeneralResponse process(GeneralRequest request) throws RemoteException;
}

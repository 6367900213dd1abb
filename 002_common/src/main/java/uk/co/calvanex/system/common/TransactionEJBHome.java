package uk.co.calvanex.system.common;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/** 
 *We need an EJB local home interface for the bean, this again exposes the
 *set of local component interfaces clients can use.
 */
public interface TransactionEJBHome
  extends EJBLocalHome
{
  /**
   * Called from our MDB to obtain an EJB local to this VM
   */
  TransactionEJB create() throws CreateException;
}

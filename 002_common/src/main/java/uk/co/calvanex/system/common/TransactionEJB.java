package uk.co.calvanex.system.common;

import javax.ejb.EJBLocalObject;
import javax.jms.Message;

public interface TransactionEJB
  extends EJBLocalObject
{
  /**
  *Process our payload message. Main operation for the server.
  */
  public void processMessage(Message _msg) throws Exception;
}

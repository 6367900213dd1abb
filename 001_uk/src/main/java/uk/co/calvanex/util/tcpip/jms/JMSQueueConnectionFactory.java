/*
 * Creates queue connections: only the no-argument createQueueConnection works, returning a new
 * connection on each call, while the generic and credential-taking variants throw JMSException.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;

public class JMSQueueConnectionFactory implements QueueConnectionFactory
{
  public QueueConnection createQueueConnection() throws JMSException
  {
    return new JMSQueueConnection();
  }

  // Methods that throw exceptions.

  public Connection createConnection() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Connection createConnection(String userName, String password) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  /**
   * Credentials are not accepted; use the no-argument form instead.
   */
  public QueueConnection createQueueConnection(String userName, String password) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }
}

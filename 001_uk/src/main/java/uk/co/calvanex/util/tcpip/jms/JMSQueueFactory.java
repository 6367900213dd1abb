/*
 * Static entry point that builds a new queue and a new connection factory on each call.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;

public class JMSQueueFactory
{
  public static Queue createQueue()
  {
    return new JMSQueue();
  }

  public static QueueConnectionFactory createQueueConnectionFactory()
  {
    return new JMSQueueConnectionFactory();
  }
}

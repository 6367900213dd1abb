/*
 * Delivers by registration: setting a listener registers this receiver with its queue, and close
 * unregisters it. The synchronous receive calls throw JMSException, so callers get messages only
 * through the listener.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class JMSQueueReceiver implements QueueReceiver
{
  private Queue queue;
  private MessageListener listener;

  public JMSQueueReceiver(Queue queue) throws JMSException
  {
    this.queue = queue;
  }

  public Queue getQueue() throws JMSException
  {
    return queue;
  }

  public void close() throws JMSException
  {
    ((JMSQueue)queue).setReceiver(null);
  }

  public MessageListener getMessageListener() throws JMSException
  {
    return listener;
  }

  /**
   * The listener is stored before registering, so it is already in place once the queue holds this
   * receiver; a queue that is not a JMSQueue makes the cast throw ClassCastException.
   */
  public void setMessageListener(MessageListener listener) throws JMSException
  {
    this.listener = listener;
    ((JMSQueue)queue).setReceiver(this);
  }

  // Methods that throw exceptions.

  public String getMessageSelector() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Message receive() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Message receive(long timeOut) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Message receiveNoWait() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }
}

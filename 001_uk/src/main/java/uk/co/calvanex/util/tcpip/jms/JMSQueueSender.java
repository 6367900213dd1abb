/*
 * Sends messages by handing each one to the queue it was built with; the session creates it
 * through the package-private constructor. Only send(Message) and getQueue work, while delivery
 * options, the other send overloads and their getters and setters throw JMSException, and close
 * does nothing.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSender;

public class JMSQueueSender implements QueueSender
{
  private Queue queue;

  /**
   * Package-private so senders come from the session; the queue is not checked here, so a null or
   * foreign queue fails only when a message is sent.
   */
  JMSQueueSender(Queue queue)
  {
    this.queue = queue;
  }

  /**
   * The queue must be a JMSQueue: any other Queue makes the cast throw ClassCastException, and a
   * null queue gives NullPointerException. Delivery mode, priority and time to live are not
   * applied on this path.
   */
  public void send(Message message) throws JMSException
  {
    ((JMSQueue)queue).send(message);
  }

  public Queue getQueue()
  {
    return queue;
  }

  // Methods that throw exceptions. 

  public void setDeliveryMode(int deliveryMode) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public long getTimeToLive() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public int getDeliveryMode() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void setDisableMessageTimestamp(boolean disable) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public boolean getDisableMessageTimestamp() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Destination getDestination() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void setDisableMessageID(boolean disable) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  /**
   * Overloads that take a destination or delivery options throw even when the destination is this
   * sender's own queue.
   */
  public void send(Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void send(Queue queue, Message message) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void send(Queue queue, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void send(Destination destination, Message message) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void send(Destination destination, Message message, int deliveryMode, int priority, long timeToLive) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public boolean getDisableMessageID() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void setTimeToLive(long timeToLive) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public int getPriority() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void setPriority(int priority) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  // Dummy methods

  public void close()
  {
  }
}

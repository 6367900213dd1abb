/*
 * Session for the queue connection: it creates senders and receivers bound to a given queue and
 * makes new bytes and text messages. It has no fields, so each factory call returns a new,
 * independent object and calls may come in any order. Commit, rollback, close and run do nothing,
 * so the transacted and acknowledge settings given to the connection have no effect. Named queues,
 * topics, browsers, selectors, other message kinds and session-level listeners throw JMSException.
 */
package uk.co.calvanex.util.tcpip.jms;

import java.io.Serializable;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueBrowser;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.StreamMessage;
import javax.jms.TemporaryQueue;
import javax.jms.TemporaryTopic;
import javax.jms.TextMessage;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

public class JMSQueueSession implements QueueSession
{
  /**
   * The sender keeps the given queue as is; a queue that is not a JMSQueue is accepted here but
   * fails when a message is sent.
   */
  public QueueSender createSender(Queue queue) throws JMSException
  {
    return new JMSQueueSender(queue);
  }

  /**
   * Returns a new message object on each call, so nothing is shared between messages.
   */
  public BytesMessage createBytesMessage() throws JMSException
  {
    return new JMSBytesMessage();
  }

  /**
   * The message starts with null text; callers must call setText, because
   * createTextMessage(String) throws.
   */
  public TextMessage createTextMessage() throws JMSException
  {
    return new JMSTextMessage();
  }

  /**
   * The receiver gets messages only after a listener is set on it, which registers it with the
   * queue; creating it alone registers nothing.
   */
  public QueueReceiver createReceiver(Queue queue) throws JMSException
  {
    return new JMSQueueReceiver(queue);
  }

  // Dummy methods.

  public void close() throws JMSException
  {
  }

  /**
   * No transaction is kept, so rolling back does not undo messages already sent; commit likewise
   * does nothing.
   */
  public void rollback() throws JMSException
  {
  }

  public void run()
  {
  }

  public void commit() throws JMSException
  {
  }

  // Methods that throw exceptions.

  public void setMessageListener(MessageListener listener) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Topic createTopic(String topicName) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void recover() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public MapMessage createMapMessage() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public TemporaryTopic createTemporaryTopic() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  /**
   * Selectors are not supported; use createReceiver(Queue) instead.
   */
  public QueueReceiver createReceiver(Queue queue, String messageSelector) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void unsubscribe(String name) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  /**
   * Queues come from JMSQueueFactory.createQueue rather than by name here.
   */
  public Queue createQueue(String queueName) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public boolean getTransacted() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Message createMessage() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public QueueBrowser createBrowser(Queue queue) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public QueueBrowser createBrowser(Queue queue, String messageSelector) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public MessageListener getMessageListener() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public TemporaryQueue createTemporaryQueue() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public StreamMessage createStreamMessage() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public MessageProducer createProducer(Destination destination) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public int getAcknowledgeMode() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public MessageConsumer createConsumer(Destination destination) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public MessageConsumer createConsumer(Destination destination, String messageSelector) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public MessageConsumer createConsumer(Destination destination, String messageSelector, boolean b) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public ObjectMessage createObjectMessage() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public ObjectMessage createObjectMessage(Serializable object) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public TopicSubscriber createDurableSubscriber(Topic topic, String name, String messageSelector, boolean noLocal) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  /**
   * Throws even though the no-argument form works; create the message first and then set its text.
   */
  public TextMessage createTextMessage(String text) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }
}

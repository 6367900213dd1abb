/*
 * Acts as the queue connection handed out by the connection factory. Its one working path,
 * createQueueSession, gives out a fresh session, and senders, receivers and messages are made
 * through that session. Start, stop and close do nothing, so the connection holds no state and
 * needs no call order. The other connection operations throw JMSException on every call.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.ConnectionConsumer;
import javax.jms.ConnectionMetaData;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.ServerSessionPool;
import javax.jms.Session;
import javax.jms.Topic;

public class JMSQueueConnection implements QueueConnection
{
  /**
   * Both arguments are ignored: every call returns a new, independent session whatever transaction
   * or acknowledge mode is asked for, and no session is shared or tracked by this connection.
   */
  public QueueSession createQueueSession(boolean transacted, int acknowledgeMode) throws JMSException
  {
    return new JMSQueueSession();
  }

  // Methods that throw exceptions.

  public void setClientID(String clientID) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public Session createSession(boolean transacted, int acknowledgeMode) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public void setExceptionListener(ExceptionListener listener) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public ConnectionMetaData getMetaData() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public ConnectionConsumer createConnectionConsumer(Queue queue, String messageSelector, ServerSessionPool serverSessionPool, int maxMessages) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public ConnectionConsumer createConnectionConsumer(Destination bqueue, String messageSelector, ServerSessionPool serverSessionPool, int maxMessages) throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public ExceptionListener getExceptionListener() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  public String getClientID() throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  // Dummy methods.

  public void start() throws JMSException
  {
  }

  /**
   * Closing does not reach sessions already created, since they hold no reference back to this
   * connection; they stay usable.
   */
  public void close()
  {
  }

  public void stop()
  {
  }

  public ConnectionConsumer createDurableConnectionConsumer(Topic topic, String string, String string1, ServerSessionPool serverSessionPool, int i) throws JMSException
  {
    return null;
  }
}

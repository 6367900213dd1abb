package uk.co.calvanex.util.tcpip.jms;

import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;

public class JMSQueue
  implements Queue
{
  private QueueReceiver	receiver;
  private Vector	store = new Vector();
  private long	sent;

  // javax.jms.Queue methods.
  public String getQueueName()
  throws JMSException
  {
    throw new JMSException("Unimplemented");
  }

  // JMSQueue methods.
  synchronized void send(Message message)
  throws JMSException
  {
    // Each message sent gets an ID unique within its queue, as a provider gives it.
    message.setJMSMessageID("ID:" + (++sent));
    MessageListener l = (receiver == null) ? null : receiver.getMessageListener();
    if (l == null)
    {
      store.addElement(message);
    }
    else
    {
      deliverStore(l);
      l.onMessage(message);
    }
  }

  synchronized void setReceiver(QueueReceiver receiver)
  throws JMSException
  {
    MessageListener l = (receiver == null) ? null : receiver.getMessageListener();
    if (l != null)
    {
      deliverStore(l);
    }
    this.receiver = receiver;
  }

  // Hands the stored messages, oldest first, to l and empties the store.
  private void deliverStore(MessageListener l)
  {
    for (int i = 0; i < store.size(); i++)
    {
      l.onMessage((Message)store.elementAt(i));
    }
    store.removeAllElements();
  }
}

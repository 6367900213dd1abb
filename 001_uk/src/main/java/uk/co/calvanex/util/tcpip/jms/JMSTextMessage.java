/*
 * Text message that only stores its text: getText returns what setText last stored, or null until
 * set.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.JMSException;
import javax.jms.TextMessage;

public class JMSTextMessage extends JMSMessage implements TextMessage
{
  private String text;

  public String getText() throws JMSException
  {
    return text;
  }

  public void setText(String text) throws JMSException
  {
    this.text = text;
  }
}

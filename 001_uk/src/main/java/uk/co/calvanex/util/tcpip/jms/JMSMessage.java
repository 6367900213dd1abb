/*
 * Provides the header and property part of a JMS message in memory. Only string and int properties
 * and the message ID are supported; every other property and header accessor throws
 * JMSException("Unimplemented"). Properties go into one Hashtable: int values are boxed as Integer
 * and strings are stored as they are. getIntProperty accepts either kind and parses strings.
 * JMSBytesMessage extends this class and adds the body.
 */
package uk.co.calvanex.util.tcpip.jms;

import javax.jms.JMSException;
import javax.jms.Message;

public class JMSMessage implements Message {
	/**
	 * Maps property names to either an Integer or a String. Hashtable rejects null names and
	 * values, so a null string property throws NullPointerException rather than JMSException.
	 */
	private java.util.Hashtable properties = new java.util.Hashtable();
	private java.lang.String messageID;
	
	public void setByteProperty(java.lang.String propertyName, byte value) throws JMSException {
		// Like the other unsupported accessors, this throws at once, so callers can rely only on
		// string and int properties and the message ID.
		throw new JMSException("Unimplemented");
	}
	
	/**
	 * An Integer value is returned directly; anything else is cast to String and parsed. For
	 * example, setStringProperty("n", "42") followed by getIntProperty("n") gives 42. A missing
	 * property or a non-numeric string ends in NumberFormatException from parseInt, not
	 * JMSException.
	 */
	public int getIntProperty(java.lang.String name) throws JMSException {
		java.lang.Object value = properties.get(name);
		if (value instanceof Integer) {
			return ((Integer)value).intValue();
		}
		return Integer.parseInt((java.lang.String)value);
	}
	
	public float getFloatProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setObjectProperty(java.lang.String name, java.lang.Object value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	/**
	 * Returns null for a missing name. A property stored through setIntProperty holds an Integer,
	 * so this cast throws ClassCastException for it.
	 */
	public java.lang.String getStringProperty(java.lang.String name) throws JMSException {
		return (java.lang.String)properties.get(name);
	}
	
	public void setBooleanProperty(java.lang.String name, boolean value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setDoubleProperty(java.lang.String name, double value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setFloatProperty(java.lang.String name, float value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public java.lang.Object getObjectProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setStringProperty(java.lang.String name, java.lang.String value) throws JMSException {
		properties.put(name, value);
	}
	
	public void setIntProperty(java.lang.String name, int value) throws JMSException {
		// Boxing to Integer is what lets getIntProperty return the value without parsing.
		properties.put(name, Integer.valueOf(value));
	}
	
	public void setLongProperty(java.lang.String name, long value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public long getLongProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public byte getByteProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public double getDoubleProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}

	public short getShortProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public boolean getBooleanProperty(java.lang.String name) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setShortProperty(java.lang.String name, short value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public java.util.Enumeration getPropertyNames() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSCorrelationID(java.lang.String correlationID) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSType(java.lang.String type) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSTimestamp(long timestamp) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSPriority(int priority) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public boolean getJMSRedelivered() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSExpiration(long expiration) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public int getJMSDeliveryMode() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSDeliveryMode(int deliveryMode) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public javax.jms.Destination getJMSDestination() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSReplyTo(javax.jms.Destination replyTo) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public long getJMSExpiration() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public java.lang.String getJMSType() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSRedelivered(boolean redelivered) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	/**
	 * Stored without any check; getJMSMessageID returns null until this is called.
	 */
	public void setJMSMessageID(java.lang.String id) throws JMSException {
		messageID = id;
	}
	
	public byte[] getJMSCorrelationIDAsBytes() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public long getJMSTimestamp() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSCorrelationIDAsBytes(byte[] correlationID) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void setJMSDestination(javax.jms.Destination destination) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public java.lang.String getJMSCorrelationID() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public int getJMSPriority() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public java.lang.String getJMSMessageID() throws JMSException {
		return messageID;
	}
	
	public javax.jms.Destination getJMSReplyTo() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void clearProperties() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	/**
	 * True for both string and int properties. Hashtable.containsKey throws NullPointerException
	 * for a null name.
	 */
	public boolean propertyExists(String name) throws JMSException {
		return properties.containsKey(name);
	}
	
	public void acknowledge() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public void clearBody() throws JMSException {
		throw new JMSException("Unimplemented");
	}
}

package uk.co.calvanex.system.iface;

/**
 * <p>Interface to a QueueReader bean.</p>
  */
public interface IQueueReaderControl {
	/**
	 <p>Get the number of messages that the controlled reader has received.</p>
	 
	 @return Number of incoming messages
	 */
	public long getReceivedMessages();

	/**
	 <p>Get the number of messages processed by the MessageProcessor.</p>

	 @return Number of processed messages
	 */
	public long getProcessedMessages();

	/**
	 <p>Returns the factory name.</p>

	 @return JNDI name of the connection factory to be used when setting up the topic or queue
	 */
	public String getFactoryName();

	/**
	 <p>Sets the factory name.</p>

	 @param fname Name of the connection factory
	 */
	public void setFactoryName(String fname);

	/**
	 <p>Returns the queue name.</p>

	 @return JNDI name of the queue to be listened to
	 */
	public String getQueueName();

	/**
	 <p>Sets the queue name.</p>

	 @param qname JNDI name of the queue to be listened to
	 */
	public void setQueueName(String qname);

	/**
	 <p>Returns the naming factory.</p>

	 @return Naming factory class
	 */
	public String getNamingFactory();

	/**
	 <p>Sets the naming factory.</p>

	 @param factory Naming factory class
	 */
	public void setNamingFactory(String factory);

	/**
	 <p>Returns the naming URL.</p>

	 @return JNDI server URL
	 */
	public String getNamingURL();

	/**
	 <p>Sets the naming URL.</p>

	 @param url JNDI server URL
	 */
	public void setNamingURL(String url);

	/**
	 <p>Returns the message processor class name.</p>

	 @return Message processor class
	 */
	public String getMessageProcessorClassName();

	/**
	 <p>Sets the message processor class name.</p>

	 @param cname Message processor class
	 */
	public void setMessageProcessorClassName(String cname);

	/**
	 <p>Sets the instance identifier of the system client that operates
	 * the QueueReader.</p>

	 @param runId Instance identifier
	 */
	public void setInstanceId(int runId);

	/**
	 <p>Returns the Dead letter serialization retry count.</p><p>This is the number of retries performed for serializing malformed XML into
	 * the dead letter directory.</p>

	 @return Number of retries
	 */
	public int getMaxDeadLetterSerializationRetryCount();

	/**
	 <p>Sets the Dead letter serialization retry count.</p>
	 <p>This is the number of retries performed for serializing malformed XML into
	 * the dead letter directory.</p>

	 @param nbr Number of retries
	 */
	public void setMaxDeadLetterSerializationRetryCount(int nbr);

	/**
	 <p>Returns the Dead letter serialization directory.</p><p>This is the directory where malformed XML is serialized.</p>

	 @return Directory path
	 */
	public String getDeadLetterSerializationDirectory();

	/**
	 <p>Sets the Dead letter serialization directory.</p>
	 <p>This is the directory where malformed XML is serialized.</p>

	 @param dname Directory path
	 */
	public void setDeadLetterSerializationDirectory(String dname);

	/**
	 <p>Is the reader running or not?</p>

	 @return <code>True</code> if running, else <code>False</code>
	 */
	public boolean isRunning();

	/**
	 <p>Causes the reader to shut down.</p>
	 */
	public void shutdown();

	/**
	 <p>Causes the reader to start up.</p>
	 */
	public void start();
}

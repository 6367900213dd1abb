package uk.co.calvanex.system.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;

import org.springframework.jms.listener.SessionAwareMessageListener;

import uk.co.calvanex.system.error.DatabaseOfflineException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.ITransactionProcessor;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TransactionMDP implements SessionAwareMessageListener
{
	protected ILogHandler log;
	/**
	 * The class name that will be instantiated as a message processor whenever
	 * messages are read from the queue.
	 */
	protected String messageProcessorClassName = null;
	private final static String DEFAULT_PROCESSOR = "uk.co.calvanex.beanstore.tp.TransactionProcessor";
	private TransactionProcessorFactory tpFactory;
	private int maxDeadLetterSerializationRetryCount;
	private String deadLetterSerializationDirectory;


	public TransactionMDP()
	{
	// initialise the application
	this.init();
	this.log.logInfo("Transaction MDP started");
	}

	/**
   *This is the onMessage() method, invoked by the application server whenever
   *a messages are ready to be delivered from the queue we have been configured
   *for (via deployment descriptor)
   */
	public void onMessage(Message msg, Session session) throws JMSException
	{
	// record the name of the queue for logging, purposes below
	String queueName = "unknown";
	int retries = 0;
	 
	try
	{
    // get the queue name that this message arrived on. This is used later on
    // in exception handling and info logging
    Queue q = (Queue) msg.getJMSDestination();
    if (q != null)
    {
      queueName = q.getQueueName();
    }
  } catch (JMSException jmse)
  {
	  this.log.logError("JMS Error reading queue name", jmse);
  }
	Object msgObj = null;
	boolean finished = false;
	while (!finished)
	{
	  try
	  {
	    retries++;
	    if (this.log.isLogInfoEnabled())
	    {
	    	this.log.logInfo("Message received on queue: " + queueName + ", (" + msg.getJMSMessageID() + ")", null);
	    }
	    if (msgObj == null) {
	      msgObj = extractObjectFromMessage(msg);
	    }
	    this.processMessage(msgObj);
	    finished = true;
	  }
	  catch (DatabaseOfflineException dae)
	  {
	  	  this.log.logAlert("1999 # Failed to process message " + msg.getJMSMessageID() + " on queue " + queueName + " (after " + retries + " previous attempts) because database is offline." + " Will sleep for 10 seconds and retry.", dae);
	     try
	     {
	       Thread.sleep(10000L);
	     } catch (InterruptedException ie) {
	       Thread.currentThread().interrupt();
	       throw new JMSException("Interrupted while waiting for database");
	     }
	  }
	  catch (Exception e) {
	    if (this.log.isLogInfoEnabled()) {
	      this.log.logInfo("Failed to process Message. rollback and sleep for 5 seconds before retrying");
	    }
	    if (msgObj == null)
	    {
	      this.log.logAlert("1999 # Null message received, purging.", e);
	      return;
	    }

	    boolean rollback = false;
		
	    try
	    {
	    	if (this.maxDeadLetterSerializationRetryCount == 0)
	      {
	        // No retries here: the rollback puts the message back on the queue for the broker to
	        // deliver again.
	        this.log.logAlert("2040 # Error processing message - queue:" + queueName, e);
	        rollback = true;
	        finished = true;
	      }
	      else if (retries > this.maxDeadLetterSerializationRetryCount)
	      {
	        saveToDisk(msg, e);
	        return;
	      }
	    }
	    catch (Exception ex) {
	      this.log.logAlert("1999 # Error re-saving message", ex);
	      rollback = true;
	      finished = true;
	    }
	    if (rollback)
	    {
	      try
	      {
	        session.rollback();
	      }
	      catch (Exception ex)
	      {
	        this.log.logAlert("2041 # Error rolling back message onto queue - queue:" + queueName, ex);
	      }
	    }
	    try
	    {
	      Thread.sleep(500L);
	    }
	    catch (InterruptedException ie) {
	      Thread.currentThread().interrupt();
	      throw new JMSException("Interrupted while waiting to retry message");
	    	
	    	}
	  }
	}
}

	/**
   *Initialise the MDP.
   */
  protected void init()
  {
    // get the log handler
    this.log = IDebug.debug.getLogHandler(TransactionMDP.class.getName());

    // make sure a message processor class name is set
    setupMessageProcessorClassName();

    // initialise the processor factory. This will be used to create the
    // ITransactionProcessor object responsible for database updates
    this.tpFactory = new TransactionProcessorFactory(this.messageProcessorClassName);
  }

  /**
   * Assign the default processor class name if no message processor class
   * name has been set.
   */
  public void setupMessageProcessorClassName()
  {
    if (this.messageProcessorClassName == null) {
      this.messageProcessorClassName = DEFAULT_PROCESSOR;
    }
  }
  
  protected Object extractObjectFromMessage(Message msg)
    throws Exception
  {
    Object messageObject = null;
    if ((msg instanceof BytesMessage))
    {
      if (!msg.propertyExists("length")) {
        throw new Exception("No property 'length' in message. Rejecting");
      }

      int length = msg.getIntProperty("length");
      byte[] bytes = new byte[length];

      ((BytesMessage)msg).readBytes(bytes);

      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
      in.setObjectInputFilter(SerialFilter.NETWORK);
      messageObject = in.readObject();
    }

    return messageObject;
  }


  public void processMessage(Object messageObject)
  throws Exception
{
	// if the incoming message contains any data
	if (messageObject != null)
	{
  
  // start the transaction processor
	// (by default this will be beanstore.tp.TransactionProcessor)
  ITransactionProcessor tp = tpFactory.getTransactionProcessor();
  tp.process(messageObject);
		
	}
}
	
	/** Save a ClientHTTPServerData object to disk
	 * 
	 * @param msg The JMSMessage
	 * @param e The Exception
	 * @throws Exception is raised if fails
	 */
	private void saveToDisk(Message msg, Exception e) throws Exception
	{
	
	  if ((msg instanceof BytesMessage))
	  {
	    if (!msg.propertyExists("length")) {
	      throw new Exception("No property 'length' in message. Rejecting");
	    }
	
	    int length = msg.getIntProperty("length");
	    byte[] bytes = new byte[length];
	
	    ((BytesMessage)msg).reset();
	    ((BytesMessage)msg).readBytes(bytes);
	
	    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
	    in.setObjectInputFilter(SerialFilter.NETWORK);
	    Object posts = in.readObject();
	
	    if (!(posts instanceof ClientHTTPServerData)) {
	      throw new Exception("Object is not a ClientHTTPServerData");
	    }
	
	    writeFile((ClientHTTPServerData)posts, e);
	  }
	}
	
	private void writeFile(ClientHTTPServerData posts, Exception exception)
	throws IOException
	{
	  SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSS");
	
	  String host = posts.callerId;
	  IMappingData md = posts.mappingData;
	  String store = null;
	
	  if (md != null) {
	    store = ((IServerEx)posts.mappingData).getStoreCode();
	  }
	  if (store == null) {
	    store = "unknown";
	  }
	  String date = sdf.format(new Date());
	
	  String fileName = this.deadLetterSerializationDirectory + 
	    "/" + "TXN" + store + "-" + host + "-" + date + ".ser";
	
	  File deadLetterDirectory = new File(this.deadLetterSerializationDirectory);
	  if (!deadLetterDirectory.exists()) {
	    deadLetterDirectory.mkdir();
	  }
	
	  if (this.log.isLogTraceEnabled()) {
	    this.log.logTrace("Saving failed Transaction to disk as " + fileName);
	  }
	
	  FileOutputStream fos = new FileOutputStream(fileName);
	  try {
	    ObjectOutputStream out = new ObjectOutputStream(fos);
	
	    out.writeObject(posts);
	    out.writeObject(exception);
	
	    out.flush();
	  } finally {
	    fos.close();
	  }
	}
  
  /**
   * Sets the maxDeadLetterSerializationRetryCount which is the number of times
   * a message will be retried on the queue before being saved to disk.
   * 
   * @param maxDeadLetterSerializationRetryCount The new value of
   * maxDeadLetterSerializationRetryCount.
   */
  public void setMaxDeadLetterSerializationRetryCount(int maxDeadLetterSerializationRetryCount)
  {
    this.maxDeadLetterSerializationRetryCount = maxDeadLetterSerializationRetryCount;
  }
  
  /**
   * Sets the directory to which messages will be saved if they cannot be posted
   * to the database.
   * 
   * @param deadLetterSerializationDirectory The new value of
   * deadLetterSerializationDirectory.
   */
  public void setDeadLetterSerializationDirectory(String deadLetterSerializationDirectory)
  {
    this.deadLetterSerializationDirectory = deadLetterSerializationDirectory;
  }
  
  /** Set the name of the class which will be used to process messages from the queue.
   * The processor factory is rebuilt to use the new class name.
   * @param messageProcessorClassName the message processor class name
   */
  public void setMessageProcessorClassName(String messageProcessorClassName){
	  this.messageProcessorClassName = messageProcessorClassName;
	  setupMessageProcessorClassName();
	  this.tpFactory = new TransactionProcessorFactory(this.messageProcessorClassName);

  }	
	
}

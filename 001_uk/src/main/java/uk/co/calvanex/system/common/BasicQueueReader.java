/*
 * Consumes serialized objects from a JMS queue inside a transacted session and hands each one to
 * the subclass's processMessage. init looks up the connection factory and queue through JNDI,
 * opens the session and registers for container shutdown; messages then arrive through onMessage
 * or through receiveMessage polling. onMessage commits after successful processing, rolls back if
 * the reader has stopped running, retries failures in a loop, and once the retry limit is passed
 * writes the payload and exception to a dead-letter file before committing. The running flag and
 * the session are shared between the delivering thread and shutdown, which clears the flag and
 * closes the connection.
 */
package uk.co.calvanex.system.common;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import uk.co.calvanex.system.engine2.ContextListener;
import uk.co.calvanex.system.error.DatabaseOfflineException;
import uk.co.calvanex.system.iface.IContainerShutdownListener;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IQueueReaderControl;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface2.ILogHandler;

public abstract class BasicQueueReader extends Thread implements MessageListener, IQueueReaderControl, IContainerShutdownListener 
{
	protected int instanceId;
	protected ILogHandler log;
	protected boolean running=false;
	protected String factoryName="factory";
	protected String queueName="queue";
	/**
	 * An empty string makes openQueue use the default InitialContext, in which case namingURL is
	 * ignored.
	 */
	protected String namingFactory="com.sun.jndi.fscontext.RefFSContextFactory";
	protected String namingURL="file:///var/imq/imq_admin_objects";
	private QueueConnection connection;
	private QueueSession session;
	protected QueueReceiver receiver;
	private QueueSender sender;
	private long receivedMessages=0;
	private long processedMessages=0;
	protected String messageProcessorClassName;
	private boolean listenerAdded=false;
	/**
	 * Zero disables dead-lettering, so a failed message is rolled back at once; a value N allows
	 * N+1 attempts, e.g. with 2 the third failure (retries 3 > 2) saves the message to disk and
	 * commits it, and a negative value saves after the first failure.
	 */
	private int maxDeadLetterSerializationRetryCount;
	private String deadLetterSerializationDirectory;

	public abstract void processMessage(Object messageObject) throws Exception;
	
	/**
	 * Reads exactly the number of bytes given by the 'length' int property and deserializes them
	 * through the NETWORK filter; any message that is not a BytesMessage yields null.
	 */
	protected Object extractObjectFromMessage(javax.jms.Message msg) throws Exception{
		Object messageObject=null;
        if(msg instanceof BytesMessage ) {
        	// Without this property the buffer size is unknown, so the message is refused.
        	if( !msg.propertyExists("length")) {
        		throw new Exception("No property 'length' in message. Rejecting");
        	}

            int length = msg.getIntProperty("length");

            byte[] bytes = new byte[length];
            ((BytesMessage ) msg).readBytes(bytes);
            ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(bytes));
            in.setObjectInputFilter(SerialFilter.NETWORK);
            messageObject = in.readObject();
        }
		return messageObject;
	}

	public BasicQueueReader() {
		super();
		// As a daemon thread the reader does not keep the JVM alive on exit.
		setDaemon(true);
		setName("PCMS-"+this.getClass().getName());
	}

	protected boolean init() {
		log=IDebug.debug.getLogHandler(BasicQueueReader.class.getName());
		// Repeated init calls, for example after a failed open, register with the shutdown
		// listener only once.
		if (! listenerAdded) {
			ContextListener.addShutdownListener(this);
			listenerAdded = true;
		}
		// Returns false rather than throwing, so the caller decides whether to try again; the
		// shutdown registration stays in place either way.
		try {
			openQueue();
			return true;
		}
		catch(Exception e) {
			log.logError("Error opening queue:"+queueName,e);
			return false;
		}
	}

	public void onMessage(javax.jms.Message msg) {
		int retries = 0;
		Object messageObject = null;
		String msgId="";
		String transIdentifier=null;
		try {
			msgId = msg.getJMSMessageID();
			if(log.isLogTraceEnabled()) {
				transIdentifier=msg.getStringProperty("transIdentifier");
				log.logTrace("Message received on queue: " + queueName+", ("+msgId +"@" + transIdentifier + ")",null);
			}
			// An extraction failure is only logged; messageObject stays null and the loop below
			// then purges the message by committing it.
			messageObject=extractObjectFromMessage(msg);
		}
		catch(Exception e) {
			log.logAlert("1999 # Failed extract information from message("+msgId+")");
		}
		// Counted even when extraction failed, so received can exceed processed.
		receivedMessages ++;
		while(true) {
			try {
				if (messageObject == null) {
					throw new Exception("Null Message received - queue:"+queueName);
				}
				// Counts attempts including the current one, so it is 1 on the first call to
				// processMessage.
				retries ++;
				processMessage(messageObject);
				// If shutdown happened while processing, the work is rolled back instead of
				// committed, so the message is not counted as processed.
				if (!running) {
					session.rollback();
					return;
				}
				else {
					processedMessages ++;
					session.commit();
					if(log.isLogTraceEnabled()) {
						transIdentifier=msg.getStringProperty("transIdentifier");
						log.logTrace("Message ("+msgId +"@" + transIdentifier + ") processed and removed - queue:"+queueName,null);
					}
					return;
				}
			}
			catch (DatabaseOfflineException e) {
				// These retries also increment retries, so a later ordinary failure can reach the
				// dead-letter limit sooner.
				log.logAlert("1999 # Failed to process message "+msgId+" on queue "+queueName+" (after "+retries+" previous attempts)" +
				" because database is offline." +
				" Will sleep for 10 seconds and retry.", e);
				// By sleeping and returning to the top of the while loop this thread stays alive and
				// will automatically retry processing the message after the sleep.
				try {Thread.sleep(10000);} catch (InterruptedException ie) {}
				// After shutdown the closed connection rolls the message back.
				if (!running) return;
			}
			catch (Exception e) {
				log.logAlert("1999 # Error processing message on queue:"+queueName+", message id = "+msgId, e);
				// An object that could not be extracted will not become readable on retry, so it
				// is committed to take it off the queue.
				if (messageObject == null) {
					try {
						log.logAlert("1999 # Null message received, purging.", e);
						session.commit();
					}
					catch(Exception ex) {
						log.logAlert("1999 # Error purging null message off queue",ex);
					}
					return;
				}
				try {
					if (maxDeadLetterSerializationRetryCount == 0) {
						session.rollback();
						return;
					} else {
						if (retries > maxDeadLetterSerializationRetryCount) {
							saveToDisk(msg, e);
							session.commit();
							return;
						}
					}
				} catch(Exception ex) {
					// If saving to disk or the commit fails, the session is rolled back so the
					// message stays on the queue.
					log.logAlert("1999 # Error re-saving message", ex);
					try {
						session.rollback();
					}
					catch(JMSException e1) {
						log.logAlert("1999 # Error trying to rollback JMS session", e1);
					}
					return;
				}
				// By sleeping and returning to the top of the while loop this thread stays alive and
				// will automatically retry processing the message after the sleep.
				try {Thread.sleep(500);} catch (InterruptedException ie) {}
			}
		}
	}


	/**
	 * Rewinds the body with reset because extractObjectFromMessage has already read it, then
	 * deserializes it again; only ClientHTTPServerData payloads are written, anything else throws
	 * and onMessage rolls back.
	 */
	private void saveToDisk(javax.jms.Message msg, Exception e) throws Exception {
		if (msg instanceof BytesMessage) {
			if (!msg.propertyExists("length")) {
				throw new Exception("No property 'length' in message. Rejecting");
			}

			int length = msg.getIntProperty("length");

			byte[] bytes = new byte[length];
			((BytesMessage) msg).reset();
			((BytesMessage) msg).readBytes(bytes);
			ObjectInputStream in = new ObjectInputStream(
					new ByteArrayInputStream(bytes));
			in.setObjectInputFilter(SerialFilter.NETWORK);
			Object posts = in.readObject();

			if (!(posts instanceof ClientHTTPServerData)) {
				throw new Exception("Object is not a ClientHTTPServerData");
			}

			writeFile((ClientHTTPServerData)posts, e);
		}
	}


	private void writeFile(ClientHTTPServerData posts, Exception exception) throws IOException {
		// Two-digit 'SS' gives only part of the milliseconds, so two failures close together from
		// the same store and host can produce the same name.
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssSS");
		String host = posts.callerId;
		String store = null;
		IMappingData data = posts.mappingData;
		if (data != null) {
			// mappingData is cast to IServerEx, so a mapping object of another type throws
			// ClassCastException, which onMessage handles as a failed save and rolls back.
			store = ((IServerEx)posts.mappingData).getStoreCode();
		}
		if (store == null) {
			store = "unknown";
		}
		String date = format.format(new Date());
		// With directory "/dl", host "h1" and no mapping data, this gives "/dl/TXNunknown-h1-"
		// followed by the timestamp and ".ser".
		String fileName = deadLetterSerializationDirectory + "/" + "TXN" + store + "-" + host + "-" + date + ".ser";
		File deadLetterDirectory = new File(deadLetterSerializationDirectory);
		// mkdir creates only the last path level; if a parent is missing, the FileOutputStream
		// below throws and the message is rolled back.
		if (! deadLetterDirectory.exists()) {
			deadLetterDirectory.mkdir();
		}
		if(log.isLogTraceEnabled()) {
			log.logTrace("Saving failed Transaction to disk as " + fileName);
		}
		FileOutputStream fileOut = new FileOutputStream(fileName);
		try {
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			// The payload is written before the exception, so code reading the file must read them
			// back in that same order.
			out.writeObject(posts);
			out.writeObject(exception);
			out.flush();
			out.close();
		} finally {
			fileOut.close();
		}
	}

	private void openQueue() throws NamingException, JMSException{
		Context ctx;
		Queue inp;
		QueueConnectionFactory factory;
		// An empty factory name means the environment's default JNDI settings are used.
		if (namingFactory.length() == 0) {
			ctx = new InitialContext();
		}
		else {
			Hashtable<String,String> env=new Hashtable();
			env.put(Context.INITIAL_CONTEXT_FACTORY,
			namingFactory);
			env.put(Context.PROVIDER_URL,
			namingURL);
			ctx=new InitialContext(env);
		}
		factory=(QueueConnectionFactory)ctx.lookup(factoryName);
		inp=(Queue)ctx.lookup(queueName);
		ctx.close();
		connection = factory.createQueueConnection();
		// The session is transacted, so the acknowledge mode argument is ignored and every message
		// must be ended by commit or rollback.
		session = connection.createQueueSession(true,0);
		receiver = session.createReceiver(inp);
		sender = session.createSender(inp);
		// Delivery to the receiver or a message listener begins only after start.
		connection.start();
	}

	/**
	 * Waits in 15-second periods until a message arrives; after each empty wait it returns null if
	 * running has been cleared, so shutdown is noticed within about 15 seconds.
	 */
	public javax.jms.Message receiveMessage() throws JMSException
	{
		javax.jms.Message msg=null;
		long timeout=15000;
		while(true)
		{
			msg=receiver.receive(timeout);
			if(msg!=null)
			{
				return msg;
			}
			if(!running) {return null;}
		}
	}

	public void shutdown(String container) {
		log.logInfo("Shutting down "+this.getClass().getName());
		shutdown();
	}

	public void shutdown()
	{
		// Cleared before closing so onMessage and receiveMessage stop on their next check.
		running=false;
		try
		{
			log.logInfo("Closing down queue:"+queueName,null);
			// Closing the connection also closes its session and receiver.
			connection.close();
		}
		catch(Exception e)
		{
			log.logError("Failed to close session/connection on Shutdown - queue:"+queueName,e);
			return;
		}
		log.logInfo("Queue shutdown complete - queue:"+queueName,null);
	}

	public boolean isRunning() {return running;}

	public long getReceivedMessages() {return receivedMessages;}

	public long getProcessedMessages() {return processedMessages;}

	public String getFactoryName() {
		return factoryName;
	}

	public void setFactoryName(String value) {
		this.factoryName = value;
	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String value) {
		this.queueName = value;
	}

	public String getNamingFactory() {
		return namingFactory;
	}

	public void setNamingFactory(String value) {
		this.namingFactory = value;
	}

	public String getNamingURL() {
		return namingURL;
	}

	public void setNamingURL(String value) {
		this.namingURL = value;
	}

	public String getMessageProcessorClassName() {
		return messageProcessorClassName;
	}

	public void setMessageProcessorClassName(String value) {
		this.messageProcessorClassName = value;
	}

	public void setInstanceId(int id) {
		instanceId=id;
	}

	public int getMaxDeadLetterSerializationRetryCount() {
		return maxDeadLetterSerializationRetryCount;
	}

	public void setMaxDeadLetterSerializationRetryCount(int max) {
		maxDeadLetterSerializationRetryCount = max;
	}

	public String getDeadLetterSerializationDirectory() {
		return deadLetterSerializationDirectory;
	}

	public void setDeadLetterSerializationDirectory(
			String deadLetterSerializationDirectory) {
		this.deadLetterSerializationDirectory = deadLetterSerializationDirectory;
	}
}

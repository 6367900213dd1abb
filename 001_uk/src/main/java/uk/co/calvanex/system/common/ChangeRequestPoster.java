/*
 * Serializes change requests and sends them as byte messages to a JMS queue inside a transacted
 * session, leaving commit or rollback to the caller. Connection setup happens lazily on the first
 * post through initialize, which reads the JNDI settings held in the fields, so setters must run
 * before that first post to take effect. Each message carries a 'length' int property with the
 * byte count, which is the format BasicQueueReader expects when it reads the body back.
 */
package uk.co.calvanex.system.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IChangeRequest;
import uk.co.calvanex.system.iface.IChangeRequestPoster;
import uk.co.calvanex.system.iface2.IDebugManager;

public class ChangeRequestPoster extends BasicSupport implements IChangeRequestPoster {
	private QueueConnection connection;
	private QueueSession session;
	private QueueSender sender;

	private String factoryName = "factory";
	private String queueName = "changeRequestQueue";
	private String namingFactory = "com.sun.jndi.fscontext.RefFSContextFactory";
	private String namingURL = "file:///var/imq/imq_admin_objects";
	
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

	/**
	 * Empty hook called by initialize before the lookup; a subclass can override it to fill in the
	 * naming and queue fields.
	 */
	protected void getProperties(){
	
	}
	
	public void initialize() {
		// sender serves as the initialized flag; after a failed setup it stays null, so the next
		// post tries again.
		if(sender != null) {
			return; // initialise only once
		}
		getProperties();
		try {
			Properties props = new Properties();
			// Null or empty settings are left out so InitialContext falls back to its defaults.
			if(namingFactory != null && namingFactory.length() > 0) props.put(Context.INITIAL_CONTEXT_FACTORY, namingFactory);
			if(namingURL != null && namingURL.length() > 0) props.put(Context.PROVIDER_URL, namingURL);
			InitialContext ctx = new InitialContext(props);
			Queue queue;
			QueueConnectionFactory factory;
			try {
				// Now look up the queue and the factory in JNDI
				queue = (Queue) ctx.lookup(queueName );
				factory = (QueueConnectionFactory) ctx.lookup(factoryName);
			} finally {
				ctx.close();
			}
			connection= factory.createQueueConnection();
			// In a transacted session AUTO_ACKNOWLEDGE is ignored, and sent messages reach
			// consumers only after commit.
			session= connection.createQueueSession(true, QueueSession.AUTO_ACKNOWLEDGE);
			sender= session.createSender(queue);
			log.logInfo("Initialized JMS Queue="+queueName+", factory="+factoryName);
		}
		catch (NamingException e) {
			log.logError("Failed to create lookup JMS Information ", e);
		}
		catch (JMSException e) {
			log.logError("Failed to create JMS Session ", e);
			if(connection != null) {
				try {
					connection.close();
				} catch (JMSException ce) {
					log.logError("Failed to close JMS Connection ", ce);
				}
				connection = null;
				session = null;
			}
		}
	}
	
	/**
	 * synchronized, so posts from several threads take turns using the shared session and sender.
	 */
	public synchronized void post(IChangeRequest change) throws VException
	{
		initialize();
		IDebugManager debugManager = DebugManagerFactory.findDebugManager(InstanceThread.currentInstance());
		debugManager.debug(DEBUG_NORMAL, getName(), "Posting "+change.getChangeCount()+" changeRequest records");
	
		

		ByteArrayOutputStream buffer=null;
		try {
			buffer=new ByteArrayOutputStream();
			ObjectOutputStream out=new ObjectOutputStream(buffer);
			out.writeObject(change);
			out.close();
		}
		catch(IOException ioe)
		{
			debugManager.debug(DEBUG_EXCEPTION, getName(), "Error converting changeRequest to bytes  "+ioe);
			throw new VException("Failed to convert changeRequest to bytes", ioe);
		}

		try {
			// If initialize failed, session is null here and the NullPointerException is caught by
			// the general branch below and rethrown as VException.
			BytesMessage message=session.createBytesMessage();
			// The reader sizes its read buffer from this property, so it must equal the number of
			// bytes written.
			message.setIntProperty("length", buffer.size());
			message.writeBytes(buffer.toByteArray());
			sender.send(message);
		}
		catch(JMSException jmse)
		{
			debugManager.debug(DEBUG_EXCEPTION, getName(), "Failed to write changeRequest to Queue "+ queueName+" "+jmse);
			throw new VException("Failed to write changeRequest to Queue "+ queueName, jmse);
		}catch(Exception e) {
			debugManager.debug(DEBUG_EXCEPTION, getName(), "Failed to write changeRequest to Queue "+ queueName+" "+e);
			throw new VException("Failed to write changeRequest to Queue "+ queueName, e);
		}
	}

	public void commit() throws VException
	{
		// Commits every message sent since the last commit or rollback on this session.
		try {session.commit();}
		catch(JMSException jmse) {throw new VException("Failed to commit to Queue!",jmse);}
	}

	public void rollback() throws VException
	{
		try {session.rollback();}
		catch(JMSException jmse) {throw new VException("Failed to rollback to Queue!",jmse);}
	}
	
	public void terminate() {
		IDebugManager debugManager = DebugManagerFactory.findDebugManager(InstanceThread.currentInstance());
		try {
			connection.close();
			session.close();
		}catch(Exception e) {
			// Errors are logged, with a stack trace to the debug writer, rather than thrown.
			debugManager.debug(DEBUG_EXCEPTION, getName(), "failed to close JMS resources");
			e.printStackTrace(debugManager.getDebugWriter());
		}
	}
}

/*
 * Turns each incoming request into a JMS BytesMessage holding its Java-serialized form and sends
 * it to a queue found through JNDI, answering at once with an empty ClientHTTPServerData. init
 * only reads configuration. The JNDI lookup and connection setup happen lazily in reinit, which
 * process calls on the first request and again after a send fails on the current connection. With
 * the internal pool on, sessions are made on one shared connection and kept on a stack for reuse.
 * With it off, each request opens its own connection and closes it after sending. A delay read
 * from a file can slow every request.
 */
package uk.co.calvanex.system.servlet;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.io.Writer;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import uk.co.calvanex.system.common.ClientHTTPServerData;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.error.QueuePostingException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class GeneralServletQueue extends BasicServlet
{
	private static final String DEFAULT_QUEUE  = "queue";
	private static final String DEFAULT_FACTORY= "factory";
	private static final String DEFAULT_NAMING_FACTORY = "com.sun.jndi.fscontext.RefFSContextFactory";
	private static final String DEFAULT_NAMING_URL     = "file:///var/imq/imq_admin_objects";

	private Queue                queue;
	private QueueConnection      connection;
	private QueueConnectionFactory factory;
	/**
	 * True at start so the first request looks the JMS objects up. It is cleared only at the very
	 * end of a successful reinit and set again by a send error on the current connection.
	 */
	private boolean doReinit = true;
	protected ServletConfig      config;
	protected String             queueName;
	protected String             factoryName;
	protected String             namingFactory;
	protected String             namingURL;
	protected boolean            useInternalPool = true;
	protected long               messageCount    = 0;
	protected ILogHandler log;
	/**
	 * Idle SessionWrapper objects made on the current shared connection; only used when
	 * useInternalPool is true.
	 */
	private Stack                sessionPool     = new Stack();
   private static long          delayForTesting = 0;
   /**
    * Ensures the delay file is read at most once for the class.
    */
   private static boolean       delayForTestingInitialized = false;

	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);
		log = IDebug.debug.getLogHandler(getClass().getName());
		this.config  = config;
		queueName    = config.getInitParameter("queueName");
		factoryName  = config.getInitParameter("factory");
		namingFactory= config.getInitParameter("namingFactory");
		namingURL    = config.getInitParameter("namingURL");
		String strUseInternalPool  = config.getInitParameter("useInternalPool");
		if (queueName == null) {
			queueName = DEFAULT_QUEUE;
		}
		if (factoryName == null) {
			factoryName = DEFAULT_FACTORY;
		}
		if (namingFactory == null) {
			namingFactory = DEFAULT_NAMING_FACTORY;
		}
		if (namingURL == null) {
			namingURL = DEFAULT_NAMING_URL;
		}
		if (strUseInternalPool == null) {
			strUseInternalPool = "true";
		}
		// Any value other than true, in any case, turns the pool off.
		useInternalPool = Boolean.parseBoolean(strUseInternalPool);

		log.logInfo("QUEUE:"           + queueName, null);
		log.logInfo("FACTORY:"         + factoryName, null);
		log.logInfo("NAMING_FACTORY:"  + namingFactory, null);
		log.logInfo("NAMING_URL:"      + namingURL, null);
		log.logInfo("useInternalPool:" + useInternalPool, null);
	}

	/** For testing - by simulating delays in message processing, we can force multiple 
	    QueueSessions to be required.
	 */
	public static long getDelayForTesting() {
		// The flag is set before reading, so a missing file or a line that is not a number leaves
		// the delay at 0 and is never retried.
		if(!delayForTestingInitialized){
			delayForTestingInitialized = true;
			try {
				BufferedReader r = new BufferedReader(new FileReader("delayForTesting"));
				delayForTesting = Long.parseLong(r.readLine());
				r.close();
			} catch (Throwable t) {
			}
		}
		return delayForTesting;
	}
   public static void setDelayForTesting(long value) {
      try {
         Writer w = new FileWriter("delayForTesting");
         w.write(Long.toString(value)+"\n");
         w.close();
         // The in-memory value changes only if the file was written, and the file supplies the
         // value on the first read after a fresh start.
         delayForTesting = value;
      } catch (Throwable t) {
      }
   }

	protected synchronized void reinit()
		throws NamingException, JMSException, ServletException
	{
		// process tests doReinit without the lock, so this check stops a thread that waited on the
		// lock from rebuilding a second time.
		if (!doReinit) {
			return;
		}

		// Pooled sessions belong to the old connection, so all are closed before the connection is
		// replaced. The loop ends when pop finds the stack empty.
		if (useInternalPool) {
			try {
				while (true) {
					SessionWrapper s = (SessionWrapper)sessionPool.pop();
					s.dispose();
				}
			}
			catch (EmptyStackException e) {
				// trying to pop from empty stack
			}
		}

		InitialContext ctx;
		// An empty namingFactory parameter uses a default InitialContext, whose settings then come
		// from the environment. Otherwise the factory and URL are given explicitly.
		if (namingFactory.length() == 0) {
			ctx = new InitialContext();
		}
		else {
			Hashtable env;
				env = new java.util.Hashtable();
				env.put(Context.INITIAL_CONTEXT_FACTORY,       namingFactory);
				env.put(Context.PROVIDER_URL,                  namingURL);
			ctx = new InitialContext(env);
		}

		try {
			// Hook that may create the destinations before they are looked up; the base version
			// does nothing.
			setupQueues(config, ctx, queueName, factoryName);

			queue      = (javax.jms.Queue) ctx.lookup(queueName);
			factory    = (javax.jms.QueueConnectionFactory) ctx.lookup(factoryName);
		}
		finally {
			// Closed even when a lookup fails; doReinit then stays true and the next request tries
			// again.
			ctx.close();
		}
		if (useInternalPool) {
			if (connection != null) {
				try {
					// The old connection is closed only after the factory lookup succeeded. A
					// close error is logged but does not stop the new connection being made.
					connection.close();
				}
				catch (JMSException e) {
					log.logError("JMS Exception closing previous connection.", e);
				}
			}
			// With the pool off, no shared connection is made here, and each SessionWrapper opens
			// its own from factory.
			connection = factory.createQueueConnection();
		}

		doReinit = false;
	}

	public void destroy() {
		super.destroy();
		try {
			if (connection != null) {
				connection.close();
			}
		}
		catch (JMSException e) {
			log.logError("JMS Exception destroying connection.", e);
		}
	}

	protected GeneralResponse process(GeneralRequest genRequest)
		throws Throwable
	{
		// 0 skips the pause.
		long delay = getDelayForTesting();
		if (delay != 0) {
			log.logInfo("Got incoming message: delaying by "+delayForTesting+"ms");
			try {
				Thread.sleep(delay);
			}
			catch (InterruptedException i) {}
			log.logInfo("Got incoming message: delayed");
		}

		// The request is serialized before a session is taken, so a request that cannot be
		// serialized fails without touching JMS.
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ObjectOutputStream    o = new ObjectOutputStream(b);
		o.writeObject(genRequest);
		o.close();

		SessionWrapper s = null;
		try {
			if (doReinit) {
				log.logInfo("Reinitializing the queue", null);
				reinit();
			}
			s = getSessionWrapper();
			BytesMessage message = s.createBytesMessage();
			// The length property carries the byte count of the serialized request written next.
			message.setIntProperty("length", b.size());
			message.writeBytes(b.toByteArray());

			// save the transaction identifier from the vector into a property.
			String transIdentifier = null;
			// Only a ClientHTTPServerData with a non-empty vector gets a transIdentifier property,
			// taken from the string form of its first element. Otherwise the log shows null.
			if(genRequest instanceof ClientHTTPServerData){
				Vector vec = ((ClientHTTPServerData)genRequest).vector;
				if(vec.size() > 0){
					transIdentifier = vec.elementAt(0).toString();
					message.setStringProperty("transIdentifier", transIdentifier);
				}
			}
			log.logInfo("Writing transaction message: "+messageCount+"("+transIdentifier+") into queue", null);
			s.send(message);
			// messageCount is logged and then incremented, so the first message shows as 0 in both
			// log lines.
			log.logInfo("Transaction message:"+messageCount+++" written into queue. ID="+ message.getJMSMessageID()+"@"+ transIdentifier, null);

			// A session goes back to the pool only if it was made on the connection that is
			// current now. One made before a reinit stays in s and is closed in finally. Clearing
			// s stops finally from closing a pooled session.
			if (useInternalPool && s.pooledConnection == connection) {
				freeSessionWrapper(s);
				s = null;
			}
			return new ClientHTTPServerData();
		}
		catch (JMSException e) {
			log.logError("Error writing to queue: ", e);
			// a session of a connection already replaced by reinit needs no further reinit
			if (s == null || s.pooledConnection == connection) {
				// A null s means the failure came from reinit or from making the session, so
				// everything is rebuilt on the next request.
				doReinit = true;
			}
			// The JMS error is passed on only as text, wrapped in a plain Exception.
			throw new QueuePostingException(new Exception(e.toString()));
		}
		finally {
			if (s != null) {
				// Reached for any session not returned to the pool, after a send or after an
				// error, closing it and any connection it owns.
				s.dispose();
			}
		}
	}

	protected void setupQueues(ServletConfig config, Context context, String queueName, String factoryName)
		throws ServletException
	{
	}

	/**
	 * Decides from the exception's text, not its type, whether the failure matches one of the
	 * listed connection or database outages. The first matching substring decides. For ORA-01033
	 * and ORA-01034 it pauses one second before answering true.
	 */
	boolean isFailover(JMSException e) {
		System.out.println("XXXXX "+e);
		String s = e.toString();
		if (s.indexOf("Io exception:") >= 0) {
			return true;
		}
		if (s.indexOf("No more data to read from socket") >= 0) {
			return true;
		}
		if (s.indexOf("ORA-01033") >= 0 || s.indexOf("ORA-01034") >= 0) {
			// Oracle is in the process of starting up or shutting down
			try { Thread.sleep(1000); } catch (InterruptedException i) {}
			return true;
		}
		if (s.indexOf("ORA-01012") >= 0) {
			// not logged on
			return true;
		}
		if (s.indexOf("ORA-01014") >= 0) {
			// Oracle shutting down
			return true;
		}
		if (s.indexOf("ORA-01089") >= 0) {
			// immediate shutdown in progress
			return true;
		}
		if (s.indexOf("ORA-01087") >= 0) {
			// cannot start up Oracle - currently logged on
			return true;
		}
		if (s.indexOf("ORA-01088") >= 0) {
			// cannot shut down Oracle while active processes exist
			return true;
		}
		if (s.indexOf("ORA-01090") >= 0) {
			// shutdown in progress
			return true;
		}
		if (s.indexOf("ORA-01092") >= 0) {
			// instance terminating
			return true;
		}
		if (s.indexOf("ORA-01094") >= 0) {
			// alter database close in progress
			return true;
		}
		if (s.indexOf("ORA-03113") >= 0) {
			// end of file on communication channel
			return true;
		}
		if (s.indexOf("ORA-03114") >= 0) {
			// not connected to Oracle
			return true;
		}
		if (s.indexOf("ORA-12535") >= 0) {
			// operation timed out
			return true;
		}
		if (s.indexOf("ORA-12537") >= 0) {
			// connection closed
			return true;
		}
		if (s.indexOf("ORA-12541") >= 0) {
			// TNS:no listener
			return true;
		}
		if (s.indexOf("ORA-12543") >= 0) {
			// TNS:destination host unreachable
			return true;
		}
		if (s.indexOf("ORA-12547") >= 0) {
			// TNS:lost contact
			return true;
		}
		if (s.indexOf("ORA-12549") >= 0) {
			// TNS:operating system resource quota exceeded
			return true;
		}
		if (s.indexOf("ORA-25207") >= 0) {
			// enqueue failed, queue is disabled from enqueueing
			return true;
		}
		return false;
	}

	private SessionWrapper getSessionWrapper()
		throws JMSException
	{
		// An empty stack means every pooled session is in use, so a new one is made on the shared
		// connection.
		if (useInternalPool) {
			try {
				return (SessionWrapper)sessionPool.pop();
			}
			catch (EmptyStackException e) {
				// no free sessions
			}
		}
		return new SessionWrapper();
	}

	private void freeSessionWrapper(SessionWrapper s) {
		// Does nothing with the pool off, so such wrappers are closed by process's finally block
		// instead.
		if (useInternalPool) {
			sessionPool.push(s);
		}
	}

	/**
	 * Pairs one QueueSession with a sender for the queue. pooledConnection records which shared
	 * connection was current when it was built, which process uses to tell stale sessions from
	 * current ones.
	 */
	private class SessionWrapper
	{
		private QueueSession session;
		private QueueSender  sender;
		private QueueConnection ownConnection;
		private QueueConnection pooledConnection;

		public SessionWrapper()
			throws JMSException
		{
			// The shared connection is recorded even when the pool is off, but then a private
			// connection is opened and used instead. The session is non-transacted with automatic
			// acknowledgement.
			QueueConnection c = pooledConnection = connection;
			if (!useInternalPool) {
				c = ownConnection = factory.createQueueConnection();
			}
			session = c.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			sender = session.createSender(queue);
		}

		public BytesMessage createBytesMessage()
			throws JMSException
		{
			return session.createBytesMessage();
		}

		public void send(BytesMessage message)
			throws JMSException
		{
			sender.send(message);
		}

		/**
		 * Close errors are ignored so dispose never throws. Only a connection this wrapper opened
		 * itself is closed, never the shared one.
		 */
		public void dispose() {
			try {
				session.close();
			}
			catch (JMSException e) {
			}
			try {
				if (ownConnection != null) {
					ownConnection.close();
				}
			}
			catch (JMSException e) {
			}
		}
	}
}

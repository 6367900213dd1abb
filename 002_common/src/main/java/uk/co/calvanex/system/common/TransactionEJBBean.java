package uk.co.calvanex.system.common;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.jms.BytesMessage;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.Context;
import javax.naming.InitialContext;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ITransactionProcessor;
import uk.co.calvanex.system.iface2.ILogHandler;

public class TransactionEJBBean implements SessionBean
{
  protected ILogHandler log;

  static private long receivedMessages = 0;

  static private long processedMessages = 0;

  /**
   * The class name that will be instantiated as a message processor when
   * messages are read from the queue.
  */
  protected String messageProcessorClassName = null;
  private final static String DEFAULT_PROCESSOR = "uk.co.calvanex.beanstore.tp.TransactionProcessor";

  /**
   * The processor factory that creates ITransactionProcessor instances from
   * the messageProcessorClassName above.
  */
  private TransactionProcessorFactory tpFactory;

  private SessionContext sc;

  private String factoryName = "jms/Factory_TTL";
  private String queueName = "jms/EXCEPTION0";
  private int retries = 5;

  private static DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  public TransactionEJBBean() {}

  /**
  *The Session bean's ejbPassivate.
  */
  public void ejbPassivate()
  {
  }

  /**
  *The Session bean's ejbActivate().
  */
  public void ejbActivate()
  {
  }

  /**
  *The Session bean's ejbCreate().
  */
  public void ejbCreate()
  {
    // initialise the application
    init();
  }

  /**
  *The Session bean's ejbRemove().
  */
  public void ejbRemove()
  {
  }

  /**
   *Set the session context.
  */
  public void setSessionContext(SessionContext sessionContext)
  {
    sc = sessionContext;
  }

  /**
   *Process our payload message. Main operation for the server.
  */
  public void processMessage(Message msg) throws Exception
  {
    byte[] data = null;

    String alreadyDoneValue = null;

    // read the message content (bytes message or map message)
    if (msg instanceof BytesMessage)
    {
      if (!msg.propertyExists("length"))
      {
        throw new Exception("No property 'length' in message. Rejecting");
      }

      int length = msg.getIntProperty("length");

      data = new byte[length];
      ((BytesMessage) msg).readBytes(data);
      alreadyDoneValue = msg.getStringProperty("alreadyDone");
    }
    else if (msg instanceof MapMessage)
    {
      data = ((MapMessage) msg).getBytes("data");
      alreadyDoneValue = ((MapMessage) msg).getString("alreadyDone");
    }

    log.logInfo("Incoming message length " + (data != null ? data.length : 0) + " status " + alreadyDoneValue);

    Set<String> alreadyDone = new TreeSet<String>();
    if (alreadyDoneValue != null)
    {
      StringTokenizer tok = new StringTokenizer(alreadyDoneValue, ",");
      while (tok.hasMoreTokens()) {
        alreadyDone.add(tok.nextToken());
      }
    }

    // if the incoming message contains any data
    if (data != null)
    {
      // deserialize the byte array back to an object
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
      in.setObjectInputFilter(SerialFilter.NETWORK);
      Object messageObject = in.readObject();

      // start the transaction processor
      // (by default this will be beanstore.tp.TransactionProcessor)
      ITransactionProcessor tp = tpFactory.getTransactionProcessor();

      VException exception = null;
      int i = 0;
      while (i < retries)
      {
        try {
          tp.process(messageObject, alreadyDone);
          log.logInfo("message processed ok by transaction processor");
          exception = null;
          break;
        }
        catch (VException e)
        {
          exception = e;
          i++;
        }
      }
      if (exception != null)
      {
        StringBuilder s = new StringBuilder();
        for (Iterator<String> it = alreadyDone.iterator(); it.hasNext();)
        {
          if (s.length() != 0) {
            s.append(",");
          }
          s.append(it.next());
        }
        log.logInfo("transaction processor failed with exception " + exception + " status " + s);
        InitialContext ctx = new InitialContext();
        QueueConnectionFactory factory = (QueueConnectionFactory) ctx.lookup(factoryName);
        Queue queue = (Queue) ctx.lookup(queueName);
        ctx.close();
        QueueConnection connection = factory.createQueueConnection();
        try {
          QueueSession session = connection.createQueueSession(true, 0);
          QueueSender publisher = session.createSender(queue);

          connection.start();

          MapMessage m = session.createMapMessage();
          m.setBytes("data", data);
          m.setString("alreadyDone", s.toString());
          m.setString("processError", exception.toString());
          synchronized (df) {
            m.setString("processTime", df.format(new Date()));
          }

          publisher.send(m);

          session.commit();

          session.close();
          publisher.close();
        }
        finally {
          connection.close();
        }

        log.logInfo("message put on intervention queue");
      }
    }
  }

  protected void init()
  {
    // get the log handler
    log = IDebug.debug.getLogHandler(TransactionMDB.class.getName());

    try
    {
      Context ctx = new InitialContext();
      Integer i = (Integer) lookupEnv(ctx, "java:comp/env/retries");
      if (i != null) {
        retries = i.intValue();
      }

      String s = (String) lookupEnv(ctx, "java:comp/env/interventionQueueFactory");
      if (s != null) {
        factoryName = s;
      }
      s = (String) lookupEnv(ctx, "java:comp/env/interventionQueue");
      if (s != null) {
        queueName = s;
      }
      ctx.close();
    }
    catch (Exception e)
    {
    }

    log.logInfo("TransactionEJB loaded");
    log.logInfo("  intervention queue " + queueName + " " + factoryName);
    log.logInfo("  posting retries " + retries);

    // make sure a message processor class name is set
    setupMessageProcessorClassName();

    // initialise the processor factory. This will be used to create the
    // ITransactionProcessor object responsible for database updates
    tpFactory = new TransactionProcessorFactory(messageProcessorClassName);
  }

  private Object lookupEnv(Context ctx, String name)
  {
    try
    {
      return ctx.lookup(name);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * Assign the default processor class name if no message processor class
   * name has been set.
   */
  public void setupMessageProcessorClassName()
  {
    if (messageProcessorClassName == null) {
      messageProcessorClassName = DEFAULT_PROCESSOR;
    }
  }
}

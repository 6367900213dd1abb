package uk.co.calvanex.system.common;

import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.naming.Context;
import javax.naming.InitialContext;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ModeStopwatch;

public class TransactionMDB implements MessageDrivenBean, MessageListener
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

  private MessageDrivenContext mdc;

  private ModeStopwatch sw = ModeStopwatch.getInstance();

  public TransactionMDB() {}

  /**
   *The application server calls this method, indicating
   *that this Bean is now fully operational within its Container.
   */
  public void ejbCreate()
  {
    // initialise the application
    init();

    log.logInfo("Transaction MDB started");
  }

  /**
   *The application server calls this method indicating
   *that this Bean is about to be removed from its Container.
   */
  public void ejbRemove()
  {
  }

  /**
   * The application server calls this method when this ejb is instantiated.
   */
  public void setMessageDrivenContext(MessageDrivenContext messageDrivenContext)
  {
    mdc = messageDrivenContext;
  }

  /**
   * This is the onMessage() method, invoked by the application server whenever
   * a messages are ready to be delivered from the queue we have been configured
   * for (via deployment descriptor)
   */
  public void onMessage(Message msg)
  {
    // record the name of the queue for logging, purposes below
    String queueName = "unknown";
    // start the stopwatch to time this event
    sw.mainEnsureStart("TransactionMDB.onMessage",true);

    try
    {
      // get the queue name that this message arrived on. This is used later on
      // in exception handling and info logging
      Queue q = (Queue) msg.getJMSDestination();
      if (q != null) {
        queueName = q.getQueueName();
      }
    } catch (JMSException jmse)
    {
      log.logError("JMS Error reading queue name", jmse);
    }

    try
    {
      synchronized (TransactionMDB.class) { receivedMessages++; }

      if (log.isLogInfoEnabled()) {
        log.logInfo("Message received on queue: "+queueName+", ("+msg.getJMSMessageID()+")",null);
      }

      sw.modeStart("TransactionMDB.processMessage");
      Context ictx = new InitialContext();
      Object ref = ictx.lookup("java:comp/env/LocalEJB");
      TransactionEJBHome ejbHome = (TransactionEJBHome) ref;
      TransactionEJB ejb = ejbHome.create();
      ejb.processMessage(msg);
      sw.modeStop("TransactionMDB.processMessage");

      long processed;
      synchronized (TransactionMDB.class) { processed = processedMessages++; }
      if (log.isLogInfoEnabled()) {
        log.logInfo("Message: ("+msg.getJMSMessageID()+") processed and removed - queue:"+queueName+" Messages processed:"+processed);
      }
    }
    catch (Exception e)
    {
      if (log.isLogInfoEnabled()) {
        log.logInfo("Failed to process Message. rollback and sleep for 5 seconds before retrying");
      }

      // put the message back on the queue
      log.logAlert("2040 # Error processing message - queue:"+queueName, e);

      try
      {
        mdc.setRollbackOnly();
      }
      catch (Exception ex)
      {
        // log this event
        log.logAlert("2041 # Error rolling back message onto queue - queue:"+queueName, ex);
      }
    }

    // stop the stopwatch
    sw.mainStop("TransactionMDB.onMessage");
  }

  protected void init()
  {
    // get the log handler
    log = IDebug.debug.getLogHandler(TransactionMDB.class.getName());

    // make sure a message processor class name is set
    setupMessageProcessorClassName();

    // initialise the processor factory. This will be used to create the
    // ITransactionProcessor object responsible for database updates
    tpFactory = new TransactionProcessorFactory(messageProcessorClassName);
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

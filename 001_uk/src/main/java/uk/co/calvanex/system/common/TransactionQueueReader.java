package uk.co.calvanex.system.common;

import javax.jms.JMSException;
import javax.jms.Message;

import uk.co.calvanex.system.iface.ITransactionProcessor;
import uk.co.calvanex.system.util.StopwatchEx;

/**
 * Transaction Queue Reader Class.
 */
public class TransactionQueueReader extends BasicQueueReader implements Runnable {
	// Name of the instance
	public static final String instanceName = "TransactionQueueReader Instance:";
	// Message statistics StopWatch
	private static final String TP_STOPWATCH = "Transaction Processing Time";
	// Default message processor when one is not specified
	private static final String DEFAULT_PROCESSOR = "uk.co.calvanex.beanstore.tp.TransactionProcessor";

	// Transaction processor factory
	private TransactionProcessorFactory tpFactory;

	/**
	 * runs the queue reader.
	 *
	 * @see java.lang.Runnable#run()
	 */
	public void run() {

		boolean retry = true;

		// Set the running state
		running = true;

		for (;;) {
			try {
				// Open the connection
				if (retry && !init()) {
					if (!this.running) {
						log.logInfo("Queue Reader stopping..");
						break;
					}
					// Sleep for a while on failure
					Thread.sleep(5000);
				} else {
					// Succesfull connection, don't initialise again
					retry = false;

					log.logTrace("Queue Reader in receiveMessage", null);
					Message m = receiveMessage();

					if (!this.running) {
						log.logInfo("Queue Reader stopping..");
						break;
					}

					log.logTrace("Received message: " + m, null);

					// Handle the message
					onMessage(m);
				}
			} catch (JMSException e) {
				log.logError("Queue read error", e);
				// Setting to true will cause a re-connect to take placee
				retry = true;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				log.logInfo("Queue Reader stopping..");
				break;
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}// End Inner TryCatch

		}// End Outer For

		return;

	}/*run*/

	/**
	 * @see uk.co.calvanex.system.common.BasicQueueReader#init()
	 */
	protected boolean init() {

		// Create a transaction processor factory
		tpFactory = new TransactionProcessorFactory(messageProcessorClassName);

		return super.init();

	}/*init*/

	/**
	 * Sets the property messageProcessorClassName.
	 * @param messageProcessorClassName The messageProcessorClassName to set
	 */
	public void setMessageProcessorClassName(String messageProcessorClassName) {
		if (messageProcessorClassName != null) {
			this.messageProcessorClassName = messageProcessorClassName;
		} else {
			this.messageProcessorClassName = DEFAULT_PROCESSOR;
		}
	}

	/**
	 * @see uk.co.calvanex.system.common.BasicQueueReader#processMessage(Object)
	 */
	public void processMessage(Object messageObject) throws Exception {

		// Don't process null requests (they could be commit / rollback etc)
		if (messageObject != null) {

			long start = 0;

			// Get a transaction processor instance
			ITransactionProcessor tp = tpFactory.getTransactionProcessor();

			// Time the processing if enabled
			if (log.isLogTraceEnabled()) {
				start = StopwatchEx.start();
			}

			// Process the queue message
			tp.process(messageObject);

			// The transaction processor has completed
			if (log.isLogTraceEnabled()) {
				StopwatchEx.stop(start, TP_STOPWATCH);
			}

		}

	}

}

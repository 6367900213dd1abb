/*
 * Reads messages from a queue and hands each one to a transaction processor. run first calls init,
 * which builds the processor factory from messageProcessorClassName and then runs the superclass
 * setup. It then registers this object as the receiver's listener and waits in a loop that logs a
 * trace line each minute. The class name must be set before run, because init reads it.
 */
package uk.co.calvanex.system.common;

import javax.jms.JMSException;

import uk.co.calvanex.system.iface.ITransactionProcessor;

public class PublishQueueReader extends BasicQueueReader implements
		Runnable {

	public static final String instanceName = "PublishQueueReader Instance:";

	private String DEFAULT_PROCESSOR = "uk.co.calvanex.beanstore.tp.EnterpriseTransactionProcessor";
	private TransactionProcessorFactory tpFactory;

	/**
	 * The factory is built before the superclass init; processMessage relies on tpFactory, so init
	 * must run first.
	 */
	protected boolean init() {
		tpFactory = new TransactionProcessorFactory(messageProcessorClassName);
		return super.init();
	}

	public void run() {
		if (!init()) {
			return;
		}
		running = true;
		// Messages reach onMessage through the receiver, once running is set.
		try {
			receiver.setMessageListener(this);
		} catch (JMSException e) {
			log.logError("Error listening on queue:" + queueName, e);
			return;
		}
		// The loop ends after shutdown clears running, or on an interrupt.
		while (running) {
			try {
				Thread.sleep(60000L);
				log.logTrace("Watchdog - queue:" + queueName + " instance:"
						+ instanceId, null);
			} catch (InterruptedException e) {
				// Restores the interrupt flag so code further up can still see it.
				Thread.currentThread().interrupt();
				break;
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}
	
	/**
	 * A null name selects the default processor class.
	 */
	public void setMessageProcessorClassName(String messageProcessorClassName) {
		if (messageProcessorClassName != null) {
			this.messageProcessorClassName = messageProcessorClassName;
		} else {
			this.messageProcessorClassName = DEFAULT_PROCESSOR;
		}
	}
	
	public void processMessage(Object messageObject) throws Exception {
		if (messageObject != null) {
			long start = 0;
			// A processor is obtained from the factory for each message; null messages are
			// ignored.
			ITransactionProcessor tp = tpFactory.getTransactionProcessor();
			tp.process(messageObject);
		}
	}
}

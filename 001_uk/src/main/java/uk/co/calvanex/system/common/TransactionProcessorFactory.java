package uk.co.calvanex.system.common;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ITransactionProcessor;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Transaction Processor Factory Class.
 */
public class TransactionProcessorFactory {

	// Log handler
	private ILogHandler log;

	// Transaction processor class name
	private String tpClassName;

	/**
	 * Creates a factory for transaction processors of the supplied class name.
	 *
	 * @param tpClassName
	 */
	public TransactionProcessorFactory(String tpClassName) {
		this.tpClassName = tpClassName;
		this.log = IDebug.debug.getLogHandler(TransactionProcessorFactory.class.getName());
	}

	public ITransactionProcessor getTransactionProcessor() throws Exception {

		ITransactionProcessor tp = null;

		try {
			if (tpClassName != null) {

				log.logInfo("Loading transaction processor class for class:" + tpClassName, null);
				tp = (ITransactionProcessor) Class.forName(tpClassName).newInstance();

			}
		} catch (Exception e) {
			log.logError("Error loading transaction processor - className:"+ tpClassName, e);
			throw e;
		}

		return tp;
	}

}

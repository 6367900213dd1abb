/*
 * Servlet that puts its reader instance prefix in place before the base initialisation runs, and
 * on request builds and keeps an array of new transaction queue readers.
 */
package uk.co.calvanex.system.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import uk.co.calvanex.system.common.TransactionQueueReader;
import uk.co.calvanex.system.iface.IQueueReaderControl;

public class  QueueReaderControlServlet 
		extends BasicReaderControlServlet {

private static final String INSTANCE_NAME = "TransactionQueueReader:";

TransactionQueueReader[] queueReaders;

	public void init(ServletConfig conf)
			throws ServletException {
		// Assigned before super.init so the prefix is already set while the base initialisation
		// runs.
		super.instanceName = INSTANCE_NAME;
		super.init(conf);
	}


	public IQueueReaderControl[] createQueueReaders(int instances) {
		// Each call replaces the stored array. A negative count throws NegativeArraySizeException,
		// and zero yields an empty array.
		queueReaders = new TransactionQueueReader[instances];
		for(int i = 0; i < instances; i++) {
			queueReaders[i] = new TransactionQueueReader();
		}
		return queueReaders;
	}


}

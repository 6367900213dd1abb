/*
 * Servlet that sets its instance name before base initialisation and builds the requested number
 * of new PublishQueueReader objects, returned as IQueueReaderControl entries.
 */
package uk.co.calvanex.system.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import uk.co.calvanex.system.common.PublishQueueReader;
import uk.co.calvanex.system.iface.IQueueReaderControl;

/** 
 * Allows control of PublishQueueReader instances.
 */
public class PublishQueueReaderControlServlet
	extends
		BasicReaderControlServlet {

	private static final String INSTANCE_NAME =
		"PublishQueueReader:"; //$NON-NLS-1$ 
	PublishQueueReader[] queueReaders;

	public void init(ServletConfig conf) throws ServletException {
		// Must precede super.init so the name is already set when base initialisation runs.
		super.instanceName = INSTANCE_NAME;
		super.init(conf);
	}


	public IQueueReaderControl[] createQueueReaders(int instances) {
		// Replaces any earlier array; zero gives an empty array, a negative count throws
		// NegativeArraySizeException.
		queueReaders =	new PublishQueueReader[instances];
		for (int i = 0; i < instances; i++) {
			queueReaders[i] = new PublishQueueReader();
		}
		return queueReaders;
	}

}

/*
 * Engine server whose postData skips the inherited posting. It finds the current instance's
 * TransactionProcessor service, wraps the records with the root data's mapping data in a
 * ClientHTTPServerData, and processes them in-process. superPostData still reaches the inherited
 * path. Both methods are synchronized on the object, so posts run one at a time.
 */
package uk.co.calvanex.system.common;

import java.util.Vector;

import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ITransactionProcessor;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * Server that hands posted data directly to the local transaction processor.
 */
public class StandaloneServer extends Server {

	public synchronized void postData(Vector records) throws VException {
		// The instance comes from the current thread, so this must run on a thread that has an
		// instance attached.
		IInstanceComponent instance = InstanceThread.currentInstance();
		ITransactionProcessor transactionProcessor = (ITransactionProcessor) ServiceManagerFactory.findServiceManager(instance).getServiceObject("TransactionProcessor");
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.vector = records;
		IRootData root = DataManagerFactory.findDataManager(instance).getRootData();
		data.mappingData = root.getMappingData();
		try {
			transactionProcessor.process(data);
		} catch (Exception e) {
			System.out.println("StandaloneServer.postData " );
			e.printStackTrace(System.out);
			throw new VException("StandaloneServer.postData " + e);
		}
	}

	public synchronized void superPostData(Vector records) throws VException {
		super.postData(records);
	}
}

package uk.co.calvanex.beanstore.tp;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import uk.co.calvanex.system.common.ClientHTTPServerData;
import uk.co.calvanex.system.common.SerialFilter;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.iface.IChangeRequest;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ITransactionProcessor;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.util.InstanceCache;

/**
 * Posts a queued transaction into the store database through the store server's table servers.
 * <p>
 * The queue readers, the transaction EJB and the message-driven POJO hand it what a queue message
 * holds: a <code>ClientHTTPServerData</code> that a till posted ("postData", its records in
 * <code>vector</code>) or an <code>IChangeRequest</code> (its changes). The records are posted with
 * the server of a pooled server instance ({@link InstanceCache}), which loads the server's page
 * (settings <code>filename</code> and <code>filename2</code>, as for the HTTP servlet; default
 * <code>pcms/server.phtm</code>). The post commits all the records or none.
 */
public class TransactionProcessor implements ITransactionProcessor {

	/**
	 * The name under which a completed post is recorded in the set of processed steps.
	 */
	private static final String POSTED = "postData";

	private static final String SERVER_PAGE = "pcms/server.phtm";

	static {
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		InstanceCache.setFilenames(config.getDynamicString("filename", SERVER_PAGE).value,
			config.getDynamicString("filename2", SERVER_PAGE).value);
	}

	public void process(Object txn) throws Exception {
		process(txn, new HashSet());
	}

	/**
	 * Posts the transaction unless <code>processed</code> already records it as posted; records it
	 * there once posted.
	 */
	public void process(Object txn, Set processed) throws Exception {
		if (processed.contains(POSTED)) {
			return;
		}
		Vector records;
		boolean possibleDuplicate = false;
		ClientHTTPServerData data = null;
		if (txn instanceof ClientHTTPServerData) {
			data = (ClientHTTPServerData) txn;
			if (!"postData".equals(data.method)) {
				throw new VException("TransactionProcessor", data.method);
			}
			records = data.vector;
			possibleDuplicate = data.match != 0;
		} else if (txn instanceof IChangeRequest) {
			records = new Vector(Arrays.asList(((IChangeRequest) txn).getChanges()));
		} else {
			throw new VException("TransactionProcessor", txn == null ? null : txn.getClass().getName());
		}

		IInstanceComponent instance = InstanceCache.getInstance();
		try {
			if (data != null) {
				// The caller's mapping and id go on the root data, as for a post over HTTP.
				IRootData root = DataManagerFactory.findDataManager(instance).getRootData();
				root.setMappingData(data.mappingData);
				root.setCallerId(data.callerId);
			}
			ServerFactoryManagerFactory.findServerFactoryManager(instance).getServer().postData(records, possibleDuplicate);
			processed.add(POSTED);
		} finally {
			InstanceCache.releaseInstance(instance);
		}
	}

	/**
	 * Posts a transaction given as its serialized bytes.
	 */
	public void processBytes(byte[] rec) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rec));
		in.setObjectInputFilter(SerialFilter.NETWORK);
		process(in.readObject());
	}
}

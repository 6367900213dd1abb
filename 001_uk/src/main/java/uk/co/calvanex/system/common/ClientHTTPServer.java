package uk.co.calvanex.system.common;

import java.util.Vector;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServer2;
import uk.co.calvanex.system.query.QQuery;

/**
 * Sends lookup and posting requests to the server through the HTTP requestor.
 */
public class ClientHTTPServer implements IServer2 {

	private static IDebugManager debugManager = DebugManagerFactory.findDebugManager(InstanceThread.currentInstance());
	private IRootData defaultRootData;

	private static boolean beanstoreLite = NetworkConfig.getBoolean("beanstore.lite");

    public ClientHTTPServer() {
		defaultRootData = DataManagerFactory.findDataManager(InstanceThread.currentInstance()).getRootData();
    }

	/**
	 * Logs error info.
	 */
	public void errlog(String string) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "errlog";
		data.string = string;
		callServer(data);
	}

	/**
	 * Fetches one bean from the server, given a bean class name and key object.
	 */
	public Object fetchEqual(String className, Object[] key) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchEqual";
		data.className = className;
		data.objects = key;
		return callServer(data).object;
	}

	/**
	 * Fetches many beans from the server, given a bean class, a field name, and a key object.
	 */
	public Vector fetchBy(String className, String keyName, Object key) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchBy";
		data.className = className;
		data.string = keyName;
		data.object = key;
		return callServer(data).vector;
	}

	/**
	 * Fetches all beans of the given class from the server, given a bean class name.
	 */
	public Vector fetchAll(String className) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchAll";
		data.className = className;
		return callServer(data).vector;
	}

	/**
	 * Fetches many beans from the server, given a query.
	 */
	public Vector fetchQuery(String className, QQuery query) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchQuery";
		data.className = className;
		data.query = query;
		return callServer(data).vector;
	}

	/**
	 * Given a class name and forwards/backwards flag, fetches a block of beans of that class.
	 */
	public Vector fetchBlock(String className, boolean reverse) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchBlock1";
		data.className = className;
		data.reverse = reverse;
		return callServer(data).vector;
	}

	/**
	 * Given a class name, a key object and a forwards/backwards flag, fetches a block of beans of that class.
	 */
	public Vector fetchBlock(String className, Object key, boolean reverse) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchBlock2";
		data.className = className;
		data.object = key;
		data.reverse = reverse;
		return callServer(data).vector;
	}

	/**
	 * Given a class name, key array, options, and forwards/backwards flag, finds a block of matching beans.
	 */
	public Vector fetchBlock(String className, Object[] key, int match, int exceed, boolean reverse) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "fetchBlock3";
		data.className = className;
		data.objects = key;
		data.match = match;
		data.exceed = exceed;
		data.reverse = reverse;
		return callServer(data).vector;
	}

	/**
	 * Deletes all beans of the given class from the server
	 * @param className
	 * @throws VException 
	 */
	public void deleteAll(String className) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "deleteAll";
		data.className = className;
		callServer(data);
	}

	/**
	 * Pushes a single IFlattened record to the server
	 */
	public void postRecord(IFlattened record) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "postRecord";
		data.flattened = record;
		callServer(data);
	}

	/**
	 * Pushes a vector of IFlattened records to the server
	 */
	public void postRecords(Vector records) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "postRecords";
		data.vector = records;
		callServer(data);
	}

	/**
	 * Pushes a vector of IFlattened records to the server,
	 * calling postData(records, false);
	 */
	public void postData(Vector records) throws VException {
		postData(records, false);
	}

	/**
	 * Pushes a vector of IFlattened records to the server
	 * through the "txn" servlet.
	 * @param records	a vector of objects to push
	 * @param possibleDuplicate		whether the records may already have been posted
	 * @throws VException
	 */
	public void postData(Vector records, boolean possibleDuplicate) throws VException {
		ClientHTTPServerData data = new ClientHTTPServerData();
		data.method = "postData";
		data.vector = records;
		data.match = possibleDuplicate ? 1 : 0;
		callServer(data, "txn");
	}

	private ClientHTTPServerData callServer(ClientHTTPServerData data) throws VException {
		return callServer(data, null);
	}

	private ClientHTTPServerData callServer(ClientHTTPServerData data, String servlet) throws VException {
		IInstanceComponent i = InstanceThread.currentInstance();
		IRootData root = (i == null ? defaultRootData : DataManagerFactory.findDataManager(i).getRootData());
		if (! beanstoreLite) {
			root.notifyMappingListener();
		}  
		data.servlet = servlet;
		data.service = "LookupService";
		data.mappingData = root.getMappingData();
		data.callerId = root.getSystemData().getHostName();
		try {
			ClientHTTPServerData ret = (ClientHTTPServerData)GeneralRequestor.process(data);
			if (ret.string != null) {
				debugManager.debug(IDebugManager.DEBUG_NORMAL, "Server", ret.string);
			}
			if (ret.mappingData != null) {
				root.setMappingData(ret.mappingData);
			}
			return ret;
		}
		catch (ClientHTTPServerException e) {
			String s = e.getDiagnostics();
			if (s != null) {
				debugManager.debug(IDebugManager.DEBUG_EXCEPTION, "Server", s);
			}
			Throwable t = e.getDetail();
			if (t instanceof VException) {
				throw (VException)t;
			}
			else {
				throw e;
			}
		}
	}
}

/*
 * Registers itself as a post listener for the "TxnHeader" server when init runs, then writes each
 * change notification it receives to a log handler named after this class. The log field is set
 * only in init, so init has to run before any notification can be logged.
 */
package uk.co.calvanex.system.util.test;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.server.IPostListener;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Post listener that logs change notifications for the TxnHeader server.
 */

public class PostListenerTest extends BasicSupport implements IPostListener {

	ITableServer server;
	ILogHandler log;

	@Override
	public void init() {
		try {
			this.log = IDebug.debug.getLogHandler(PostListenerTest.class.getName());
			InstanceThread.currentInstance();

			this.log.logInfo("Found txnheader server");
			Server.addPostListener(this, "TxnHeader");

		} catch (Exception ex) {
			this.log.logError("PostTestListener Error", ex);
		}
	}

	@Override
	public String getName() {
		return getClass().getName();
	}

	@Override
	public void changeNotification(IFlattened impl, String name, IServerEx mapping) {
		// Each notification writes three info lines: the flattened object, the server name passed
		// in, and the store org unit id read from the mapping.
		log.logInfo(">> Change notification for Object:" + impl);
		log.logInfo(">> server:" + name);
		log.logInfo(">> StoreOrgUnitId:" + mapping.getStoreOrgUnitId());
	}

}

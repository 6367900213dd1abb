/*
 * Names a publish service, gives its order value and publishes a transaction, stating whether the
 * uplink is connected.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.VException;

public interface ITransactionPublishService {
	public String getName();
	public void publish(Object txn, boolean uplinkConnected) throws VException;
	public int getOrder();
}

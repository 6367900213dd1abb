/*
 * Callback that receives the IDelivery whose state has changed.
 */
package com.cytelin.v21.dataDistribution.delivery;

public interface IDeliveryListener {
	public void deliveryChanged(IDelivery delivery);
}

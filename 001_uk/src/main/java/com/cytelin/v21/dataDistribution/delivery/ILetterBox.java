/*
 * Receiver that takes delivered letters from a sender and returns a serializable result.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.Serializable;
import java.net.InetAddress;

import uk.co.calvanex.system.error.VException;

public interface ILetterBox {
	public Serializable delivery(InetAddress sender, String deliveryId, String type, ILetter[] letter) throws VException;
}

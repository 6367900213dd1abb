/*
 * Carries the outcome of a delivery back to its sender: the delivery ID, the receiver's address,
 * an int status and an optional serializable result. It serializes itself by hand through
 * writeExternal and readExternal, which must keep the same field order.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.InetAddress;

public class StatusLetter extends ControlLetter implements Externalizable {
	private static final long serialVersionUID = -5503600378589002372L;

	/**
	 * Keeps IDelivery.UNKNOWN only for an instance built with the no-arg constructor, until
	 * readExternal fills it.
	 */
	private int status = IDelivery.UNKNOWN; // default status
	private Serializable result = null;
	private InetAddress receiverAddress;

	public StatusLetter(String deliveryId, InetAddress receiverAddress, int status, Serializable result)
			throws IOException {
		super(deliveryId);
		this.status = status;
		this.result = result;
		this.receiverAddress = receiverAddress;
	}

	/**
	 * Get the ID of the StatusLetter. This ID will include the ID of the original letter.
	 */
	public String getId() {
		return "_S" + receiverAddress.getHostAddress() + "_" + deliveryId;
	}

	/**
	 * Externalizable needs a public no-arg constructor; deserialization calls it and then
	 * readExternal.
	 */
	public StatusLetter() {
	}

	public int getStatus() {
		return status;
	}

	public Serializable getResult() {
		return result;
	}

	public InetAddress getReceiverAddress() {
		return receiverAddress;
	}

	public void readExternal(ObjectInput ois) throws IOException, ClassNotFoundException {
		int version = ois.readInt();
		deliveryId = ois.readUTF();
		// The address is read only for VERSION2 data; for any other version receiverAddress stays
		// null.
		if (version == ControlLetter.VERSION2) {
			receiverAddress = (InetAddress) ois.readObject();
		}
		status = ois.readInt();
		result = (Serializable) ois.readObject();
	}

	public void writeExternal(ObjectOutput oos) throws IOException {
		// Always writes VERSION2, so readExternal reads these fields back in this order: version,
		// ID, address, status, result.
		oos.writeInt(ControlLetter.VERSION2);
		oos.writeUTF(getDeliveryId());
		oos.writeObject(receiverAddress);
		oos.writeInt(status);
		oos.writeObject(result);
	}

	@Override
	public String toString() {
		return "StatusLetter[deliveryId=" + getDeliveryId() + ";status=" + status + ";result=" + result +
				";receiverAddress=" + receiverAddress + "]";
	}

}

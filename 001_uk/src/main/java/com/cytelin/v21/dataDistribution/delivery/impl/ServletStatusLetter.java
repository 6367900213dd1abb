/*
 * Status letter that also carries the VException from an update, null or not. writeExternal writes
 * the superclass fields first and the exception after them, so readExternal must read them back in
 * that same order.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.net.InetAddress;

import uk.co.calvanex.system.error.VException;

public class ServletStatusLetter extends StatusLetter {
    
    private VException updateException;
    
    public ServletStatusLetter(String deliveryId, InetAddress receiverAddress, int status, Serializable result, VException updateException) throws IOException {
        super(deliveryId, receiverAddress, status, result);
        this.updateException = updateException;
    }

    /**
     * Empty constructor whose fields are filled in afterwards by readExternal.
     */
    public ServletStatusLetter() {
    }
    
    public VException getUpdateException() {
        return updateException;
    }

    public void setUpdateException(VException updateException) {
        this.updateException = updateException;
    }

    /**
     * Reads the superclass fields before the exception, matching the order writeExternal uses.
     */
    public void readExternal(ObjectInput ois)
            throws IOException, ClassNotFoundException {
        super.readExternal(ois);
        updateException = (VException) ois.readObject();
    }

    public void writeExternal(ObjectOutput oos) throws IOException {
        super.writeExternal(oos);
        oos.writeObject(updateException);
    }
    
    public String toString() {
        return "ServletStatusLetter[deliveryId=" + getDeliveryId() + ";status=" + getStatus() + 
                ";result=" + getResult() + ";receiverAddress=" + getReceiverAddress() + 
                ";updateException=" + getUpdateException() + "]";
    }

}

/*
 * Declares the contract for sending files: file deliveries are fetched or deleted by an external
 * id and in-progress ones listed, and a delivery is sent to an address through a named routing
 * table, with commit and rollback alongside.
 */
package com.cytelin.v21.dataDistribution.filesend;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.util.List;

public interface IFileSender {


    public IFileDelivery getFileDelivery(String externalId) throws IOException;
    public void deleteFileDelivery(String externalId) throws IOException;
    public List getInProgressFileDeliveries() throws IOException;

    public TFileSystem getTFileSystem();

    public void commit() throws IOException, InterruptedException;
    public void rollback() throws IOException, InterruptedException;

    public void sendTo(IAddress target,
                       String routingTable,
                       String externalId,
                       IFileDelivery fileDelivery) throws IOException, InterruptedException;

 }

/*
 * Declares a map of String keys to Serializable values with put, get, remove and key iteration,
 * plus lock and waitForUpdate, on top of the persist and clear contract it extends.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;
import java.io.Serializable;

/**
 * IMapFile provides file-based storage of a Map. 
 *
 */
public interface IMapFile extends ITAutoPersist {
    public void lock() throws IOException, InterruptedException;
    public void waitForUpdate() throws InterruptedException, LockedException, IOException;

    public IKeyIterator keyIterator() throws IOException;
    public void put(String key, Serializable value) throws IOException;
    public void remove(String key) throws IOException;
    public Serializable get(String key) throws IOException;
}

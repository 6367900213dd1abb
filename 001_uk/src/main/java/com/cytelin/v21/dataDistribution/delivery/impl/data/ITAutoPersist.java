package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;

/**
 * Object whose data is kept in a file and may be loaded on demand.
 */
public interface ITAutoPersist {
    /**
     * 
     * @param loadIfAbsent true - if the object is not loaded then load it. 
     *      False - the object is not loaded and this method will return with no action.
     * @throws IOException
     * @throws InterruptedException 
     */
    public void persist(boolean loadIfAbsent) throws IOException, InterruptedException;
    
    /**
     * 
     * @param loadIfAbsent  true - if the structure has no data then make sure the data
     *      is loaded from file before removing it.  
     *      False - the structure will be marked as empty but no loading will be done first, even if the
     *      data is available in the file it will be removed
     * @throws IOException
     */
    void clear(boolean loadIfAbsent) throws IOException;

    /**
     * Name identifying the persisted object.
     */
    String getName();
}

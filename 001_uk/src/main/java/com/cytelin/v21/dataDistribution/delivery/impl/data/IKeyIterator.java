package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;

/**
 * Iterates map keys as strings; reads may fail with IOException.
 */
public interface IKeyIterator {
    boolean hasNext() throws IOException;
    String next() throws IOException;

    /**
     * Closes the iterator.
     * Additional method calls will have unpredictable results.
     * 
     * @throws IOException
     */
    public void close() throws IOException;
}

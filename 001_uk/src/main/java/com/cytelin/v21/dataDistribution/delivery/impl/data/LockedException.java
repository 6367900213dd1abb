package com.cytelin.v21.dataDistribution.delivery.impl.data;

import java.io.IOException;

/**
 * This exception is thrown when a locking operation is impossible.
 */
public class LockedException extends IOException {

    /**
     * A subclass of IOException, so catching IOException also catches it.
     */
    public LockedException() {
        super();
    }

    public LockedException(String arg0) {
        super(arg0);
    }

}

/*
 * Subclass of the shared impl Transport that adds nothing and only passes the PostOffice to its
 * constructor.
 */
package com.cytelin.v21.dataDistribution.delivery.impl.pcms;

import com.cytelin.v21.dataDistribution.delivery.impl.PostOffice;

import java.io.IOException;

public class Transport extends com.cytelin.v21.dataDistribution.delivery.impl.Transport {

    public Transport(PostOffice po) throws IOException {
        super(po);
    }
}

package com.cytelin.v21.dataDistribution.delivery.route;

import java.util.List;

/**
 * Routing table that ends at the local node: there are no next nodes and
 * the local node is always a target.
 */
public class TerminatingRoute extends BaseRoute {

    public List getNextNodes(String target) {
        return NO_NODES;
    }

    public boolean isLocalATarget(String target) {
        return true;
    }
}

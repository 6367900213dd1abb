/*
 * Gives routing tables BasicApplet behaviour and one shared empty list for routes with no next
 * nodes.
 */
package com.cytelin.v21.dataDistribution.delivery.route;

import com.cytelin.v21.dataDistribution.delivery.IRoutingTable;

import java.util.ArrayList;
import java.util.List;

import uk.co.calvanex.system.base.BasicApplet;

/**
 * Base class for routing tables.
 */
public abstract class BaseRoute extends BasicApplet implements IRoutingTable {

    /**
     * One list instance shared by every subclass; TerminatingRoute returns it directly.
     */
    protected static final List NO_NODES = new ArrayList();

}

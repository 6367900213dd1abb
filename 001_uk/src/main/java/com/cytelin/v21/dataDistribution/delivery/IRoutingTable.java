/*
 * Routing lookup that gives the next nodes toward an end node and tells whether the local node is
 * a target.
 */
package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;
import java.util.List;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ISupport;

public interface IRoutingTable extends ISupport {
	public List getNextNodes(String endNodeId) throws VException, IOException;

	public boolean isLocalATarget(String sourceNodeId) throws VException, IOException;
}

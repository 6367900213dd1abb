/*
 * Input that applies its update to a given engine, may throw PosException, and exposes an integer
 * update ID.
 */
package uk.co.calvanex.system.till.iface;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInputEx;
import uk.co.calvanex.system.iface.IPosEngine;

public interface IDataInput extends IInputEx {
	
	public void updateTill(IPosEngine target) throws PosException;
	
	public int getUpdateID();

}

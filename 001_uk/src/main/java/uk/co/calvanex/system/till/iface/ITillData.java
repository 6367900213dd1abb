/*
 * Serializable till data packet with a record count and async-update flag, which resolves against
 * and updates an engine and can discard its data.
 */
package uk.co.calvanex.system.till.iface;

import java.io.Serializable;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IPosEngine;

public interface ITillData extends Serializable {
		
	public int getRecordCount();
	
	public boolean requestAsyncUpdate();

	public void resolveData(IPosEngine engine) throws PosException;
	
	public void updateTill(IPosEngine engine) throws PosException;

	public void removeData();

}

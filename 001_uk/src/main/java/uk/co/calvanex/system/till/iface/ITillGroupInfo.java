/*
 * Describes a named till group: its till list, plus a call that builds all of the group's data
 * from an engine.
 */
package uk.co.calvanex.system.till.iface;

import java.util.Enumeration;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IPosEngine;

public interface ITillGroupInfo {


	public String getGroupName();
	
	public Enumeration getTillList();
	
	public ITillData getAllData(IPosEngine engine) throws PosException;
	
}

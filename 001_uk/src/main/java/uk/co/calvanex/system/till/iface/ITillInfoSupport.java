/*
 * Support contract exposing the till group list, which may throw PosException, and registration
 * and removal of till group listeners.
 */
package uk.co.calvanex.system.till.iface;

import java.util.Enumeration;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ISupport;

public interface ITillInfoSupport extends ISupport {
	
	public Enumeration getTillGroupList() throws PosException;

	public void addTillGroupListener(ITillGroupListener ml);
	
	public void removeTillGroupListener(ITillGroupListener ml);
		
}

/*
 * Event carrying optional till data and a group-name list copied from the caller's enumeration at
 * construction.
 */
package uk.co.calvanex.system.till.event;

import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import uk.co.calvanex.system.till.iface.ITillData;

public class TillGroupEvent extends EventObject {
	
	private static final long serialVersionUID = -6659102810579861463L;
	
	private ITillData tillData;
	
	private Vector groupNames = new Vector();
	
	public TillGroupEvent(Object source) {
		super(source);
	}

	public TillGroupEvent(Object source, Enumeration groupNames) {
		this(source,null,groupNames);
	}
	
	public TillGroupEvent(Object source, ITillData tillData, Enumeration groupNames) {
		super(source);
		
		this.tillData = tillData;
		// Drains the given enumeration now, so later changes to its source don't reach the event.
		while (groupNames.hasMoreElements()) {
			this.groupNames.addElement(groupNames.nextElement());
		}
	}
	
	public ITillData getTillData() {
		return tillData;
	}

	public Enumeration getGroupNames() {
		// Each call yields a new enumeration over the stored copy.
		return groupNames.elements();
	}

}

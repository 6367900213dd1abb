/*
 * Group event for a resend request, holding a since date; its till data is always null.
 */
package uk.co.calvanex.system.till.event;

import java.util.Date;
import java.util.Enumeration;

public class TillGroupResendEvent extends TillGroupEvent {
	
	private Date since;
	
	public TillGroupResendEvent(Object source, Date since, Enumeration groupNames) {
		super(source,null,groupNames);
		
		this.since = since;
	}
	
	public Date getSince() {
		return since;
	}

}

/*
 * Declares an audit sink. IAuditSupport objects are registered through addSupport, and each audit
 * method reports one kind of event: prompt states, input, message actions, lookups or return
 * codes.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.iface.IAuditSupport;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;

////////////////////////////////////////////////////////////////////////////////

public interface IAuditManager extends IInstanceComponent
{
	public void addSupport (IAuditSupport support);
	public void auditPromptState (String panel, String state);
	public void auditPromptApplication (String caption);
	public void auditInputEvent (String origin, IInput value);
	public void auditInputApplication (String caption, IInput value);
	public void auditMessageAction (String caption, int boxes);
	public void auditLookup (String type, IData retval);
	public void auditOther (String type, int retcode);
	/**
	 * This overload records the same type and return code as the two-argument form, plus an item
	 * string.
	 */
	public void auditOther (String type, int retcode, String item);
}

////////////////////////////////////////////////////////////////////////////////

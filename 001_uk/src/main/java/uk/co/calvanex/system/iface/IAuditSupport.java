/*
 * Support contract for writing audit records: one general text entry plus typed entries for
 * prompts, inputs, message box results, table lookups and other events, with enable and disable
 * calls.
 */
package uk.co.calvanex.system.iface;

public interface IAuditSupport extends ISupport
{
	public void audit( String txt );

	public void auditPromptState( String stateName, String dataName );

	public void auditPromptApplication( String promptText );

	public void auditInputEvent( String stateName, IInput input );

	public void auditInputApplication( String cntrlName, IInput input );

	public void auditMessageAction( String msg, int retCode );

	public void auditLookup( String tableName, IData data );

	public void auditOther( String className, int state );

	public void auditOther( String className, int state, String detail );

	public void enable();

	public void disable();
}

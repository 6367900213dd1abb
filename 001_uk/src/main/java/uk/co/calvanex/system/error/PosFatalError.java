/*
 * A VException carrying only a message string, passed to VException(String).
 */
package uk.co.calvanex.system.error;

public class PosFatalError extends VException
{
	private static final long serialVersionUID = 7032855695356937913L;

	public PosFatalError(String message)
	{
		super(message);
	}
}

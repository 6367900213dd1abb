/*
 * A VException carrying only a message string, passed to VException(String).
 */
package uk.co.calvanex.system.error;

public class PosError extends VException
{
	private static final long serialVersionUID = 5226454037403933502L;

	public PosError(String message)
	{
		super(message);
	}
}

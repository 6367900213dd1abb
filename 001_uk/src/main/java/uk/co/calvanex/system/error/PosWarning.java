/*
 * A VException with a message and, optionally, one extra object, both passed through to
 * VException.
 */
package uk.co.calvanex.system.error;

public class PosWarning extends VException
{
	private static final long serialVersionUID = -6250314306422075881L;

	public PosWarning(String message)
	{
		super(message);
	}

	public PosWarning(String message,Object other)
	{
		super(message,other);
	}
}

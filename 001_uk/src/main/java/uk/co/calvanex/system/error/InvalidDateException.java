/*
 * A VException whose message goes straight to the single-string VException constructor.
 */
package uk.co.calvanex.system.error;

public class InvalidDateException extends VException
{
	private static final long serialVersionUID = 2253077547236190979L;

	public InvalidDateException(String message)
	{
		super(message);
	}
}

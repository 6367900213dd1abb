package uk.co.calvanex.system.error;

/**
 * The exception thrown when a record for edit has already been modified.
 */
public class ChangedException extends ServerException
{
	private static final long serialVersionUID = -6035498663658773201L;

	public ChangedException(Throwable t)
	{
		// ServerException formats the wrapped throwable, using source "Server" and message
		// "ServerError".
		super(t);
	}
}

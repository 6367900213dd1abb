package uk.co.calvanex.system.error;

/**
 * The exception thrown when an insertion would create a duplicate record.
 */
public class DuplicateInsertException extends ServerException
{
	private static final long serialVersionUID = 184665187844469238L;

	public DuplicateInsertException(Throwable t)
	{
		// Wrapped through ServerException with source "Error.Server" and message "ServerError".
		super(t);
	}
}

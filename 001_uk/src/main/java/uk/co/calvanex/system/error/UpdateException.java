package uk.co.calvanex.system.error;

/**
 * The exception thrown when additional information relating to an error
 * in an operation on the database has been created.
 */
public class UpdateException extends ServerException
{
	private static final long serialVersionUID = 184665187844469238L;

	public UpdateException(Throwable t)
	{
		// Wrapped through ServerException with source "Error.Server" and message "ServerError".
		super(t);
	}
}

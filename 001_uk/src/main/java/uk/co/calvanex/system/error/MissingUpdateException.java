/*
 * A ServerException built only by wrapping another throwable, passed unchanged to ServerException.
 */
package uk.co.calvanex.system.error;

public class MissingUpdateException extends ServerException
{
	private static final long serialVersionUID = -6035498663658773201L;

	public MissingUpdateException(Throwable t)
	{
		super(t);
	}
}

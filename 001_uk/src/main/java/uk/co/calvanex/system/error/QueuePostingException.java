/*
 * A ServerException made only by wrapping a throwable, passed straight to super.
 */
package uk.co.calvanex.system.error;

public class QueuePostingException extends ServerException
{
	private static final long serialVersionUID = -8742708363065503221L;

	public QueuePostingException(Throwable t)
	{
		super(t);
	}
}

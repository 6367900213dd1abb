package uk.co.calvanex.system.error;

/**
 * The exception thrown to indicate an abort
 * at the user's request.
 */
public class PosUserAbort extends VException
{
	private static final long serialVersionUID = 3574941934039594953L;

	public PosUserAbort(String message)
	{
		super(message);
	}

	public PosUserAbort()
	{
		// The no-argument form uses an empty message.
		super("");
	}
}

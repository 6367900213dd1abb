package uk.co.calvanex.system.error;

/**
 * A RuntimeException wrapping a PosException, which does not accept
 * Throwable as a constructor parameter.
 */
public class WrappingException extends RuntimeException
{
	private static final long serialVersionUID = -7127866069745171836L;
	
	private PosException detail;

	/**
	 * No message or cause is set, so getCause returns null. Use getDetail instead.
	 */
	public WrappingException(PosException detail)
	{
		this.detail = detail;
	}

	public PosException getDetail()
	{
		return detail;
	}
}

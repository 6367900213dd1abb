package uk.co.calvanex.system.error;

/**
 * The exception thrown when sufficient information is not available.
 */
public class InsufficientInformationException extends VException
{
	public InsufficientInformationException(String message)
	{
		// With a null source the source name becomes "Error.null".
		super(null,message,null,null);
	}
}

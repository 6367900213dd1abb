package uk.co.calvanex.system.error;

/**
 * The exception thrown when the Cache is newer than the Server Database.
 */
public class CacheNewerException extends VException
{
	private static final long serialVersionUID = -4283095889755677180L;

	public CacheNewerException()
	{
		// Carries only the message "CacheNewer", with source name "Error.Unknown".
		super("CacheNewer");
	}
}

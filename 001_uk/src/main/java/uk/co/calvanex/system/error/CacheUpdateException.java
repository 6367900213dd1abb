package uk.co.calvanex.system.error;

/**
 * A PosException indicating that an Update Cache operation failed.
 */
public class CacheUpdateException extends VException
{
	private String tableName; // The related Table
	/**
	 * Null ends the chain. Only the two-argument constructor links a further exception.
	 */
	private CacheUpdateException next; // The next exception in the chain

	public CacheUpdateException(String tableName)
	{
		// The table name is also packaged as the message parameter, so it can be read through
		// getValue.
		super("CacheUpdateUnknown", tableName);
		this.tableName = tableName;
	}

	public CacheUpdateException(String tableName, CacheUpdateException next)
	{
		this(tableName);
		this.next = next;
	}

	public String getTableName()
	{
		return tableName;
	}

	public CacheUpdateException getNextException()
	{
		return next;
	}
}

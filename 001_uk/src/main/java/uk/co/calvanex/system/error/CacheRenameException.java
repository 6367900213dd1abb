/*
 * A VException always created with the fixed message CacheRename and nothing else.
 */
package uk.co.calvanex.system.error;

public class CacheRenameException extends VException
{
	private static final long serialVersionUID = 2722428507520951075L;

	public CacheRenameException()
	{
		super("CacheRename");
	}
}

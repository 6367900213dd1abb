package com.cytelin.v21.dataDistribution.delivery.impl.data;

/**
 * Denotes an error in the process of acquiring a lock on the resource.
 */
public class DeadlockException extends LockedException
{
	/**
	 * Extends LockedException, so handlers catching LockedException also catch this.
	 */
	public DeadlockException ()
	{
		super();
	}

	public DeadlockException (String message)
	{
		super(message);
	}
}

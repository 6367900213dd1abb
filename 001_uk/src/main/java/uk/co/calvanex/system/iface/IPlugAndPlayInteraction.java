/*
 * A named interaction run against an input and a transaction that returns an int status, FAILURE 0
 * or SUCCESS 1, and may throw PosException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

public interface IPlugAndPlayInteraction {
    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;

    public String getName();
    public int doInteraction(IInput input,
			     ITransaction transaction)
	throws PosException;
}

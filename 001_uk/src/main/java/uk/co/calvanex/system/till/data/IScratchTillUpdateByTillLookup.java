/*
 * Declares a secondary lookup that returns an array of IScratchTillUpdate links for a given
 * IScratchTill, plus a fetchRecord taking a handle, a record and an int mode.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchTillUpdate by Till lookup interface
 */
public interface IScratchTillUpdateByTillLookup extends ISupport, 
        IFetchRecord
{
    public IScratchTillUpdate[] fetchByTill(IScratchTill till)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTillUpdate fetchRecord(int handle, 
        IScratchTillUpdate record, int mode)
        throws uk.co.calvanex.system.error.PosException;
}

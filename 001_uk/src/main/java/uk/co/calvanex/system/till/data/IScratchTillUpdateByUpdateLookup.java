/*
 * Declares a secondary lookup that returns an array of IScratchTillUpdate links for a given
 * IScratchUpdate, plus a fetchRecord taking a handle, a record and an int mode.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchTillUpdate by Update lookup interface
 */
public interface IScratchTillUpdateByUpdateLookup extends ISupport,
       IFetchRecord
{
    public IScratchTillUpdate[] fetchByUpdate(IScratchUpdate update)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTillUpdate fetchRecord(int handle, 
        IScratchTillUpdate record, int mode)
        throws uk.co.calvanex.system.error.PosException;
}

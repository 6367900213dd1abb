/*
 * Declares a secondary lookup that returns an array of IScratchTill for a given IScratchGroup,
 * alongside a fetchRecord that takes a handle, a record and an int mode.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchTill by Group lookup interface
 */
public interface IScratchTillByGroupLookup extends ISupport, 
        IFetchRecord
{
    public IScratchTill[] fetchByGroup(IScratchGroup group)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTill fetchRecord(int handle, 
        IScratchTill record, int mode)
        throws uk.co.calvanex.system.error.PosException;
}

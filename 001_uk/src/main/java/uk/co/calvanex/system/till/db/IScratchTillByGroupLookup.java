/*
 * Re-exposes the data-package till-by-group lookup for the database layer, redeclaring
 * fetchByGroup and fetchRecord with VException in the throws clause, so callers holding this type
 * handle VException while those holding the data interface handle PosException.
 */
package uk.co.calvanex.system.till.db;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.till.data.IScratchTill;

/**
 * ScratchTill by Group lookup interface
 */
public interface IScratchTillByGroupLookup extends ISupport, IFetchRecord,
    uk.co.calvanex.system.till.data.IScratchTillByGroupLookup
{
    public IScratchTill[] fetchByGroup(IScratchGroup group)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTill fetchRecord(int handle, 
        IScratchTill record, int mode)
        throws uk.co.calvanex.system.error.VException;
}

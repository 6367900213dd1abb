/*
 * Re-exposes the data-package till-update-by-till lookup for the database layer, redeclaring
 * fetchByTill and fetchRecord with VException in the throws clause, so callers holding this type
 * handle VException while those holding the data interface handle PosException.
 */
package uk.co.calvanex.system.till.db;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;

/**
 * ScratchTillUpdate by Till lookup interface
 */
public interface IScratchTillUpdateByTillLookup extends ISupport, IFetchRecord,
    uk.co.calvanex.system.till.data.IScratchTillUpdateByTillLookup
{
    public IScratchTillUpdate[] fetchByTill(IScratchTill till)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTillUpdate fetchRecord(int handle, 
        IScratchTillUpdate record, int mode)
        throws uk.co.calvanex.system.error.VException;
}

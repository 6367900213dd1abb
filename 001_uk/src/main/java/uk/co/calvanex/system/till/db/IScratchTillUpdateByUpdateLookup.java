/*
 * Re-exposes the data-package till-update-by-update lookup for the database layer, redeclaring
 * fetchByUpdate and fetchRecord with VException in the throws clause, so callers holding this type
 * handle VException while those holding the data interface handle PosException.
 */
package uk.co.calvanex.system.till.db;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdate;

/**
 * ScratchTillUpdate by Update lookup interface
 */
public interface IScratchTillUpdateByUpdateLookup extends ISupport, IFetchRecord,
    uk.co.calvanex.system.till.data.IScratchTillUpdateByUpdateLookup
{
    public IScratchTillUpdate[] fetchByUpdate(IScratchUpdate update)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTillUpdate fetchRecord(int handle, 
        IScratchTillUpdate record, int mode)
        throws uk.co.calvanex.system.error.VException;
}

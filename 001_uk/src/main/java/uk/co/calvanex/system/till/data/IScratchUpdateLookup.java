/*
 * Declares the storage operations for IScratchUpdate records, each able to fail with PosException
 * except fetchEmpty. Reads come as one record by an int lookup value, the whole set as an array,
 * or a cursor whose int handle from fetchOpen, fetchQuery or fetchQueryEx is passed to fetchNext,
 * fetchRecord and fetchClose.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchUpdate lookup interface
 */
public interface IScratchUpdateLookup extends ISupport, IFetchRecord
{
    public IScratchUpdate fetchEmpty();

    /**
     * The lookup value is an int here, where the group and till lookups take a string.
     */
    public IScratchUpdate fetchEqual(int easyLookup)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchUpdate fetchRecord(int handle, 
        IScratchUpdate record, int mode)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchUpdate[] fetchAll()
        throws uk.co.calvanex.system.error.PosException;

    /**
     * The forUpdate flag is fixed for the handle, since fetchNext takes only the handle.
     */
    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchUpdate fetchNext(int handle)
        throws uk.co.calvanex.system.error.PosException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.PosException;

    public void delete(IScratchUpdate record)
        throws uk.co.calvanex.system.error.PosException;

    public void update(IScratchUpdate record)
        throws uk.co.calvanex.system.error.PosException;

    public void insert(IScratchUpdate record)
        throws uk.co.calvanex.system.error.PosException;

    public void post(IScratchUpdate record)
        throws uk.co.calvanex.system.error.PosException;
}

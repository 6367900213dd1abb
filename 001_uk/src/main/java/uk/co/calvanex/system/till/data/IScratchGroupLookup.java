/*
 * Declares the storage operations for IScratchGroup records, each able to fail with PosException
 * except fetchEmpty. Reads come in three forms: one record by a string lookup value, the whole set
 * as an array, or a cursor style where fetchOpen, fetchQuery or fetchQueryEx return an int handle
 * that fetchNext, fetchRecord and fetchClose then take as their first argument.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchGroup lookup interface
 */
public interface IScratchGroupLookup extends ISupport, IFetchRecord
{
    public IScratchGroup fetchEmpty();

    public IScratchGroup fetchEqual(String easyLookup)
        throws uk.co.calvanex.system.error.PosException;

    /**
     * Takes a handle, a record and an int mode, and returns the same record type it was given.
     */
    public IScratchGroup fetchRecord(int handle, 
        IScratchGroup record, int mode)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchGroup[] fetchAll()
        throws uk.co.calvanex.system.error.PosException;

    /**
     * The forUpdate choice is made once here, since fetchNext takes only the handle and has no
     * flag of its own.
     */
    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchGroup fetchNext(int handle)
        throws uk.co.calvanex.system.error.PosException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.PosException;

    /**
     * The write methods delete, update, insert and post each take a whole record, not a key value.
     */
    public void delete(IScratchGroup record)
        throws uk.co.calvanex.system.error.PosException;

    public void update(IScratchGroup record)
        throws uk.co.calvanex.system.error.PosException;

    public void insert(IScratchGroup record)
        throws uk.co.calvanex.system.error.PosException;

    public void post(IScratchGroup record)
        throws uk.co.calvanex.system.error.PosException;
}

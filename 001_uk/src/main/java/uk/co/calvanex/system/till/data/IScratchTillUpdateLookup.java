/*
 * Declares the storage operations for IScratchTillUpdate link records, each able to fail with
 * PosException except fetchEmpty. Single reads take the two linked objects, bulk reads return an
 * array, and cursor reads start with fetchOpen, fetchQuery or fetchQueryEx, whose int handle goes
 * to fetchNext, fetchRecord and fetchClose.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchTillUpdate lookup interface
 */
public interface IScratchTillUpdateLookup extends ISupport, IFetchRecord
{
    public IScratchTillUpdate fetchEmpty();

    /**
     * Unlike the other lookups, there is no single key value here: the caller must supply both the
     * update and the till objects to find one link.
     */
    public IScratchTillUpdate fetchEqual(IScratchUpdate update, IScratchTill till)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTillUpdate fetchRecord(int handle, 
        IScratchTillUpdate record, int mode)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTillUpdate[] fetchAll()
        throws uk.co.calvanex.system.error.PosException;

    /**
     * The forUpdate flag applies to the whole handle, since fetchNext has no flag.
     */
    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTillUpdate fetchNext(int handle)
        throws uk.co.calvanex.system.error.PosException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.PosException;

    /**
     * Writes take the whole link record.
     */
    public void delete(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.PosException;

    public void update(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.PosException;

    public void insert(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.PosException;

    public void post(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.PosException;
}

/*
 * Declares the storage operations for IScratchTill records, each able to fail with PosException
 * except fetchEmpty. Reads come as one record by a string lookup value, the whole set as an array,
 * or a cursor where fetchOpen, fetchQuery or fetchQueryEx return an int handle used by fetchNext,
 * fetchRecord and fetchClose.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;

/**
 * ScratchTill lookup interface
 */
public interface IScratchTillLookup extends ISupport, IFetchRecord
{
    public IScratchTill fetchEmpty();

    /**
     * Takes a single string, named hostName, as its lookup value and returns one record rather
     * than an array.
     */
    public IScratchTill fetchEqual(String hostName)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTill fetchRecord(int handle, 
        IScratchTill record, int mode)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTill[] fetchAll()
        throws uk.co.calvanex.system.error.PosException;

    /**
     * The forUpdate flag is fixed when the handle is opened, since fetchNext takes only the
     * handle.
     */
    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.PosException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.PosException;

    public IScratchTill fetchNext(int handle)
        throws uk.co.calvanex.system.error.PosException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.PosException;

    public void delete(IScratchTill record)
        throws uk.co.calvanex.system.error.PosException;

    public void update(IScratchTill record)
        throws uk.co.calvanex.system.error.PosException;

    public void insert(IScratchTill record)
        throws uk.co.calvanex.system.error.PosException;

    public void post(IScratchTill record)
        throws uk.co.calvanex.system.error.PosException;
}

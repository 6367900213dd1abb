/*
 * Extends the data-package till lookup for the database layer, redeclaring each inherited method
 * with VException in its throws clause. It adds array reads by host name, QQuery and QCondition,
 * and a deleteAll; cursor reads still run through the int handle from fetchOpen, fetchQuery or
 * fetchQueryEx into fetchNext, fetchRecord and fetchClose.
 */
package uk.co.calvanex.system.till.db;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.till.data.IScratchTill;

/**
 * ScratchTill lookup interface
 */
public interface IScratchTillLookup extends ISupport, IFetchRecord,
    uk.co.calvanex.system.till.data.IScratchTillLookup
{
    public IScratchTill fetchEmpty();
    
    public IScratchTill fetchEqual(String easyLookup)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Returns an array, so zero or several tills can come back, where fetchEqual with a string
     * yields a single record.
     */
    public IScratchTill[] fetchByHostName(String hostname)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTill fetchRecord(int handle, 
        IScratchTill record, int mode)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTill[] fetchAll()
        throws uk.co.calvanex.system.error.VException;

    /**
     * The QQuery overload returns records directly, while fetchQuery(String) returns a handle; a
     * bare fetchQuery(null) does not compile, since both overloads match.
     */
    public IScratchTill[] fetchQuery(QQuery query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTill[] fetchCondition(QCondition condition)
        throws uk.co.calvanex.system.error.VException;

    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTill fetchNext(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void delete(IScratchTill record)
        throws uk.co.calvanex.system.error.VException;

    public void update(IScratchTill record)
        throws uk.co.calvanex.system.error.VException;

    public void insert(IScratchTill record)
        throws uk.co.calvanex.system.error.VException;

    public void post(IScratchTill record)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Takes no argument, unlike delete, which needs a record.
     */
    public void deleteAll()
        throws uk.co.calvanex.system.error.VException;
}

/*
 * Extends the data-package group lookup for the database layer, redeclaring each inherited method
 * with VException in its throws clause, so callers holding this type handle VException while those
 * holding the data interface handle PosException. It adds array-returning reads by group name, by
 * QQuery and by QCondition, and a deleteAll.
 */
package uk.co.calvanex.system.till.db;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.till.data.IScratchGroup;

/**
 * ScratchGroup lookup interface
 */
public interface IScratchGroupLookup extends ISupport, IFetchRecord,
    uk.co.calvanex.system.till.data.IScratchGroupLookup
{
    public IScratchGroup fetchEmpty();
    
    public IScratchGroup fetchEqual(String easyLookup)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Returns an array even though fetchEqual also takes a single string and returns one record,
     * so callers here must handle an empty array or several results.
     */
    public IScratchGroup[] fetchByGroupName(String groupname)
        throws uk.co.calvanex.system.error.VException;

    public IScratchGroup fetchRecord(int handle, 
        IScratchGroup record, int mode)
        throws uk.co.calvanex.system.error.VException;

    public IScratchGroup[] fetchAll()
        throws uk.co.calvanex.system.error.VException;

    /**
     * This overload takes a QQuery and returns records directly, while fetchQuery(String) returns
     * an int handle for fetchNext; the argument type picks the overload, and a bare
     * fetchQuery(null) does not compile because both match, so a cast is needed.
     */
    public IScratchGroup[] fetchQuery(QQuery query)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Same array result as the QQuery form, but driven by a QCondition object.
     */
    public IScratchGroup[] fetchCondition(QCondition condition)
        throws uk.co.calvanex.system.error.VException;

    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchGroup fetchNext(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void delete(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException;

    public void update(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException;

    public void insert(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException;

    public void post(IScratchGroup record)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Takes no record or condition, unlike delete.
     */
    public void deleteAll()
        throws uk.co.calvanex.system.error.VException;
}

/*
 * Extends the data-package update lookup for the database layer and also IExternalDataLookup,
 * redeclaring each inherited method with VException in its throws clause. Besides the int lookup
 * value, single records can be made or found from a Vector of key strings, and update and insert
 * gain overloads with an updateCacheOnly flag. Array reads by update ID, QQuery and QCondition,
 * cursor reads through an int handle, and deleteAll are also declared.
 */
package uk.co.calvanex.system.till.db;

import java.util.Vector;

import uk.co.calvanex.system.iface.IExternalDataLookup;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.till.data.IScratchUpdate;

/**
 * ScratchUpdate lookup interface
 */
public interface IScratchUpdateLookup extends ISupport, IFetchRecord, IExternalDataLookup,
    uk.co.calvanex.system.till.data.IScratchUpdateLookup
{
    public IScratchUpdate fetchEmpty();

    /**
     * The keyStrings Vector is a raw type, so the compiler does not check its element type; like
     * the no-argument form, this overload declares no exception, unlike fetchEqual(Vector).
     */
    public IScratchUpdate fetchEmpty(Vector keyStrings);

    public IScratchUpdate fetchEqual(int updateID)
        throws uk.co.calvanex.system.error.VException;
        
    /**
     * Same raw Vector parameter as fetchEmpty(Vector), but this lookup can fail with VException.
     */
    public IScratchUpdate fetchEqual(Vector keyStrings)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Returns an array for an ID, where fetchEqual with the same int returns one record, so
     * callers must handle an empty array or several results.
     */
    public IScratchUpdate[] fetchByUpdateID(int updateID)
        throws uk.co.calvanex.system.error.VException;

    public IScratchUpdate fetchRecord(int handle, 
        IScratchUpdate record, int mode)
        throws uk.co.calvanex.system.error.VException;

    public IScratchUpdate[] fetchAll()
        throws uk.co.calvanex.system.error.VException;

    /**
     * The QQuery overload returns records directly, while fetchQuery(String) returns a handle; a
     * bare fetchQuery(null) does not compile, since both overloads match.
     */
    public IScratchUpdate[] fetchQuery(QQuery query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchUpdate[] fetchCondition(QCondition condition)
        throws uk.co.calvanex.system.error.VException;

    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchUpdate fetchNext(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void delete(IScratchUpdate record)
        throws uk.co.calvanex.system.error.VException;

    public void update(IScratchUpdate record)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Overloads the one-argument update with a boolean flag named updateCacheOnly; the
     * one-argument form remains for callers holding the data interface.
     */
    public void update(IScratchUpdate record, boolean updateCacheOnly)
        throws uk.co.calvanex.system.error.VException;

    public void insert(IScratchUpdate record)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Overloads the one-argument insert with the same updateCacheOnly flag as the update overload.
     */
    public void insert(IScratchUpdate record, boolean updateCacheOnly)
        throws uk.co.calvanex.system.error.VException;

    public void post(IScratchUpdate record)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Takes no argument, unlike delete, which needs a record.
     */
    public void deleteAll()
        throws uk.co.calvanex.system.error.VException;
}

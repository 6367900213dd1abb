/*
 * Extends the data-package till-update lookup for the database layer, redeclaring each inherited
 * method with VException in its throws clause. Beyond the inherited single, bulk and cursor reads,
 * it adds an array read by update, QQuery and QCondition reads, and a deleteAll. A single link is
 * found only by passing both the update and the till to fetchEqual.
 */
package uk.co.calvanex.system.till.db;

import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdate;

/**
 * ScratchTillUpdate lookup interface
 */
public interface IScratchTillUpdateLookup extends ISupport, IFetchRecord,
    uk.co.calvanex.system.till.data.IScratchTillUpdateLookup
{
    public IScratchTillUpdate fetchEmpty();

    /**
     * Both objects are needed; to get every link for one update, use fetchByUpdate instead.
     */
    public IScratchTillUpdate fetchEqual(IScratchUpdate update, IScratchTill till)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Has the same signature as in IScratchTillUpdateByUpdateLookup, so a holder of this lookup
     * does not need that second lookup for this read; no by-till read is declared here.
     */
    public IScratchTillUpdate[] fetchByUpdate(IScratchUpdate update)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTillUpdate fetchRecord(int handle, 
        IScratchTillUpdate record, int mode)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTillUpdate[] fetchAll()
        throws uk.co.calvanex.system.error.VException;

    /**
     * The QQuery overload returns links directly, while fetchQuery(String) returns a handle for
     * fetchNext; a bare fetchQuery(null) does not compile, since both overloads match.
     */
    public IScratchTillUpdate[] fetchQuery(QQuery query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTillUpdate[] fetchCondition(QCondition condition)
        throws uk.co.calvanex.system.error.VException;

    public int fetchOpen(boolean forUpdate)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQuery(String query)
        throws uk.co.calvanex.system.error.VException;

    public int fetchQueryEx(String query)
        throws uk.co.calvanex.system.error.VException;

    public IScratchTillUpdate fetchNext(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void fetchClose(int handle)
        throws uk.co.calvanex.system.error.VException;

    public void delete(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.VException;

    public void update(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.VException;

    public void insert(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.VException;

    public void post(IScratchTillUpdate record)
        throws uk.co.calvanex.system.error.VException;

    /**
     * Takes no argument, unlike delete, which needs a record.
     */
    public void deleteAll()
        throws uk.co.calvanex.system.error.VException;
}

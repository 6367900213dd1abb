/*
 * Contract for a raw record store: fetch an empty record, every record or a query result, iterate
 * with a cursor, insert, update, delete or post single records, or delete them all. It also holds
 * a force-remote flag and clears a cache buffer. Everything may throw VException except the empty
 * fetch, the flag accessors and the cache clear.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.query.QQuery;

public interface IGenericLookup {
    public IData rawFetchEmpty();

    public IData[] rawFetchAll() throws VException;

    /**
     * The returned int is the cursor number later passed to rawFetchNext and rawFetchClose for the
     * same iteration, and the boolean picks opening from the last record.
     */
    public int rawFetchOpen(boolean last) throws VException;

    public IData rawFetchNext(int cursorNr) throws VException;

    public void rawFetchClose(int cursorNr) throws VException;

    public void rawDelete(IData record) throws VException;

    public void rawUpdate(IData record) throws VException;

    public void rawInsert(IData record) throws VException;

    public void rawPost(IData record) throws VException;

    public void deleteAll() throws VException;

    public Vector rawFetchQuery(QQuery query) throws VException;

    public boolean getForceRemote();

    public void setForceRemote(boolean val);

    public void clearCacheBuffer();
}

/*
 * Lists the typed Department operations callers use through a lookup. These are single-record
 * fetches by number or by flags and match, array fetches, and handle-based fetchOpen, fetchQuery,
 * fetchNext and fetchClose. The rest are single-record delete, update, insert and post, and
 * deleteAll. Through ISupport and IFetchRecord it also carries those interfaces' members.
 */
package uk.co.calvanex.system.codegen2.test.db;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.codegen2.test.IDepartment;

/**
 * Department lookup interface
 */
public interface IDepartmentLookup extends ISupport, IFetchRecord
{
    public IDepartment fetchEmpty();

    public IDepartment fetchEqual(int number)
        throws VException;

    public IDepartment[] fetchByNumber(int number)
        throws VException;

    public IDepartment fetchRecord(int flags, IDepartment record, int match)
        throws VException;

    public IDepartment[] fetchAll()
        throws VException;

    public int fetchOpen(boolean reverse)
        throws VException;

    public int fetchQuery(String condition)
        throws VException;

    public IDepartment fetchNext(int handle)
        throws VException;

    public void fetchClose(int handle)
        throws VException;

    public void delete(IDepartment record)
        throws VException;

    public void update(IDepartment record)
        throws VException;

    public void insert(IDepartment record)
        throws VException;

    public void post(IDepartment record)
        throws VException;

    public void deleteAll()
        throws VException;
}

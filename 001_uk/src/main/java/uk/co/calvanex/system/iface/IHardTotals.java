/*
 * Support type that reads, writes and erases the Cmos store, each able to throw PosException;
 * readCmos also returns a boolean.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

public interface IHardTotals extends ISupport {
    public boolean readCmos() throws PosException;

    public void writeCmos() throws PosException;

    public void eraseCmos() throws PosException;
}

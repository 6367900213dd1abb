/*
 * Base server-side cursor: subclasses supply fetchNextImpl, where null means no more rows, and
 * fetchCloseImpl, while this class adds logging, block fetches and a close that also runs on
 * unreferenced or finalization.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class Handle implements IHandle, IUnreferenced {

    private boolean closed=false;

    public Object fetchNext() throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE,"Server","Fetch next");
        return fetchNextImpl();
    }

    /**
     * Returns at most 100 rows, fewer at the end, and an empty vector once the cursor is
     * exhausted.
     */
    public Vector fetchBlock() throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE,"Server","Fetch block");
        Vector block=new Vector();
        for (int i=0; i<100; i++) {
            Object next=fetchNextImpl();
            if (next==null) break;
            block.addElement(next);
        }
        return block;
    }

    public void fetchClose() throws VException {
        IDebug.debug.debug(IDebug.DEBUG_VERBOSE,"Server","Fetch close");
        fetchCloseImpl();
        // Set only after fetchCloseImpl returns, so a failed close is retried by unreferenced.
        closed=true;
    }

    protected Object fetchNextImpl() throws VException { return null; }
    protected void fetchCloseImpl() throws VException { }

    public void unreferenced() {
        if (!closed) {
            try { fetchClose(); } catch (VException e) { }
        }
    }

    public void finalize() throws Throwable {
        unreferenced();
        super.finalize();
    }

}

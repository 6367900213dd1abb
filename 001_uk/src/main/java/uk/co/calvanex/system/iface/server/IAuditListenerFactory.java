package uk.co.calvanex.system.iface.server;

import uk.co.calvanex.system.error.VException;

/**
 * Creates one audit listener per call. A construction failure is reported through VException.
 */
public interface IAuditListenerFactory
{
    /***************************************
     * Create an audit listener.
     *
     * @return An audit listener for this server
     *
     * @throws VException If the construction fails
     */
    IAuditListener createAuditListener() throws VException;
}

/*
 * Callback notified with no arguments that may throw ServerException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.ServerException;

public interface IMappingLogonListener {
    public void logonNotify() throws ServerException;
}

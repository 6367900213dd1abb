/*
 * Declares access to the server connection: its name, an int liveness indicator, logon, the
 * IServer itself, and ILoadCache update listeners.
 */
package uk.co.calvanex.system.iface2;

import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;

public interface IServerFactoryManager extends IInstanceComponent {
    String getServerName();
    int serverAliveIndicator();
    void addUpdateListener(ILoadCache listener);
    void removeUpdateListener(ILoadCache listener);
    void logon();
    IServer getServer();
    boolean isClientServer();
}

package uk.co.calvanex.system.common;

import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IServerFactoryManager;

/**
 * Provide server access for the client
*/

public class StandaloneServerFactoryManager extends BasicManager implements
 IServerFactoryManager {

  protected IServer server = null; // single instance
  
     /** Retrieve server name
     *
     * @return server name
     */
    public String getServerName() { 
        return "Standalone"; 
    }
    
     /** Check if server alive
     *
     * @return true if server alive
     */
    public boolean isServerAlive() { 
        return true; 
    }

     /** Retrieve server alive indicator.
     * <p>
     * Returned code is for faster comparison
     *
     * @return server alive indicator; always 1
     */
    public int serverAliveIndicator() {
        return 1;
    }
    
     /** Add a load cache update listener to be notified on update
     *
     * @param listener listener to be added
     */
    public void addUpdateListener(ILoadCache listener) {
    }
    
     /** Remove an update listener
     *
     * @param listener listener to be removed
     */
    public void removeUpdateListener(ILoadCache listener) {
    }

     /** Login to server
     */
    public void logon() {
    }
    
     /** Retrieve server
     * 
     * @return server
     */
    public IServer getServer() {
        if ( server == null )
            server = new StandaloneServer();
            
        return server;
    }
    
     /** Is running client\server?
     * @return true if running client\server
     */
    public boolean isClientServer() {
        return false;
    }

}

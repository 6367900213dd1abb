package uk.co.calvanex.system.iface.server;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.iface2.IServerFactoryManager;

/**
 * factory is implicitly public static final and is built once, when this interface is first
 * initialized.
 */
public interface IServerFactory extends IServerAliveInfo {
    /* factory instance */
    public static IServerFactory factory = new IServerFactory.Helper();

     /**************************************************************************
     * Adds an update listener to the server factory.
     *
     * @param listener  the update listener to be added
     */
    public void addUpdateListener(ILoadCache listener);



     /**************************************************************************
     * Removes an update listener from the server factory.
     *
     * @param listener  the update listener to be removed
     */
    public void removeUpdateListener(ILoadCache listener);



     /**************************************************************************
     * Logs on to the application server.
     */
    public void logon();



     /**************************************************************************
     * Returns the application server.
     *
     * @return the server
     */
    public IServer getServer();



  /**
   * Every method delegates to the single shared manager.
   */
  public static class Helper implements IServerFactory
  {
    /**
     * Looked up once, at class initialization, from the shared instance, and then used by every
     * Helper.
     */
    private static final IServerFactoryManager manager =
      ServerFactoryManagerFactory.findServerFactoryManager(SharedInstance.sharedInstance);

    public String getServerName() {
      return manager.getServerName();
    }


    public boolean isServerAlive() {
      // An indicator of 0 counts as alive, and any negative value counts as not alive.
      return manager.serverAliveIndicator() >= 0;
    }


    public int serverAliveIndicator() {
      return manager.serverAliveIndicator();
    }


    public void addUpdateListener(ILoadCache listener) {
      manager.addUpdateListener(listener);
    }


    public void removeUpdateListener(ILoadCache listener) {
      manager.removeUpdateListener(listener);
    }


    public void logon() {
      manager.logon();
    }


    public IServer getServer() {
      return manager.getServer();
    }
  }

}

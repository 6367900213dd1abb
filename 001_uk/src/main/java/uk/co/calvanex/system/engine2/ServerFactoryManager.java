/*
 * Wraps a ServerFactory built from the config manager's "beanstore.server" setting and forwards
 * server name, liveness, update listeners, logon, server access and termination to it. Every
 * forwarding method dereferences the factory field that initialize sets, so initialize must run
 * first. isClientServer reports false whatever the configuration.
 */
package uk.co.calvanex.system.engine2;

import uk.co.calvanex.system.engine.server.ServerFactory;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IServerFactoryManager;

public class ServerFactoryManager extends BasicManager implements IServerFactoryManager {
   private ServerFactory serverFactory;

   @Override
   public void initialize() {
      // Null is passed as the default, so a missing key reaches the ServerFactory constructor as
      // null.
      serverFactory =
         new ServerFactory(ConfigManagerFactory.findConfigManager(this).getString("beanstore.server", null));
   }

   public String getServerName() {
      return serverFactory.getServerName();
   }

   public int serverAliveIndicator() {
      return serverFactory.serverAliveIndicator();
   }

   public void addUpdateListener(ILoadCache cache) {
      serverFactory.addUpdateListener(cache);
   }

   public void removeUpdateListener(ILoadCache cache) {
      serverFactory.removeUpdateListener(cache);
   }

   public void logon() {
      serverFactory.logon();
   }

   public IServer getServer() {
      return serverFactory.getServer();
   }

   public boolean isClientServer() {
      return false;
   }

   @Override
   public void terminate() {
      serverFactory.terminate();
   }
}

/*
 * Gives access to one named server host and fans its cache updates out to local caches. getServer
 * creates the IServer lazily and keeps it until terminate drops it, and the next getServer then
 * makes a new one. addUpdateListener gathers ILoadCache listeners in a single UpdateListener
 * multiplexer, and logon registers that multiplexer with the server. So listeners must be added
 * before logon, or logon does nothing. getServer and terminate are synchronized, so they never
 * build or clear the shared server at the same time.
 */
package uk.co.calvanex.system.engine.server;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IServerFactory;

/**
 * Factory class for representing the Server in the POS system. See
 * {@link uk.co.calvanex.system.iface.server.IServerFactory the
 * interface} for more information.
 */
public class ServerFactory extends BasicServerFactory implements
 IServerFactory
 {
  private String serverName=null;
  private IServer server=null;
  private UpdateListener multiplexer=null;

  public ServerFactory(String serverName) {
    this.serverName=serverName;
  }

  public String getServerName() {
    return serverName;
  }

  public boolean isServerAlive() {
    return isHostAlive(serverName);
  }

  public int serverAliveIndicator() {
    return hostAliveIndicator(serverName);
  }

  public synchronized void addUpdateListener(ILoadCache listener) {
    // The multiplexer is created on the first listener, and that one instance receives every later
    // listener.
    if(multiplexer==null) multiplexer=new UpdateListener();
    multiplexer.addMultiplexedUpdateListener(listener);
  }

  public synchronized void removeUpdateListener(ILoadCache listener) {
    if(multiplexer!=null) multiplexer.removeMultiplexedUpdateListener(listener);
  }

  public void logon() {
    if(multiplexer!=null) {
      try {
        // This calls getServer, so it is the point where the server gets created if no earlier
        // call did so.
        getServer().addUpdateListener(multiplexer);
      }
      catch(NetworkException e) {
        // An unreachable Server is tolerated here
      }
      catch(PosException e) {
        // An unreachable server is swallowed so logon returns normally; any other PosException
        // stops the program as a FatalError.
        throw new FatalError(e);
      }
    }
  }

  public synchronized IServer getServer() {
    if(server==null) server=(IServer)newServer(serverName);
    return server;
  }

  public synchronized void terminate() {
    if(server!=null) {
      try {
        // Errors from the server's own terminate are ignored, and the reference is cleared either
        // way.
        server.terminate();
      }
      catch(Exception e) {
      }
      server=null;
    }
  }

  public void finalize()
   throws Throwable {
    // Releases the server when the factory is collected, if terminate was not called first.
    terminate();
    super.finalize();
  }
}

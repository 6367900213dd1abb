/*
 * Obtains a remote server object through RMI and caches it, watching whether its host is alive
 * through a keepalive client. A host named "election" is resolved at run time to the winner of an
 * election held by the election manager. The static helpers apply the same resolution to answer
 * liveness queries without an instance. Subclasses call findServer to get the cached server, which
 * is rebuilt when the host's alive indicator changes. They call zapServer after a failed call so
 * the next findServer looks the server up again, and they implement restoreListeners to reattach
 * state to each new server object.
 */
package uk.co.calvanex.system.base.server;

import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;

import uk.co.calvanex.system.engine.server.KeepaliveClient;
import uk.co.calvanex.system.engine.server.RmiTimeout;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerNotAliveException;
import uk.co.calvanex.system.factory2.ElectionManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IConfigManager;

public abstract class BasicRmiFactory extends BasicRmiClient
{
  private static final IConfigManager.IntegerConfig port = RmiTimeout.port;

  /**
   * Is the host alive? True or false, rather than 0 or -1.
   * @param hostname the hostname to check the Keepalive id
   */
  public static boolean isHostAlive(String hostname)
  {
    // A null hostname means there is no host to watch, so it counts as alive.
    if (hostname == null)
      return true;

    if (hostname.equals("election"))
      hostname = electionWinner();

    // An election with no winner counts as not alive.
    return hostname == null ? false
      : KeepaliveClient.getKeepalive(hostname).isHostAlive();
  }

  /**
   * Is the host alive indicator? 0 means always alive, 1 means alive, -1
   * means not alive.
   * @param hostname Whatever you pass here will be used to get the Keepalive
   */
  public static int hostAliveIndicator(String hostname)
  {
    if (hostname == null)
      return 0;

    if (hostname.equals("election"))
      hostname = electionWinner();

    return hostname == null ? -1
      : KeepaliveClient.getKeepalive(hostname).hostAliveIndicator();
  }

  /**
   * Works like hostAliveIndicator, but "election" is resolved against the election named by the
   * caller rather than the default server election.
   */
  public static int hostAliveIndicatorEx(String hostname,
      String election)
  {
    if (hostname == null)
      return 0;

    if (hostname.equals("election"))
      hostname = electionWinner(election);

    return hostname == null ? -1
      : KeepaliveClient.getKeepalive(hostname).hostAliveIndicator();
  }

  protected BasicRmiFactory(String hostname, String name, boolean useKeepalive)
  {
    electing = hostname.equals("election");
    this.hostname = electing ? null : hostname;
    this.name = name;
    this.useKeepalive = useKeepalive;
    // The election is the one its server stands in: a.b.rmi.FooFactory is a.b.Foo, as
    // BasicServerFactory and ServerApplet name it.
    if (electing)
      electionName = getClass().getName().replaceFirst("\\.rmi\\.(\\w+)Factory$", ".$1");
    else
      keepalive = KeepaliveClient.getKeepalive(hostname);
  }

  protected BasicRmiFactory(String hostname, String name)
  {
    this(hostname, name, true);
  }

  protected synchronized Object findServer() throws NetworkException
  {
    // i is -1 while an election is still unresolved, the keepalive's indicator when keepalive is
    // in use, and otherwise a fixed 1 for alive.
    int i = hostname == null ? -1
      : ( useKeepalive ? KeepaliveClient.getKeepalive(hostname)
          .hostAliveIndicator() : 1 );

    if (i < 0) {
      if (!electing)
        throw new ServerNotAliveException();
      // The winner is kept in hostname, so later calls check that host directly instead of asking
      // the election manager again.
      hostname = electionWinner(electionName);
      if (hostname == null)
        throw new ServerNotAliveException();
      keepalive = KeepaliveClient.getKeepalive(hostname);
    }

    // Any change in the indicator, for example the host going down and coming back, drops the
    // cached server so a fresh one is looked up.
    if (indicator != i) {
      server = null;
      indicator = i;
    }

    if (server == null) {
      try {
        Object stub = Naming.lookup("rmi://"+hostname+":"+port.value+"/"+name);
        Object s = ((IRmiServerFactory) stub).newServer();
        restoreListeners(s);
        server = s;
      }
      catch (Exception e) {
        // Lookup, cast and listener failures are all wrapped, and because server stays null the
        // next call retries.
        throw new NetworkException(e);
      }
    }

    return server;
  }

  protected synchronized void zapServer()
  {
    server = null;
    // With no resolved election host there is no keepalive to mark dead.
    if (hostname != null)
      keepalive.hostIsDead();
  }

  protected abstract void restoreListeners(Object o)
      throws PosException, RemoteException;

  private static String electionWinner(String name)
  {
    try {
      return ElectionManagerFactory
        .findElectionManager(InstanceThread.currentInstance()).winner(name);
    }
    catch (IOException ex) {
      throw new FatalError(ex);
    }
  }

  private static String electionWinner()
  {
    return electionWinner("uk.co.calvanex.system.engine.server.Server");
  }

  protected String hostname,name;
  protected KeepaliveClient keepalive;
  protected boolean useKeepalive;
  private Object server;
  private int indicator;
  private boolean electing;
  private String electionName;
}

/*
 * Stands in for a real IServerFactoryManager, whose class is named by the
 * "ServerFactoryManager.real" system property, so a tester can simulate network trouble.
 * initialize opens an AWT window whose choice and checkbox set the shared block, exception and
 * testCorrect fields. While simulating offline, the lifecycle calls skip the real manager and
 * serverAliveIndicator reports -1. getServer hands out a cached dynamic proxy per real server. The
 * proxy waits on this manager's monitor while block is set, throws the chosen exception, or else
 * forwards the call.
 */
package uk.co.calvanex.tools;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import uk.co.calvanex.system.common.ClientHTTPServerException;
import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.ServerNotAliveException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IServerFactoryManager;

/**********************************************************************
 * OfflineServerFactoryManager simulates various conditions of delay or
 * network failure by invoking methods reflectively and blocking or
 * throwing network-related exceptions.
 **********************************************************************/
public class OfflineServerFactoryManager extends BasicManager implements IServerFactoryManager {
  private IServerFactoryManager realManager;
  /**
   * Keyed by the real IServer, so getServer returns the same proxy while the real manager returns
   * the same server.
   */
  private Hashtable cache = new Hashtable();
  /**
   * Cleared by the checkbox; getSimulateTestOffline then reports false, but invoke reads block and
   * exception directly, so proxied calls still wait or throw.
   */
  private boolean testCorrect = true;
  private boolean block = false;
  private String exception = null;

  public OfflineServerFactoryManager() {
    // The named class needs a public no-arg constructor and must implement IServerFactoryManager;
    // any load, instantiation or cast failure becomes a RuntimeException carrying only the
    // message.
    String realServerName = System.getProperty("ServerFactoryManager.real");
    try {
      Class clazz = Class.forName(realServerName);
      realManager = (IServerFactoryManager) clazz.newInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e.getMessage());
    }
  }

  public void initialize() {
    realManager.initialize();
    //Offline simulator popup
    Frame f = newOfflineFrame();
    f.pack();
    f.show();
  }

  public String getServerName() {
    return realManager.getServerName();
  }

  public int serverAliveIndicator() {
    return (getSimulateTestOffline() ? -1 : realManager.serverAliveIndicator());
  }

  public void addUpdateListener(ILoadCache listener) {
    if (!getSimulateTestOffline())
      realManager.addUpdateListener(listener);
  }

  public void removeUpdateListener(ILoadCache listener) {
    if (!getSimulateTestOffline())
      realManager.removeUpdateListener(listener);
  }

  public void logon() {
    if (!getSimulateTestOffline())
      realManager.logon();
  }

  public IServer getServer() {
    // The real manager is asked even while simulating offline; only the proxy's methods wait or
    // throw.
    IServer realServer = realManager.getServer();
    IServer wrapper = (IServer)cache.get(realServer);
    if (wrapper == null) {
      wrapper = wrapServer(realServer);
      cache.put(realServer, wrapper);
    }
    return wrapper;
  }

  public boolean isClientServer() {
    return realManager.isClientServer();
  }

  public void terminate()
  {
    if (!getSimulateTestOffline())
      realManager.terminate();
  }

  public IServer wrapServer(IServer server) {
    OfflineSimulator simulator = new OfflineSimulator(server);
    // The proxy implements only IServer, so casting it to another interface of the real server
    // fails.
    return (IServer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IServer.class}, simulator);
  }

  public synchronized void setBlock(boolean value) {
    block = value;
    // Wakes threads waiting in invoke so they recheck block; setting it false releases them.
    notifyAll();
  }

  public synchronized void setException(String value) {
    exception = value;
  }

  private boolean getSimulateTestOffline() {
    // Example: testCorrect true, block false, exception "NetworkException" gives true; with
    // testCorrect false the result is always false.
    return testCorrect ? block || (exception != null): false;
  }

  private Frame newOfflineFrame() {
    Frame f = new Frame("Offline Simulator");
    f.setLayout(new GridLayout(2,1));

    final Choice choice = new Choice();
    choice.add("Online");
    choice.add("Block");
    choice.add("VException");
    choice.add("InvocationTargetException");
    choice.add("NetworkException");
    choice.add("ServerNotAliveException");
    choice.add("ClientHTTPServerException");
    // Online clears both fields, Block sets only block, and any other item is stored as the
    // exception name that invoke matches.
    choice.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        if (choice.getSelectedItem().equals("Online")) {
          setBlock(false);
          setException(null);
        }
        else if (choice.getSelectedItem().equals("Block")) {
          setBlock(true);
          setException(null);
        }
        else {
          setBlock(false);
          setException(choice.getSelectedItem());
        }
      }
    });

    final Checkbox checkBox = new Checkbox("Test Correct", true);
    checkBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent event) {
        testCorrect = checkBox.getState();
      }
    });

    f.add(choice);
    f.add(checkBox);
    return f;
  }

  //InvocationHandler for a Proxy that simulates (possibly intermittent) internet problems.
  private class OfflineSimulator implements InvocationHandler {
    private IServer server = null;

    private OfflineSimulator(IServer server) {
      this.server = server;
    }

    public Object invoke(Object proxy, Method meth, Object[] args) throws Throwable {
      // Locks the outer manager so that wait releases the monitor setBlock notifies on; the loop
      // rechecks block after every wakeup.
      synchronized (OfflineServerFactoryManager.this) {
        while (block)
          OfflineServerFactoryManager.this.wait();
        if (exception != null) {
          if (exception.equals("VException"))
            throw new VException("Simulated offline");
          if (exception.equals("InvocationTargetException"))
            throw new InvocationTargetException(new VException("Simulated offline"));
          else if (exception.equals("NetworkException"))
            throw new NetworkException("Simulated offline");
          else if (exception.equals("ServerNotAliveException"))
            throw new ServerNotAliveException();
          else if (exception.equals("ClientHTTPServerException"))
            throw new ClientHTTPServerException(new NetworkException("Simulated offline"), "Simulated offline");
        }
      }
      // The real call runs outside the monitor, so a slow server call does not hold up setBlock or
      // other proxied calls.
      try {
        return meth.invoke(server, args);
      }
      catch (InvocationTargetException e) {
        // Unwraps the reflective wrapper so callers see the server's own exception.
        throw e.getTargetException();
      }
    }
  }
}

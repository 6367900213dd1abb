/*
 * Base for components that need a raw database connection. The connection class is chosen by name,
 * created by reflection in initialize, and created again lazily by getServer after freeServer has
 * discarded it. Subclasses call getServer for each use, and destroy releases the connection along
 * with the base applet.
 */
package com.cytelin.v21.bobject.databaseid;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

public class BaseRawDatabase extends BasicApplet implements IInitializeEx, ISupport
{
  private static final ILogHandler log = IDebug.debug.getLogHandler(BaseRawDatabase.class.getName());

  private IDatabaseConnection server;

  /**
   * Read only when initialize runs, so a value set through setDatabaseClassName affects the next
   * connection created, not the current one.
   */
  protected String databaseClassName = "com.cytelin.v21.codegen.server.Corporate.Database";

  public void initialize(IInstanceComponent in)
  {
    try
    {
      // newInstance needs a public no-argument constructor. Any failure, including a failed cast,
      // is logged and rethrown as an unchecked exception.
      Class csql = Class.forName(databaseClassName);
      server = (IDatabaseConnection)csql.newInstance();
      if (log.isLogTraceEnabled())
        log.logTrace("Successfully initialised " + databaseClassName +
            ".");
    }
    catch (Exception e)
    {
      log.logError("Could not initialise " + databaseClassName, e);
      throw new RuntimeException("Could not initialise " + databaseClassName, e);
    }
  }

  protected IDatabaseConnection getServer()
    {
      if (log.isLogTraceEnabled())
        log.logTrace("getServer() called.");
      if (server == null)
      {
        // Lazy creation passes null as the component, so getServer works without the container
        // having called initialize.
        initialize(null);
      }
      return server;
    }

    public void freeServer()
    {
      if (log.isLogTraceEnabled())
        log.logTrace("freeServer() called. server=" + (server == null ? "null" :
                     server.getClass().getName()));
      if (server != null)
      {
        // This path calls terminate, while destroy calls free. Clearing the field makes the next
        // getServer build a fresh connection.
        server.terminate();
        server = null;
      }
    }

    public void setDatabaseClassName(String dbcn)
    {
      databaseClassName = dbcn;
    }

    public String getDatabaseClassName()
    {
      return databaseClassName;
    }

    public void destroy()
    {
      super.destroy();
      if (server != null)
        server.free();
      server = null;
    }


}

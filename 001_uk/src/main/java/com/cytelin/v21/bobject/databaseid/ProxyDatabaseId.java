/*
 * Forwards each id request to the support object registered as LocalDatabaseId, which is looked up
 * once in initialize. initialize must therefore run before getDatabaseId, because getDatabaseId
 * dereferences that delegate.
 */
package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

public class ProxyDatabaseId
    extends BasicRemoteSupport
    implements IDatabaseId, IInitializeEx
{
  private static final ILogHandler log = IDebug.debug.getLogHandler(ProxyDatabaseId.class.getName());
  private IDatabaseId local;

  public void initialize(IInstanceComponent in)
  {
    try
    {
      // The checked PosException from the lookup becomes a RuntimeException because initialize
      // declares no checked exceptions.
      local = (IDatabaseId)getSupportObject("LocalDatabaseId");
    }
    catch (PosException e)
    {
      log.logError("", e);
      throw new RuntimeException("Interface doesn't declare exceptions");
    }
  }

  public BigDecimal getDatabaseId(String s) throws VException
  {
    return local.getDatabaseId(s);
  }
}

/*
 * Serves ids from blocks obtained from the RangeServer service and asks for a new block only when
 * the current one is used up. The table name is ignored, and synchronization keeps current and max
 * consistent.
 */
package com.cytelin.v21.bobject.databaseid;

import java.math.BigDecimal;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceManager;

public class RangeDatabaseId
    extends BasicSupport
    implements IDatabaseId, IInitializeEx
{
  private long current = 0;
  private long max = 0;
  private IRangeLookup rangeLookup;

  public void initialize(IInstanceComponent in)
  {
    try
    {
      IServiceManager sm = ServiceManagerFactory.findServiceManager(in);
      rangeLookup = (IRangeLookup)sm.getServiceObject("RangeServer");
    }
    catch (Exception e)
    {
      throw new RuntimeException("Stupid interface doesn't declare exceptions.");
    }
  }

  public synchronized BigDecimal getDatabaseId(String tableName) throws VException
  {
    // Both fields start at 0, so the first call fetches a block. Example: the block 5000..5999
    // sets current to 4999, the first id returned is 5000, and a new block is fetched after 5999
    // has been returned.
    if (current == max)
    {
      Range range = rangeLookup.nextRange();
      current = range.min - 1;
      max = range.max;
    }

    current++;
    return new BigDecimal("" + current);
  }
}

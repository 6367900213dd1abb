/*
 * Turns a block end reserved by the RangeLookup support object into an inclusive Range of the
 * configured length, which is 1000 unless setLength changes it.
 */
package com.cytelin.v21.bobject.databaseid;

import uk.co.calvanex.system.base.BasicRemoteSupport;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

public class RangeLookup
    extends BasicRemoteSupport
    implements IRangeLookup, IInitializeEx
{
  private static final ILogHandler log = IDebug.debug.getLogHandler(RangeLookup.class.getName());
  private RangeServer rangeServer;
  private long length = 1000;

  public void initialize(IInstanceComponent in)
  {
    try
    {
      rangeServer = (RangeServer)getSupportObject("RangeLookup");
    }
    catch (Exception e)
    {
      log.logError("", e);
      throw new RuntimeException("Stupid interface doesn't declare exceptions");
    }
  }

  public Range nextRange() throws VException
  {
    // The length is read once, so the reservation and the min calculation use the same value.
    // Example: a length of 1000 and a returned max of 5999 give a min of 5000.
    long length = this.length;
    long max = rangeServer.nextMax(length);
    Range range = new Range();
    range.min = max - length + 1;
    range.max = max;
    return range;
  }

  public void setLength(long len)
  {
    this.length = len;
  }

  public long getLength()
  {
    return length;
  }
}

/*
 * Reserves blocks of ids from the single counter value in UNIQUE_DB using compare-and-set updates
 * and commits after each successful reservation. SQL failures are turned into a VException.
 */
package com.cytelin.v21.bobject.databaseid;

import java.sql.SQLException;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;

public class RangeServer
    extends BaseRawDatabase
{

  public long nextMax(long length) throws VException
  {
    try
    {
      // optimistic update: retry until no other client changed the value in between
      for (;;)
      {
        long current = getCurrent();
        // Example: a stored value of 5000 with length 1000 gives max 5999, and the row moves to
        // 6000, which is where the next block starts.
        long max = current + length - 1;
        if (update(current, max + 1))
        {
          getServer().commit();
          return max;
        }
      }
    }
    catch (SQLException e)
    {
      throw new VException("DB access failed", e);
    }
  }

  private long getCurrent() throws SQLException
  {
    ISQLFixResult rs = null;
    try
    {
      ISQLFix ps = getServer().getStatement("select UNIQ_ID from UNIQUE_DB",
                                            false);
      rs = ps.executeQueryEx();
      rs.next();
      return rs.getLong(1);
    }
    finally
    {
      if (rs != null)
        rs.closeResultSet();
    }
  }

  private boolean update(long currentValue, long newValue) throws SQLException
  {
    ISQLFix ps = getServer().getStatement("update UNIQUE_DB set UNIQ_ID=? where UNIQ_ID=?", true);
    ps.setLong(1, newValue);
    ps.setLong(2, currentValue);
    // The where clause on the old value makes the update match no row if another client changed it
    // first, and that sends nextMax round the loop again.
    return ps.executeUpdate() == 1;
  }

}

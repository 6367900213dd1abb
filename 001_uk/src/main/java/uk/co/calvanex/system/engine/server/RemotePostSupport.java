package uk.co.calvanex.system.engine.server;

import java.sql.SQLException;
import java.util.Vector;

import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralRequestor;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappingDetails;
import uk.co.calvanex.system.iface.server.IRemotePostSupport;

/**
 * Remote post for SQLFixConn when beanstore.server.remotePost is set. The updates of a
 * transaction (from SQLFix: the statement, its parameter values as text, the blob value and
 * whether it is a posting) are kept until commit, which sends them all in one request, as the
 * service "RemotePostSupport" with the method "commit", through GeneralRequestor to the servers
 * named by servletURL. Each record travels as an Object[] {statement, values, blob, Boolean
 * posting, mapping details XML or null}.
 * <p>
 * Nothing is left over after commit, whether it succeeds or not, since a remote connection has
 * nothing to roll back.
 */
public class RemotePostSupport implements IRemotePostSupport
  {
  private Vector records = new Vector();

  public void postRecord(String tName, String[] colNames, String msg, boolean requirePostId)
    {
    postRecord(tName, colNames, msg, requirePostId, null);
    }

  public synchronized void postRecord(String tName, String[] colNames, String msg, boolean requirePostId, IMappingDetails descr)
    {
    // The values are copied, since SQLFix reuses its parameter array for the next statement.
    records.addElement(new Object[] {tName, colNames == null ? null : colNames.clone(), msg,
      Boolean.valueOf(requirePostId), descr == null ? null : descr.createXML()});
    }

  public synchronized void commit() throws NetworkException, SQLException
    {
    if (records.isEmpty())
      return;
    GeneralRequestEx request = new GeneralRequestEx("RemotePostSupport", "commit",
      new Object[] {records});
    records = new Vector();
    try
      {
      GeneralRequestor.process(request);
      }
    catch (NetworkException e)
      {
      throw e;
      }
    catch (VException e)
      {
      throw new SQLException(e.getMessage());
      }
    }
  }

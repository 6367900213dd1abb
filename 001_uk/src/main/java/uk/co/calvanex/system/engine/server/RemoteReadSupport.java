package uk.co.calvanex.system.engine.server;

import java.util.Vector;

import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralRequestor;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IMappingDetails;
import uk.co.calvanex.system.iface.server.IRemoteReadSupport;

/**
 * Remote read for SQLFixConn when beanstore.server.remoteRead is set: each statement is sent, as
 * the service "RemoteReadSupport" with the method "executeStatement", through GeneralRequestor
 * to the servers named by servletURL, which run it and answer with the rows. SQLFix passes the
 * statement, its parameter values as text, the table name, the user and the password; the
 * mapping details travel as their XML.
 * <p>
 * The answer is a Vector with one Vector of column values (text) per row, as
 * BasicSQLServer.unpackResult(Vector) reads them.
 */
public class RemoteReadSupport implements IRemoteReadSupport
  {
  public Vector executeStatement(String sql, String[] outClassNames, String tag, String whereClause,
                                 String orderByClause) throws ServerException
    {
    return executeStatement(sql, outClassNames, tag, whereClause, orderByClause, null);
    }

  public Vector executeStatement(String sql, String[] outClassNames, String tag, String whereClause,
                                 String orderByClause, IMappingDetails details) throws ServerException
    {
    GeneralRequestEx request = new GeneralRequestEx("RemoteReadSupport", "executeStatement",
      new Object[] {sql, outClassNames, tag, whereClause, orderByClause,
                    details == null ? null : details.createXML()});
    try
      {
      return (Vector) ((GeneralResponseEx) GeneralRequestor.process(request)).data;
      }
    catch (ServerException e)
      {
      throw e;
      }
    catch (VException e)
      {
      throw new ServerException(e);
      }
    }
  }

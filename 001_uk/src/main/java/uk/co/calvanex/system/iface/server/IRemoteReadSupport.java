package uk.co.calvanex.system.iface.server;

import java.util.Vector;

import uk.co.calvanex.system.error.ServerException;

/**
 * The IRemoteReadSupport interface provides methods to support the remote read mechanism.
 *
 */

public interface IRemoteReadSupport
{
  /**************************************************************************
   * Executes a server SQL string and returns the results as XML records
   *
   * @param sql The sql to use
   * @param outClassNames  The output class names that are used to map xml to object
   * @param tag  is the name of the enclosing XML element.
   * @param whereClause is the sql where clause
   * @param orderByClause is the sql order by clause
   *
   * @return Vector
   *
   * @exception ServerException Thrown if a general exception occurs
   */
  public Vector executeStatement(String sql, String[] outClassNames, String tag , String whereClause,
                                 String orderByClause) throws ServerException;



  /**************************************************************************
   * Executes a server SQL string and returns the results as XML records
   *
   * @param sql The sql to use
   * @param outClassNames  The output class names that are used to map xml to object
   * @param tag  is the name of the enclosing XML element.
   * @param whereClause is the sql where clause
   * @param orderByClause is the sql order by clause
   * @param details the mapping details
   *
   * @return Vector
   *
   * @exception ServerException Thrown if a general exception occurs
   */
  public Vector executeStatement(String sql, String[] outClassNames, String tag, String whereClause,
                                 String orderByClause, IMappingDetails details) throws ServerException;
}

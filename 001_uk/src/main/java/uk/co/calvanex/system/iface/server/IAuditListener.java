package uk.co.calvanex.system.iface.server;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

/**
 * An audit listener is also a post listener, so it receives changeNotification calls as well as
 * commit and rollback. Those two return a Vector that may be null, so check for null before
 * reading it.
 */
public interface IAuditListener extends IPostListener
{
  /**************************************************************************
   * Commit all audit operations to the database
   *
   * @return  a vector of exceptions. This method will return a null vector if
   *          nothing went wrong or the exceptions vector if there are minor
   *          errors. An exception is thrown for major errors.
   */
  public Vector commit();



  /**************************************************************************
   * Flag the commit had failed
   *
   * @param e the exception to flag.<br>
   *
   * @return  the exceptions vector
   */
  public Vector commitFailure(VException e);



  /**************************************************************************
   * Rollback all audit operations to the database
   *
   * @return a vector of exceptions. This method will return a null vector if
   *         nothing went wrong or the exceptions vector if there are minor
   *         errors. An exception is thrown for major errors.
   */
  public Vector rollback();



  /**************************************************************************
   * Terminate this IAuditListener
   */
  public void terminate();
}

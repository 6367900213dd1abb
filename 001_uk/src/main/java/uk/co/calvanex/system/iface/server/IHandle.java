package uk.co.calvanex.system.iface.server;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

/**
 * FETCH_BLOCK_SIZE is a compile-time constant of 100 that callers inline. An open handle is read
 * with fetchNext or fetchBlock and released with fetchClose, which closes the result set behind
 * it.
 */
public interface IHandle
{
  /**************************************************************************
   * The number of records to be read from the database at one time,
   * during a fetch block
   *
   **/
  public static final int FETCH_BLOCK_SIZE = 100;


  /**************************************************************************
   * Fetches the next record from the open resultset,
   * following a fetch open
   *
   * @return   the next record from the open resultset
   *
   * @exception VException if the operation fails
   **/
  public Object fetchNext() throws VException;



  /**************************************************************************
   * Fetches a block of records from the open resultset,
   * following a fetch open
   *
   * @return   the vector of records from the open resultset
   *
   * @exception VException if the operation fails
   **/
  public Vector fetchBlock() throws VException;


  /**************************************************************************
   * closes the resultset associated with this handle
   *
   * @exception VException if the operation fails
   **/
  public void fetchClose() throws VException;
}

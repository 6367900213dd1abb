package uk.co.calvanex.system.iface.server;

import uk.co.calvanex.system.iface.IFlattened;

/**
 * Called after a record changes. method names the operation as a String, and iServer is the
 * connection the client is currently using.
 */
public interface IPostListener
{
  /**************************************************************************
   * Get the name of this post listener
   *
   * @return the name
   */
  public String getName();



  /**************************************************************************
   * Notifies listeners of a change to the record
   *
   * @param record The record that has changed
   * @param method The method that was executed on the record
   * @param iServer The ServerEx with which the client is currently connected
   */
  public void changeNotification(
    IFlattened record, String method, IServerEx iServer);
}

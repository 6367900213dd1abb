package uk.co.calvanex.system.iface.server;

/**
 * ITableServerJoin is an interface used to provide a server to the table server
 */

public interface ITableServerJoin
{
  /**************************************************************************
   * Sets the underlying IServerEx used to handle database transactions
   *
   * @param iServerEx  the underlying IServerEx
   **/
  public void setJoinServer(IServerEx iServerEx);



  /**************************************************************************
   * Gets the underlying IServerEx
   *
   *
   * @return  the underlying IServerEx
   **/
  public IServerEx getJoinServer();
}

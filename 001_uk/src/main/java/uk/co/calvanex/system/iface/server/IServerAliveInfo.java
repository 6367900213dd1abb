package uk.co.calvanex.system.iface.server;

/**
 * isServerAlive and serverAliveIndicator report the same state. In IServerFactory.Helper the first
 * is true exactly when the indicator is 0 or more.
 */
public interface IServerAliveInfo
{
  /**************************************************************************
   * This method gets the server name
   *
   * @return serverName - The string that specifies the server name
   */
  public String getServerName();


  /**************************************************************************
   * This method gets the isAlive indicator
   *
   * @return <code>true</code> if the server is alive
   */
  public boolean isServerAlive();


  /**************************************************************************
   * This method gets the server alive indicator
   *
   * @return int - The server alive indicator
   */
  public int serverAliveIndicator();

}

/*
 * Support base holding a send-transactions-to-server flag, true by default, plus whether HTTP is
 * used.
 */
package uk.co.calvanex.system.base.server;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.server.NetworkConfig;

public class BasicRemoteSupportStub extends BasicSupport
{
  private boolean sendTransactionToServer = true;
  /**
   * True only when NetworkConfig yields a non-null servletURL; evaluated once per instance during
   * construction.
   */
  protected boolean useHttp = NetworkConfig.getString("servletURL",null) != null;

  public boolean getSendTransactionToServer()
  {
    return sendTransactionToServer;
  }

  public void setSendTransactionToServer(boolean value)
  {
    sendTransactionToServer = value;
  }
}

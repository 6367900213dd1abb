/*
 * Serializable holder for diagnostics read from the server when built; unpack prints that text to
 * the given config's debug writer.
 */
package uk.co.calvanex.system.base.server;

import java.io.Serializable;

import uk.co.calvanex.system.iface.IConfigInfo;

public class BasicRemoteSupportReply implements Serializable
{
  private String diagnostics;

  public BasicRemoteSupportReply(BasicRemoteSupportImpl server)
  {
    diagnostics = server.readDiagnostics();
  }

  public void unpack(IConfigInfo configInfo)
  {
    configInfo.getDebugWriter().print(diagnostics);
  }
}

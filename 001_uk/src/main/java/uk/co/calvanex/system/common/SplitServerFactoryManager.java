/*
 * Manager whose servers read through a ClientHTTPServer but send postData(records) and
 * postDataEx(records, rootData) to a local engine Server. The other posting methods, including the
 * possibleDuplicate overloads and postRecords, still go to the HTTP backend.
 */
package uk.co.calvanex.system.common;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IServer2;

public class SplitServerFactoryManager extends ServerFactoryManager {
  public IServer getServer() {
    return new SplitServer(new ClientHTTPServer(),new uk.co.calvanex.system.engine.server.Server());
  }

  public class SplitServer extends Server {
    private IServer postServer;

    public SplitServer(IServer2 lookupServer, IServer postServer) {
      super(lookupServer);
      this.postServer = postServer;
    }

    @Override
    public void postData(Vector records) throws VException {
      postServer.postData(records);
    }

    @Override
    public void postDataEx(Vector records, IRootData rootData)
    throws VException {
      postServer.postDataEx(records, rootData);
    }
  }
}

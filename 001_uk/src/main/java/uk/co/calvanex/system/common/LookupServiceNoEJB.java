/*
 * Serves one lookup request: it checks that the store named in the request's mapping data is
 * online, gets the root data, service manager, server and debug manager for the current instance,
 * and stamps the root data with the mapping data, caller id and a new call id. It then runs the
 * server operation named by the request's method string. The reply carries the result, the root's
 * mapping data after the call and any pending error feedback text. Failures inside the dispatch
 * are rethrown wrapped together with that feedback text.
 */
package uk.co.calvanex.system.common;

import java.util.Enumeration;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.MappingData;
import uk.co.calvanex.system.error.ServerNotAliveException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.ErrorFeedbackManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IChangeController;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.IServiceSkel;
import uk.co.calvanex.system.util.status.OnlineStatus;

/**
*  The actual service skeleton implementation for the lookup service.<BR>
* <BR>
* Each request names a server method which is dispatched to the current server.<BR>
*/


public class LookupServiceNoEJB extends BasicSupport implements IServiceSkel {
  private IDebugManager debug = null;
  private IChangeController changeController = null;
  /**
   * Shared by every instance of the class and incremented under the class lock, so concurrent
   * requests get distinct ids; the first call gets 1, and past Integer.MAX_VALUE the int wraps to
   * a negative number.
   */
  private static int callId = 0;

  /**
  * Returns the name of this service skeleton implementation.<BR>
  */

  public String getName() {
    return "LookupServiceSkel";
  }

  /**
  * Process the incoming request data by dispatching the requested
  * method to the server.
  */

  public GeneralResponse process(GeneralRequest request) throws Throwable {
    ClientHTTPServerData data = (ClientHTTPServerData)request;

    String storeCode = null;
    // The store code stays null when the mapping data is not a MappingData, and that null is
    // passed on to the status check.
    if ( data.mappingData instanceof MappingData ) {
      storeCode = ((MappingData)data.mappingData).getStoreCode();
    }

    // Thrown before the try block, so this exception reaches the caller without the error feedback
    // wrapping.
    if ( !OnlineStatus.checkStatus(0, storeCode) ) {
      throw new ServerNotAliveException();
    }

    ClientHTTPServerData reply = new ClientHTTPServerData();

    String thread = Thread.currentThread().toString();
    IInstanceComponent instance = InstanceThread.currentInstance();

    IRootData root = DataManagerFactory.findDataManager(instance).getRootData();
    IServiceManager serviceManager = ServiceManagerFactory.findServiceManager(instance);
    IServer server = ServerFactoryManagerFactory.findServerFactoryManager(instance).getServer();

    // Looked up once and then reused by later requests on this object.
    if (debug==null) {
      debug = DebugManagerFactory.findDebugManager(instance);
    }

    try {
      // The field keeps whatever controller was last found; only the postRecords branch uses it.
      if ( serviceManager.isServiceObjectLoaded("ChangeController") ) {
        changeController = (IChangeController)serviceManager.getServiceObject("ChangeController");
      }
          
      root.setMappingData(data.mappingData);
      root.setCallerId(data.callerId);
      int id;
      synchronized (LookupServiceNoEJB.class) {
        id = ++callId;
      }
      root.setCallId(id);

      String method = data.method;
      debug.debug(DEBUG_VERBOSE, "Servlet", thread + " incoming " + method + " " + data.className);

      // Each branch matches one method name exactly; any other name throws VException, which the
      // catch below wraps like any other failure.
      if (method.equals("errlog")) {
        server.errlog(data.string);
      }
      else
      if (method.equals("fetchEqual")) {
        reply.object = server.fetchEqual(data.className, data.objects);
      }
      else
      if (method.equals("fetchBy")) {
        reply.vector = server.fetchBy(data.className, data.string, data.object);
      }
      else
      if (method.equals("fetchAll")) {
        reply.vector = server.fetchAll(data.className);
      }
      else
      if (method.equals("fetchQuery")) {
        reply.vector = server.fetchQuery(data.className, data.query);
      }
      else
      if (method.equals("fetchBlock1")) {
        // Only the first block is returned, and the finally closes the handle even when the fetch
        // throws.
        IHandle handle = server.fetchOpen(data.className, data.reverse);
        try {
          reply.vector = handle.fetchBlock();
        }
        finally {
          handle.fetchClose();
        }
      }
      else
      if (method.equals("fetchBlock2")) {
        IHandle handle = server.fetchOpen(data.className, data.object, data.reverse);
        try {
          reply.vector = handle.fetchBlock();
        }
        finally {
          handle.fetchClose();
        }
      }
      else
      if (method.equals("fetchBlock3")) {
        IHandle handle = server.fetchOpen(data.className, data.objects, data.match, data.exceed, data.reverse);
        try {
          reply.vector = handle.fetchBlock();
        }
        finally {
          handle.fetchClose();
        }
      }
      else
      if (method.equals("deleteAll")) {
        // Only deleteAll and postRecord call commit here; the other write branches pass the data
        // on without calling commit in this method.
        server.deleteAll(data.className);
        server.commit();
      }
      else
      if (method.equals("postRecord")) {
        server.postRecord(data.flattened);
        server.commit();
      }
      else
      if (method.equals("postRecords")) {      
        // Logs each record and its action before posting; every element must be an IFlattened or
        // the cast fails.
        Enumeration elements = data.vector.elements();
        while (elements.hasMoreElements()) {
          IFlattened record = (IFlattened)elements.nextElement();
          debug.debug(DEBUG_NORMAL, "LookupService", "" + record + " " + record.action());
        }

        server.postData(data.vector);
        // The same vector reaches the change controller only after postData has returned without
        // throwing.
        if ( changeController!=null ) {
          changeController.process(data.vector);
        }
      }
      else
      if (method.equals("postData")) {
        server.postData(data.vector);
      }
      else {
        throw new VException("LookupService", method);
      }

      reply.mappingData = root.getMappingData();

      debug.debug(DEBUG_VERBOSE, "Servlet", thread + " outgoing OK");

      // Reads the pending error feedback; a null buffer gives a null reply string.
      char[] c = ErrorFeedbackManagerFactory.findErrorFeedbackManager(instance).read();
      reply.string = c==null ? null : new String(c);

      return reply;
    }
    catch (Throwable t) {
      debug.debug(DEBUG_VERBOSE, "Servlet", thread + " outgoing " + t);


      // The original Throwable and the feedback text travel together in the wrapper exception.
      char[] c = ErrorFeedbackManagerFactory.findErrorFeedbackManager(instance).read();
      throw new ClientHTTPServerException(t, c==null ? null : new String(c));
    }
  }
}

/*
 * Client-side RMI proxy for IRmiServerFactory: its single method, newServer, is found by
 * reflection when the class loads, and each call goes through the RemoteRef given to the
 * constructor.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import uk.co.calvanex.system.base.server.IRmiServerFactory;

public final class ServerPropertiesSupportExServer_Stub extends RemoteStub implements IRmiServerFactory, Remote {
  private static final long serialVersionUID = 2;
  
  private static Method $method_newServer_0;
  
  static Class class$uk$co$calvanex$system$base$server$IRmiServerFactory;
  
  static {
    try {
      // If the interface has no no-argument newServer, class loading fails with NoSuchMethodError
      // rather than failing each call.
      $method_newServer_0 = ((class$uk$co$calvanex$system$base$server$IRmiServerFactory != null) ? class$uk$co$calvanex$system$base$server$IRmiServerFactory : (class$uk$co$calvanex$system$base$server$IRmiServerFactory = class$("uk.co.calvanex.system.base.server.IRmiServerFactory"))).getMethod("newServer", new Class[0]);
    } catch (NoSuchMethodException e) {
      throw new NoSuchMethodError("stub class initialization failed");
    } 
  }
  
  public ServerPropertiesSupportExServer_Stub(RemoteRef ref) {
    super(ref);
  }
  
  /**
   * Loads the named class, reporting a missing class as NoClassDefFoundError.
   */
  static Class class$(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    } 
  }
  
  public Object newServer() throws RemoteException {
    try {
      // The method takes no parameters, so null is sent as the argument array.
      Object object = this.ref.invoke(this, $method_newServer_0, null, -5983199117887547642L);
      return object;
    } catch (RuntimeException e) {
      throw e;
    } catch (RemoteException e) {
      throw e;
    } catch (Exception e) {
      // Any checked exception other than RemoteException is wrapped, because newServer declares
      // only RemoteException.
      throw new UnexpectedException("undeclared checked exception", e);
    } 
  }
}

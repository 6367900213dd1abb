/*
 * Client-side RMI stub for IRmiServerFactory whose single operation, newServer, goes through the
 * RemoteRef given to the constructor. The static initializer looks up the reflective Method for
 * newServer once, loading the interface through classForName and caching the Class in
 * iRmiServerFactoryClass.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import uk.co.calvanex.system.base.server.IRmiServerFactory;

public final class ServerFileSystemExServer_Stub extends RemoteStub implements IRmiServerFactory, Remote {

    private static final long serialVersionUID = 2;

    private static Method $method_newServer_0;

    static Class iRmiServerFactoryClass;

    static {
        try {
            // iRmiServerFactoryClass is still null here, so classForName loads it; a missing
            // method fails class initialization with NoSuchMethodError.
            $method_newServer_0 = (iRmiServerFactoryClass != null ? iRmiServerFactoryClass : (iRmiServerFactoryClass = classForName("uk.co.calvanex.system.base.server.IRmiServerFactory"))).getMethod("newServer", new Class[]{});
        } catch (NoSuchMethodException e) {
            // should not reach here, unrecoverable
            throw new NoSuchMethodError("stub class initialization failed");
        }
    }

    // constructors
    public ServerFileSystemExServer_Stub(RemoteRef ref) {
        super(ref);
    }

    static Class classForName(String clazz) {
        try {
            return Class.forName(clazz);
        } catch (ClassNotFoundException x) {
            // Turns the checked exception into an Error so the static initializer can call this
            // method.
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

    // Method 0: newServer
    public Object newServer() throws RemoteException {
        try {
            // Passes null as the argument array because newServer takes no parameters.
            Object result = ref.invoke(this, $method_newServer_0, null, -5983199117887547642L);
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // RuntimeException and RemoteException pass through unchanged; any other checked
            // exception is wrapped, because newServer declares only RemoteException.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}

/*
 * Client-side proxy for IRmiServerFactory that asks a remote OnlineServerServer for a new server
 * object. The static initializer checks RemoteRef for the reflective invoke method and looks up
 * newServer by class name. newServer then uses that path with a per-method hash, or else the
 * indexed newCall path with the interface hash, and reads back the returned Object.
 * RuntimeException and RemoteException pass through, and other checked exceptions become
 * UnexpectedException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import uk.co.calvanex.system.base.server.IRmiServerFactory;

public final class OnlineServerServer_Stub extends RemoteStub implements IRmiServerFactory, Remote {
	
    public OnlineServerServer_Stub() { super();		}

    public OnlineServerServer_Stub(RemoteRef ref) {
    	super(ref);
    }

    private static final Operation[] operations =
    {
        new Operation("java.lang.Object newServer()")
    };
    private static final long interfaceHash = 8251196271861914825L;
    private static final long serialVersionUID = 2;
    /**
     * Decided once at class load; true only if both lookups in the static block succeed.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_newServer_0;

    static {
        try {
            Class<?> refClass = Class.forName("java.rmi.server.RemoteRef");
            refClass.getMethod("invoke", new Class[]{Remote.class, Method.class, Object[].class, Long.TYPE});
            useNewInvoke = true;
            // Loaded by name, so a missing IRmiServerFactory class raises ClassNotFoundException
            // and selects the indexed path.
            $method_newServer_0 = Class.forName("uk.co.calvanex.system.base.server.IRmiServerFactory").getMethod("newServer", new Class[0]);
        } catch (NoSuchMethodException e) {
        	useNewInvoke = false;
        } catch (ClassNotFoundException e) {
        	useNewInvoke = false;
        }
    }
    
    public Object newServer() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Arguments are null because newServer takes none.
                Object $result = ref.invoke(this, $method_newServer_0, null, -5983199117887547642L);
                return $result;
            }
            else {
                // Index 0 is newServer's slot in operations, checked by the skeleton together with
                // interfaceHash.
                RemoteCall call = ref.newCall(this,
                                              operations, 0, interfaceHash);
                ref.invoke(call);
                Object $result;
                try {
                    ObjectInput out = call.getInputStream();
                    $result = out.readObject();
                }
                catch (IOException e) {
	                throw new UnmarshalException("error unmarshalling return", e);
                }
                catch (ClassNotFoundException e) {
	                throw new UnmarshalException("error unmarshalling return", e);
                }
                finally {
	                // Releases the call whether or not reading the result succeeded.
	                ref.done(call);
                }
                return($result);
            }
        }
        catch (RuntimeException e) {
        	throw e;
        }
        catch (RemoteException e) {
	        throw e;
        }
        catch (Exception e) {
	        throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}

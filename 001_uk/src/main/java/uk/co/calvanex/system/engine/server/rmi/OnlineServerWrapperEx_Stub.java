/*
 * Client-side proxy implementing IOnlineServerEx that sends getName and hostAuthorization to a
 * remote OnlineServerWrapperEx. At class load it checks RemoteRef for the reflective invoke and
 * resolves both interface methods by name. When that succeeds, each call passes the Method, its
 * arguments and a per-method hash. Otherwise it opens a RemoteCall by index with the interface
 * hash, writes the arguments, invokes and reads the result. RuntimeException, RemoteException and
 * PosException propagate as thrown, and any other checked exception is wrapped in
 * UnexpectedException.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Hashtable;

import uk.co.calvanex.system.error.PosException;

public final class OnlineServerWrapperEx_Stub extends RemoteStub implements IOnlineServerEx , Remote
{
    public OnlineServerWrapperEx_Stub() { super();}
    public OnlineServerWrapperEx_Stub(RemoteRef ref) { super(ref); }
    

    /**
     * Must list operations in the same order as OnlineServerWrapperEx_Skel.
     */
    private static final Operation[] operations =
    {
        new Operation("java.lang.String getName()"),
        new Operation("java.util.Hashtable hostAuthorization"
                              + "(java.lang.String, java.util.Hashtable)")
    };
    private static final long interfaceHash = 2783180611361315710L;
    private static final long serialVersionUID = 2;
    /**
     * True only when the invoke check and both method lookups succeed; otherwise both methods use
     * the indexed path.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_getName_0;
    private static java.lang.reflect.Method $method_hostAuthorization_1;

    static {
        try {
            Class<?> refClass = Class.forName("java.rmi.server.RemoteRef");
            refClass.getMethod("invoke", new Class[]{Remote.class, Method.class, Object[].class, Long.TYPE});
            // Set before the lookups so that a failed lookup, caught below, turns it back off.
            useNewInvoke = true;
            $method_getName_0 = Class.forName("uk.co.calvanex.system.engine.server.rmi.IOnlineServerEx").getMethod("getName", new Class[0]);
            $method_hostAuthorization_1 = Class.forName("uk.co.calvanex.system.engine.server.rmi.IOnlineServerEx").getMethod("hostAuthorization", new Class[] { String.class, Hashtable.class });
        } catch (NoSuchMethodException e) {
        	useNewInvoke = false;
        } catch (ClassNotFoundException e) {
        	useNewInvoke = false;
        }
    }
    
    @Override
    public String getName() throws PosException, RemoteException {
        try {
            if (useNewInvoke) {
                // The long is getName's per-method hash, which the skeleton maps to index 0.
                Object $result = ref.invoke(this, $method_getName_0, null, 6317137956467216454L);
                return (String) $result;
            } else {
                // Indexed path: index 0 with the interface hash.
                RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                ref.invoke(call);
                String $result;
                try {
                    ObjectInput out = call.getInputStream();
                    // The cast assumes the server wrote a String or null.
                    $result = (String) out.readObject();
                }
                 catch (IOException e) {
                     throw new UnmarshalException("error unmarshalling return", e);
                }
                 catch (ClassNotFoundException e) {
                     throw new UnmarshalException("error unmarshalling return", e);
                }
                 finally {
                     // done runs even when reading or casting fails, releasing the call.
                     ref.done(call);
                }
                return $result;
            }
        }
         catch (RuntimeException e) {
            throw e;
        }
         catch (RemoteException e) {
            throw e;
        }
         catch (PosException e) {
             throw e;
        }
         catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public Hashtable hostAuthorization(String username, Hashtable hc)
        throws PosException ,RemoteException {
            try {
                if (useNewInvoke) {
                    // Arguments go in declaration order; the per-method hash lets the skeleton
                    // pick index 1.
                    Object $result = ref.invoke(this, $method_hostAuthorization_1, new Object[] { username, hc },73143041947553110L);
                    return (Hashtable) $result;
                } else {
                    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
                    try {
                        // Arguments must be written in the order the skeleton reads them:
                        // username, then hc.
                        ObjectOutput out = call.getOutputStream();
                        out.writeObject(username);
                        out.writeObject(hc);
                    } catch (IOException e) {
                        // A failure while writing arguments is reported before the call is sent.
                        throw new MarshalException("error marshalling arguments", e);
                    }
                    ref.invoke(call);
                    Hashtable $result;
                    try {
                        ObjectInput out = call.getInputStream();
                        // The cast assumes a Hashtable or null came back.
                        $result = (Hashtable) out.readObject();
                    } catch (IOException e) {
                        throw new UnmarshalException("error unmarshalling return", e);
                    } catch (ClassNotFoundException e) {
                        throw new UnmarshalException("error unmarshalling return", e);
                    } finally {
                        // Releases the call whether or not reading the result succeeded.
                        ref.done(call);
                    }
                    return $result;
                }
            }
             catch (RuntimeException e) {
                throw e;
            }
             catch (RemoteException e) {
                throw e;
            }
             catch (PosException e) {
                throw e;
            }
             catch (Exception e) {
                throw new UnexpectedException("undeclared checked exception", e);
            }

    }
}

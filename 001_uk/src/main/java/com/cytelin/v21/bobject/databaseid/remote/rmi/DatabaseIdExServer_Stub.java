/*
 * Client-side RMI stub for newServer; it calls the remote factory and returns whatever object that
 * produces. A static probe picks the call style once per class load: the reflective
 * RemoteRef.invoke form when available, otherwise the older numbered-operation form with the
 * interface hash. On either path, runtime and remote exceptions pass through and other checked
 * exceptions become UnexpectedException.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;

import uk.co.calvanex.system.base.server.IRmiServerFactory;

public final class DatabaseIdExServer_Stub extends java.rmi.server.RemoteStub implements IRmiServerFactory, Remote {

    private static final Operation[] operations = {
            new Operation("java.lang.Object newServer()")
    };

    private static final long interfaceHash = 8251196271861914825L;
    private static final long serialVersionUID = 2L;

    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_newServer_0;

    static {
        // If RemoteRef has this four-argument invoke, calls name their method by hash. Otherwise
        // useNewInvoke stays false and the operations table is used.
        try {
            java.rmi.server.RemoteRef.class.getMethod("invoke",
                    new Class[]{Remote.class, java.lang.reflect.Method.class, Object[].class, long.class});
            useNewInvoke = true;
            $method_newServer_0 = IRmiServerFactory.class.getMethod("newServer", new Class[]{});
        } catch (NoSuchMethodException ex) {
            useNewInvoke = false;
        }

    }

    public DatabaseIdExServer_Stub() {
        super();
    }

    public DatabaseIdExServer_Stub(java.rmi.server.RemoteRef ref) {
        super(ref);
    }

    public Object newServer() throws RemoteException {
        try {
            if (useNewInvoke) {
                // The arguments are null because newServer takes none. The hash matches the one
                // DatabaseIdExServer_Skel maps to operation 0.
                Object $result = ref.invoke(this, $method_newServer_0, null, -5983199117887547642L);
                return $result;
            } else {
                // Operation index 0 is newServer in operations, and interfaceHash must equal the
                // skeleton's.
                java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    ref.invoke(call);
                    Object $result;
                    try {
                        java.io.ObjectInput in = call.getInputStream();
                        $result = in.readObject();
                    } catch (java.io.IOException ex) {
                        throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
                    } catch (ClassNotFoundException ex) {
                        throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
                    } finally {
                        // done runs whether or not the result could be read, ending the call.
                        ref.done(call);
                    }
                    return $result;
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (java.rmi.RemoteException ex) {
                    throw ex;
                } catch (Exception ex) {
                    throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
                }
            }
        } catch (RuntimeException ex) {
            // These outer handlers give the reflective path the same exception mapping the inner
            // ones give the older path.
            throw ex;
        } catch (java.rmi.RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
        }
    }
}

/*
 * Client-side proxy implementing IHandleEx that forwards fetchBlock, fetchClose and fetchNext to a
 * remote handle through its RemoteRef. A static initializer checks once whether RemoteRef offers
 * the reflective invoke(Remote, Method, Object[], long). If it does, each call passes the
 * interface Method and a per-method hash. Otherwise each call uses newCall, invoke and done with
 * an index into operations and the interface hash. RuntimeException, RemoteException and
 * VException propagate unchanged, and any other checked exception is wrapped in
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
import java.util.Vector;

import uk.co.calvanex.system.error.VException;

public final class HandleWrapperEx_Stub extends RemoteStub implements IHandleEx, Remote {

    public HandleWrapperEx_Stub() {
        super();
    }

    public HandleWrapperEx_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Index order matches HandleWrapperEx_Skel's table; the indexed path sends these positions.
     */
    private static final Operation[] operations = {
        new Operation("java.util.Vector fetchBlock()"),
        new Operation("void fetchClose()"),
        new Operation("java.lang.Object fetchNext()")
    };
    /**
     * Must equal the value the skeleton checks on the indexed path.
     */
    private static final long interfaceHash = 2044265353667616074L;
    private static final long serialVersionUID = 2;
    /**
     * Set once in the static initializer; when true, every method takes the reflective invoke
     * path.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_fetchBlock_0;
    private static java.lang.reflect.Method $method_fetchClose_1;
    private static java.lang.reflect.Method $method_fetchNext_2;

    static {
        try {
            // Looks RemoteRef up by name; if it lacks the four-argument invoke,
            // NoSuchMethodException leaves useNewInvoke false.
            Class refClass = Class.forName("java.rmi.server.RemoteRef");

            refClass.getMethod("invoke", new Class[]{Remote.class, Method.class, Object[].class, Long.TYPE});

            // Set before the three IHandleEx lookups, so a failure in any of them is caught below
            // and turns it back to false, sending every method down the indexed path.
            useNewInvoke = true;

            $method_fetchBlock_0 = IHandleEx.class.getMethod("fetchBlock", new Class[0]);

            $method_fetchClose_1 = IHandleEx.class.getMethod("fetchClose", new Class[0]);

            $method_fetchNext_2 = IHandleEx.class.getMethod("fetchNext", new Class[0]);
        } catch (NoSuchMethodException e) {
            useNewInvoke = false;
        } catch (ClassNotFoundException e) {
            useNewInvoke = false;
        }
    }

    public Vector fetchBlock() throws VException, RemoteException {
        try {
            if (this.useNewInvoke) {
                // Arguments are null because fetchBlock takes none; the long is the per-method
                // hash that the skeleton maps to operation 0.
                Object result = this.ref.invoke(this, $method_fetchBlock_0, null, 8975800719858030578L);

                return (Vector) result;
            }
            // Indexed path: operation 0 plus the interface hash.
            RemoteCall call = this.ref.newCall(this,
                    operations, 0, 2044265353667616074L);

            this.ref.invoke(call);
            Vector block;
            try {
                ObjectInput in = call.getInputStream();

                Object value = in.readObject();

                block = (Vector) value;
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                // done releases the call in every outcome, including a failed read or a bad cast.
                this.ref.done(call);
            }

            return block;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (VException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void fetchClose() throws VException, RemoteException {
        try {
            if (this.useNewInvoke) {
                this.ref.invoke(this, $method_fetchClose_1, null, 1626027730421720883L);
            } else {
                RemoteCall call = this.ref.newCall(this,
                        operations, 1, 2044265353667616074L);

                this.ref.invoke(call);
                // There is no return value to read, so done follows invoke directly.
                this.ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (VException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public Object fetchNext() throws VException, RemoteException {
        try {
            if (this.useNewInvoke) {
                // Returns the remote fetchNext result without a cast, so any serializable object
                // can come back.
                Object result = this.ref.invoke(this, $method_fetchNext_2, null, 1531945266164990631L);

                return result;
            }
            RemoteCall call = this.ref.newCall(this,
                    operations, 2, 2044265353667616074L);

            this.ref.invoke(call);
            Object next;
            try {
                ObjectInput in = call.getInputStream();

                Object value = in.readObject();

                next = value;
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } catch (ClassNotFoundException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                this.ref.done(call);
            }

            return next;
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (VException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }
}

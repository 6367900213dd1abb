/*
 * Client-side RMI proxy for IServerEx. Each method sends a local call through the inherited
 * RemoteRef and returns the remote result or rethrows the remote exception. The static initializer
 * picks one of two call styles for the whole class. If RemoteRef offers invoke(Remote, Method,
 * Object[], long), each method passes its reflected Method, its arguments boxed into an Object
 * array (or null when it takes none) and its own method hash. Otherwise each method opens a
 * RemoteCall by index into the operations table with interfaceHash, writes its arguments, reads
 * any result and releases the call with done. All methods share the same exception mapping, so
 * callers see only RuntimeException, RemoteException, VException where declared, or
 * UnexpectedException wrapping any other checked exception.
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
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.query.QQuery;

/**
 * Final stub class that implements IServerEx together with Remote. Instances are stateless apart
 * from the inherited ref. All the per-method lookup data lives in static fields, so every stub in
 * the JVM uses the same call style and the same Method objects.
 */
public final class ServerWrapperEx_Stub extends RemoteStub
    implements
        IServerEx,
        Remote {
    /**
     * Signature table for the older protocol. A call names its operation by its position in this
     * array (0 to 28), so entries must keep this order. Inserting or removing an entry shifts
     * every later index passed to newCall, and those indices must match what the server side
     * expects.
     */
    private static final Operation[] operations = {
        new Operation("void addUpdateListener(uk.co.calvanex.system.engine.server.rmi.IUpdateListenerEx)"),
        new Operation("void commit()"),
        new Operation("void deleteAll(java.lang.String)"),
        new Operation("void errlog(java.lang.String)"),
        new Operation("java.util.Vector fetchAll(java.lang.String)"),
        new Operation("java.util.Vector fetchBy(java.lang.String, java.lang.String, java.lang.Object)"),
        new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchCondition(java.lang.String, java.lang.Object, java.lang.String)"),
        new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchCondition(java.lang.String, java.lang.String)"),
        new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchConditionEx(java.lang.String, java.lang.String)"),
        new Operation("java.lang.Object fetchEqual(java.lang.String, java.lang.Object[])"),
        new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchOpen(java.lang.String, java.lang.Object, boolean)"),
        new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchOpen(java.lang.String, boolean)"),
        new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchOpen(java.lang.String, java.lang.Object[], int, int, boolean)"),
        new Operation("java.util.Vector fetchQuery(java.lang.String, uk.co.calvanex.system.query.QQuery)"),
        new Operation("java.lang.String getForceDbname()"),
        new Operation("boolean isStateless()"),
        new Operation("void postData(java.util.Vector)"),
        new Operation("void postData(java.util.Vector, boolean)"),
        new Operation("void postDataEx(java.util.Vector, uk.co.calvanex.system.iface.IRootData)"),
        new Operation("void postDataEx(java.util.Vector, uk.co.calvanex.system.iface.IRootData, boolean)"),
        new Operation("void postRecord(uk.co.calvanex.system.iface.IFlattened)"),
        new Operation("void postRecordEx(uk.co.calvanex.system.iface.IFlatten, uk.co.calvanex.system.iface.IRootData)"),
        new Operation("void postRecords(java.util.Vector)"),
        new Operation("void postRecordsEx(java.util.Vector, uk.co.calvanex.system.iface.IRootData)"),
        new Operation("void removeUpdateListener(uk.co.calvanex.system.engine.server.rmi.IUpdateListenerEx)"),
        new Operation("void rollback()"),
        new Operation("void sendMail(uk.co.calvanex.system.iface.IInput)"),
        new Operation("void setForceDbname(java.lang.String)"),
        new Operation("void terminate()")
    };
    /**
     * Passed with every newCall on the indexed path. The receiving side uses it to check that the
     * operation table it dispatches against matches this one. If the operations array or the
     * interface changes, this value and the server's value must change together, or indexed calls
     * will be refused.
     */
    private static final long interfaceHash = -7622276351329388474L;
    /**
     * Stub instances are serialized whenever they are handed to another JVM. The class must
     * declare the same value on both ends, otherwise deserialization of the stub fails with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 2L;
    /**
     * Starts false and is set in the static initializer. It is read at the top of every method to
     * choose the call style. It needs no volatile because the JVM guarantees that the writes made
     * during class initialization are visible to any thread that uses the class afterwards.
     */
    private static boolean useNewInvoke;
    /**
     * Each Method field holds the IServerEx method that one stub method stands for, and it is
     * passed to RemoteRef.invoke on the Method-based path. The fields are filled only when the
     * invoke probe succeeds. The indexed path never reads them, so a field left null after a
     * failed lookup is never dereferenced.
     */
    private static Method addUpdateListenerMethod;
    private static Method commitMethod;
    private static Method deleteAllMethod;
    private static Method errlogMethod;
    private static Method fetchAllMethod;
    private static Method fetchByMethod;
    /**
     * The WithValue name marks the fetchCondition overload that takes (String, Object, String).
     * The plain fetchConditionMethod below is the (String, String) overload. Each has its own
     * Method object and its own hash, and swapping them would send calls to the wrong server
     * method.
     */
    private static Method fetchConditionWithValueMethod;
    private static Method fetchConditionMethod;
    private static Method fetchConditionExMethod;
    private static Method fetchEqualMethod;
    /**
     * Three fetchOpen overloads each keep a separate Method: this one for (String, Object,
     * boolean), fetchOpenMethod for (String, boolean), and fetchOpenRangeMethod for (String,
     * Object[], int, int, boolean).
     */
    private static Method fetchOpenWithValueMethod;
    private static Method fetchOpenMethod;
    private static Method fetchOpenRangeMethod;
    private static Method fetchQueryMethod;
    private static Method getForceDbnameMethod;
    private static Method isStatelessMethod;
    private static Method postDataMethod;
    /**
     * The WithFlag fields hold the postData and postDataEx overloads that take a trailing boolean.
     * They differ from the flagless overloads only in that last parameter.
     */
    private static Method postDataWithFlagMethod;
    private static Method postDataExMethod;
    private static Method postDataExWithFlagMethod;
    private static Method postRecordMethod;
    private static Method postRecordExMethod;
    private static Method postRecordsMethod;
    private static Method postRecordsExMethod;
    private static Method removeUpdateListenerMethod;
    private static Method rollbackMethod;
    private static Method sendMailMethod;
    private static Method setForceDbnameMethod;
    private static Method terminateMethod;
    /**
     * Package-private cache of Class objects used only while building the getMethod parameter
     * lists. Each is filled on first use by the null-check ternaries in the static initializer, so
     * a name repeated across many lookups resolves through classForName just once.
     */
    static Class remoteClass;
    static Class methodClass;
    /**
     * Holds Object[].class, looked up by its JVM binary name "[Ljava.lang.Object;" because the
     * lookup goes through Class.forName rather than a class literal.
     */
    static Class objectArrayClass;
    static Class remoteRefClass;
    static Class updateListenerClass;
    static Class serverExClass;
    static Class stringClass;
    static Class objectClass;
    static Class qQueryClass;
    static Class vectorClass;
    static Class rootDataClass;
    static Class flattenedClass;
    static Class flattenClass;
    static Class inputClass;
    static {
        // One try covers the probe and every lookup. A NoSuchMethodException from any of them
        // switches the entire class to the indexed path, not just the method whose lookup failed.
        try {
            (remoteRefClass == null ? (remoteRefClass = classForName("java.rmi.server.RemoteRef")) : remoteRefClass).getMethod("invoke", new java.lang.Class[] {(remoteClass == null ? (remoteClass = classForName("java.rmi.Remote")) : remoteClass), (methodClass == null ? (methodClass = classForName("java.lang.reflect.Method")) : methodClass), (objectArrayClass == null ? (objectArrayClass = classForName("[Ljava.lang.Object;")) : objectArrayClass), Long.TYPE });
            // Set to true before the interface lookups run. If a later getMethod fails, the catch
            // puts it back to false, so a partly filled set of Method fields is never used.
            useNewInvoke = true;
            // getMethod matches the name and the exact parameter types. Each overload therefore
            // resolves to its own Method, and a list that does not match a public IServerEx method
            // throws NoSuchMethodException.
            addUpdateListenerMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("addUpdateListener", new java.lang.Class[] {(updateListenerClass == null ? (updateListenerClass = classForName("uk.co.calvanex.system.engine.server.rmi.IUpdateListenerEx")) : updateListenerClass)});
            // An empty Class array selects the no-argument commit. The same pattern is used for
            // getForceDbname, isStateless, rollback and terminate.
            commitMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("commit", new java.lang.Class[] {});
            deleteAllMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("deleteAll", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            errlogMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("errlog", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            fetchAllMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchAll", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            fetchByMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchBy", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass)});
            // The Object class in the middle position is what separates this fetchCondition
            // overload from the two-String one on the next line. Changing either parameter list
            // would make both resolve to the same method or make one fail.
            fetchConditionWithValueMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchCondition", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            fetchConditionMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchCondition", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            fetchConditionExMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchConditionEx", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            // The second parameter is Object[], not Object, so the lookup uses the cached array
            // class.
            fetchEqualMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchEqual", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (objectArrayClass == null ? (objectArrayClass = classForName("[Ljava.lang.Object;")) : objectArrayClass)});
            // Primitive parameters are described with Boolean.TYPE and Integer.TYPE, the class
            // objects for boolean and int. Using Boolean.class here would look for a different
            // signature and fail.
            fetchOpenWithValueMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchOpen", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass), Boolean.TYPE});
            fetchOpenMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchOpen", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), Boolean.TYPE});
            // This is the range overload of fetchOpen. The parameter order String, Object[], int,
            // int, boolean must match IServerEx exactly.
            fetchOpenRangeMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchOpen", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (objectArrayClass == null ? (objectArrayClass = classForName("[Ljava.lang.Object;")) : objectArrayClass), Integer.TYPE, Integer.TYPE, Boolean.TYPE});
            // QQuery is named by its fully qualified class name, so it must be loadable by the
            // stub's class loader when the class initializes.
            fetchQueryMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("fetchQuery", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass), (qQueryClass == null ? (qQueryClass = classForName("uk.co.calvanex.system.query.QQuery")) : qQueryClass)});
            getForceDbnameMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("getForceDbname", new java.lang.Class[] {});
            isStatelessMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("isStateless", new java.lang.Class[] {});
            // The two postData overloads differ only in the trailing boolean. This line and the
            // next must keep their parameter lists apart.
            postDataMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postData", new java.lang.Class[] {(vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass)});
            postDataWithFlagMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postData", new java.lang.Class[] {(vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass), Boolean.TYPE});
            postDataExMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postDataEx", new java.lang.Class[] {(vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass), (rootDataClass == null ? (rootDataClass = classForName("uk.co.calvanex.system.iface.IRootData")) : rootDataClass)});
            postDataExWithFlagMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postDataEx", new java.lang.Class[] {(vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass), (rootDataClass == null ? (rootDataClass = classForName("uk.co.calvanex.system.iface.IRootData")) : rootDataClass), Boolean.TYPE});
            // postRecord is looked up with IFlattened, while postRecordEx on the next line starts
            // with IFlatten. These are different interfaces, and a mix-up would throw
            // NoSuchMethodException.
            postRecordMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postRecord", new java.lang.Class[] {(flattenedClass == null ? (flattenedClass = classForName("uk.co.calvanex.system.iface.IFlattened")) : flattenedClass)});
            postRecordExMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postRecordEx", new java.lang.Class[] {(flattenClass == null ? (flattenClass = classForName("uk.co.calvanex.system.iface.IFlatten")) : flattenClass), (rootDataClass == null ? (rootDataClass = classForName("uk.co.calvanex.system.iface.IRootData")) : rootDataClass)});
            postRecordsMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postRecords", new java.lang.Class[] {(vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass)});
            postRecordsExMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("postRecordsEx", new java.lang.Class[] {(vectorClass == null ? (vectorClass = classForName("java.util.Vector")) : vectorClass), (rootDataClass == null ? (rootDataClass = classForName("uk.co.calvanex.system.iface.IRootData")) : rootDataClass)});
            // This pairs with addUpdateListenerMethod and uses the same listener interface class.
            removeUpdateListenerMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("removeUpdateListener", new java.lang.Class[] {(updateListenerClass == null ? (updateListenerClass = classForName("uk.co.calvanex.system.engine.server.rmi.IUpdateListenerEx")) : updateListenerClass)});
            rollbackMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("rollback", new java.lang.Class[] {});
            sendMailMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("sendMail", new java.lang.Class[] {(inputClass == null ? (inputClass = classForName("uk.co.calvanex.system.iface.IInput")) : inputClass)});
            setForceDbnameMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("setForceDbname", new java.lang.Class[] {(stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass)});
            terminateMethod = (serverExClass == null ? (serverExClass = classForName("uk.co.calvanex.system.engine.server.rmi.IServerEx")) : serverExClass).getMethod("terminate", new java.lang.Class[] {});
        } catch (NoSuchMethodException $e) {
            // This is the fallback when RemoteRef lacks the Method-based invoke or any interface
            // lookup fails. A missing class is not handled here: classForName throws
            // NoClassDefFoundError, which this catch does not match, so class initialization fails
            // instead of falling back.
            useNewInvoke = false;
        }
    }
    
    /**
     * Leaves the inherited ref unset. Every method goes through ref, so a stub built this way
     * works only after ref has been filled in, as happens when a serialized stub is read back.
     */
    public ServerWrapperEx_Stub() {
    }
    
    /**
     * Stores the reference in the inherited ref field through RemoteStub. Every call on this stub
     * is then routed through that reference.
     */
    public ServerWrapperEx_Stub(RemoteRef $ref) {
        super($ref);
    }
    
    /**
     * Registers a listener with the server. The listener is sent as an ordinary argument object,
     * and removeUpdateListener at index 24 takes the same type.
     */
    public void addUpdateListener(IUpdateListenerEx $param_IUpdateListenerEx_1) throws RemoteException, VException {
        try {
            // The branch depends only on the static flag, so every call in this JVM takes the same
            // path.
            if (useNewInvoke) {
                // The argument goes into a one-element Object array, and the long is this method's
                // hash, which RemoteRef uses to identify the method on the server. The hash must
                // belong to addUpdateListenerMethod. The returned Object is ignored because the
                // method is void.
                ref.invoke(this, addUpdateListenerMethod, new java.lang.Object[] {($param_IUpdateListenerEx_1)}, 7455188064017952703L);
            } else {
                // Index 0 selects this method's entry in the operations table, and interfaceHash
                // goes with it. A wrong index would run a different server method with these
                // arguments.
                RemoteCall $call = ref.newCall(this, operations, 0, interfaceHash);
                try {
                    // Arguments must be written in the declared order, because the receiving side
                    // reads them back by position.
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_IUpdateListenerEx_1);
                } catch (IOException $ex) {
                    // An IOException while writing becomes MarshalException. That class is a
                    // RemoteException, so it passes through the RemoteException catch below
                    // unchanged.
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                // Sends the call and waits for the reply. An exception thrown on the server side
                // is rethrown from here and caught below.
                ref.invoke($call);
                // Releases the call. A void method has no result to read, so done follows invoke
                // directly.
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            // Anything else is a checked exception the method cannot declare. It is wrapped in
            // UnexpectedException, which is itself a RemoteException. The Method-based
            // RemoteRef.invoke is declared to throw Exception, which is why this branch is needed.
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Takes no arguments. On the Method-based path it passes null instead of an empty array. On
     * the indexed path it opens no output stream and goes straight from newCall to invoke.
     */
    public void commit() throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, commitMethod, null, 8461082169793485964L);
            } else {
                // Index 1 is commit, and no arguments are written before invoke.
                RemoteCall $call = ref.newCall(this, operations, 1, interfaceHash);
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends one String under index 2. Like every void method, it returns nothing once the remote
     * call completes.
     */
    public void deleteAll(String $param_String_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // A single String is wrapped in a one-element array. The hash ties this call to
                // deleteAllMethod, not to errlog, which has the same parameter list.
                ref.invoke(this, deleteAllMethod, new java.lang.Object[] {($param_String_1)}, -3695610198201300180L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 2, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Same shape as deleteAll: one String argument and no result. Only the Method, the hash and
     * the index (3) tell the two apart, so those three must stay matched.
     */
    public void errlog(String $param_String_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, errlogMethod, new java.lang.Object[] {($param_String_1)}, 3952278229383403560L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 3, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Returns a Vector. Both paths give back the server's result, and they differ only in who
     * decodes it.
     */
    public Vector fetchAll(String $param_String_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // On the Method-based path RemoteRef has already decoded the reply. The cast to
                // Vector throws ClassCastException if the server returns another type, and the
                // first catch rethrows that unchanged.
                Object $result = ref.invoke(this, fetchAllMethod, new java.lang.Object[] {($param_String_1)}, 9183586846825084879L);
                return (Vector) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 4, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                // invoke must complete before the input stream is opened, because the result is
                // only available once the reply has arrived.
                ref.invoke($call);
                Vector $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    // Reads the single return value from the reply stream and casts it to Vector.
                    $result = (Vector) $in.readObject();
                } catch (IOException $ex) {
                    // Both a stream failure and an unknown class in the reply become
                    // UnmarshalException, a RemoteException, so the caller sees one kind of
                    // failure for a bad reply.
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    // done sits in finally here so the call is released whether reading the result
                    // succeeds or throws. The void methods call done right after invoke instead.
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends two Strings and an Object under index 5, in that order, and returns the Vector the
     * server sends back.
     */
    public Vector fetchBy(String $param_String_1, String $param_String_2, Object $param_Object_3) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, fetchByMethod, new java.lang.Object[] {($param_String_1), ($param_String_2), ($param_Object_3)}, 8486107892758491846L);
                return (Vector) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 5, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_String_2);
                    // The Object argument is written with writeObject whatever its runtime type.
                    // It therefore has to be serializable for the write to succeed, and a failure
                    // becomes MarshalException.
                    $out.writeObject($param_Object_3);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                Vector $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (Vector) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * This is the three-argument fetchCondition, using index 6. The Object sits between the two
     * Strings on both paths, and the handle that comes back is cast to IHandleEx.
     */
    public IHandleEx fetchCondition(String $param_String_1, Object $param_Object_2, String $param_String_3) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // Uses fetchConditionWithValueMethod and its hash rather than
                // fetchConditionMethod, even though both stand for IServerEx.fetchCondition.
                Object $result = ref.invoke(this, fetchConditionWithValueMethod, new java.lang.Object[] {($param_String_1), ($param_Object_2), ($param_String_3)}, -3628263499301809215L);
                return (IHandleEx) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 6, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_Object_2);
                    $out.writeObject($param_String_3);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                IHandleEx $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (IHandleEx) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * This is the two-String fetchCondition, using index 7. It shares its name with the overload
     * above but has its own Method, hash and table entry.
     */
    public IHandleEx fetchCondition(String $param_String_1, String $param_String_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, fetchConditionMethod, new java.lang.Object[] {($param_String_1), ($param_String_2)}, 2428822006489791031L);
                return (IHandleEx) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 7, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_String_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                IHandleEx $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (IHandleEx) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Has the same parameter types as the two-argument fetchCondition but is a separate operation
     * (index 8) with its own Method and hash.
     */
    public IHandleEx fetchConditionEx(String $param_String_1, String $param_String_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, fetchConditionExMethod, new java.lang.Object[] {($param_String_1), ($param_String_2)}, 5783763800205396895L);
                return (IHandleEx) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 8, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_String_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                IHandleEx $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (IHandleEx) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * The only fetch method whose result is returned as a plain Object. Neither path casts it, so
     * the caller must check its type.
     */
    public Object fetchEqual(String $param_String_1, Object[] $param_arrayOf_Object_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, fetchEqualMethod, new java.lang.Object[] {($param_String_1), ($param_arrayOf_Object_2)}, 8888393021371170148L);
                return $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 9, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    // The whole Object[] is written as one object, not element by element, so the
                    // server receives it as a single array argument.
                    $out.writeObject($param_arrayOf_Object_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                Object $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends a String, an Object and a boolean under index 10. For example, a call with true sends
     * the array {name, value, Boolean.TRUE} on the Method-based path, while the indexed path
     * writes name and value with writeObject and then writeBoolean(true).
     */
    public IHandleEx fetchOpen(String $param_String_1, Object $param_Object_2, boolean $param_boolean_3) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // The boolean is boxed as Boolean.TRUE or Boolean.FALSE because the Method-based
                // invoke takes only Object arguments.
                Object $result = ref.invoke(this, fetchOpenWithValueMethod, new java.lang.Object[] {($param_String_1), ($param_Object_2), ($param_boolean_3 ? Boolean.TRUE : Boolean.FALSE)}, -652038449238081028L);
                return (IHandleEx) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 10, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_Object_2);
                    // On the indexed path the boolean is written as a primitive, not a Boolean
                    // object, so the receiving side must read it with readBoolean at this
                    // position.
                    $out.writeBoolean($param_boolean_3);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                IHandleEx $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (IHandleEx) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * This is the two-argument fetchOpen, using index 11. A String is followed by a boolean, and
     * the handle comes back cast to IHandleEx.
     */
    public IHandleEx fetchOpen(String $param_String_1, boolean $param_boolean_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, fetchOpenMethod, new java.lang.Object[] {($param_String_1), ($param_boolean_2 ? Boolean.TRUE : Boolean.FALSE)}, 1879053855881968857L);
                return (IHandleEx) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 11, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeBoolean($param_boolean_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                IHandleEx $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (IHandleEx) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * This range overload of fetchOpen, at index 12, sends a String, an Object[], two ints and a
     * boolean. For example, (t, keys, 0, 50, false) is written on the indexed path as
     * writeObject(t), writeObject(keys), writeInt(0), writeInt(50), writeBoolean(false).
     */
    public IHandleEx fetchOpen(String $param_String_1, Object[] $param_arrayOf_Object_2, int $param_int_3, int $param_int_4, boolean $param_boolean_5) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // The two ints are boxed into Integer objects and the boolean into Boolean,
                // keeping their positions. RemoteRef turns them back into primitives to match
                // fetchOpenRangeMethod's parameter types.
                Object $result = ref.invoke(this, fetchOpenRangeMethod, new java.lang.Object[] {($param_String_1), ($param_arrayOf_Object_2), new Integer($param_int_3), new Integer($param_int_4), ($param_boolean_5 ? Boolean.TRUE : Boolean.FALSE)}, -903241808634701360L);
                return (IHandleEx) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 12, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_arrayOf_Object_2);
                    // Each int is written as a primitive in declared order. Swapping these two
                    // writes would swap the two values on the receiving side without any error.
                    $out.writeInt($param_int_3);
                    $out.writeInt($param_int_4);
                    $out.writeBoolean($param_boolean_5);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                IHandleEx $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (IHandleEx) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends a String and a QQuery under index 13. The QQuery object goes through writeObject, so
     * it must be serializable, and the reply is read back as a Vector.
     */
    public Vector fetchQuery(String $param_String_1, QQuery $param_QQuery_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, fetchQueryMethod, new java.lang.Object[] {($param_String_1), ($param_QQuery_2)}, 7559192676259512721L);
                return (Vector) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 13, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                    $out.writeObject($param_QQuery_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                Vector $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (Vector) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Declares only RemoteException. With no VException branch below, any checked exception other
     * than a RemoteException ends up wrapped in UnexpectedException.
     */
    public String getForceDbname() throws RemoteException {
        try {
            if (useNewInvoke) {
                // Passes null arguments because the method takes none, then casts the decoded
                // reply to String.
                Object $result = ref.invoke(this, getForceDbnameMethod, null, 3125334852006583328L);
                return (String) $result;
            } else {
                RemoteCall $call = ref.newCall(this, operations, 14, interfaceHash);
                ref.invoke($call);
                String $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    $result = (String) $in.readObject();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } catch (ClassNotFoundException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Returns a primitive. On the Method-based path the reply arrives boxed and is unwrapped with
     * booleanValue. On the indexed path it is read directly with readBoolean.
     */
    public boolean isStateless() throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                Object $result = ref.invoke(this, isStatelessMethod, null, -1212496536443950616L);
                return ((Boolean) $result).booleanValue();
            } else {
                RemoteCall $call = ref.newCall(this, operations, 15, interfaceHash);
                ref.invoke($call);
                boolean $result;
                try {
                    ObjectInput $in = $call.getInputStream();
                    // Reading a primitive loads no classes, so unlike the object-returning methods
                    // there is no ClassNotFoundException branch here.
                    $result = $in.readBoolean();
                } catch (IOException $ex) {
                    throw new UnmarshalException("error unmarshalling return", $ex);
                } finally {
                    ref.done($call);
                } 
                return $result;
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends one Vector under index 16 and waits for the server to finish. There is no result.
     */
    public void postData(Vector $param_Vector_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, postDataMethod, new java.lang.Object[] {($param_Vector_1)}, 9165917358466428231L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 16, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_Vector_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * The Vector is sent first and the boolean second, matching the declared parameter order.
     */
    public void postData(Vector $param_Vector_1, boolean $param_boolean_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // Uses the Method and hash of the two-parameter postData. Sending it under
                // postDataMethod's hash would target the one-parameter overload with a mismatched
                // argument array.
                ref.invoke(this, postDataWithFlagMethod, new java.lang.Object[] {($param_Vector_1), ($param_boolean_2 ? Boolean.TRUE : Boolean.FALSE)}, 5333622265012289857L);
            } else {
                // Index 17 belongs to this overload. Index 16 is the flagless postData.
                RemoteCall $call = ref.newCall(this, operations, 17, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_Vector_1);
                    $out.writeBoolean($param_boolean_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends a Vector and an IRootData under index 18, with the Vector first and the IRootData
     * second.
     */
    public void postDataEx(Vector $param_Vector_1, IRootData $param_IRootData_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, postDataExMethod, new java.lang.Object[] {($param_Vector_1), ($param_IRootData_2)}, 2085102255192286197L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 18, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_Vector_1);
                    $out.writeObject($param_IRootData_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * This is the three-argument postDataEx, using index 19. The boolean is boxed on the
     * Method-based path and written as a primitive after the two objects on the indexed path.
     */
    public void postDataEx(Vector $param_Vector_1, IRootData $param_IRootData_2, boolean $param_boolean_3) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, postDataExWithFlagMethod, new java.lang.Object[] {($param_Vector_1), ($param_IRootData_2), ($param_boolean_3 ? Boolean.TRUE : Boolean.FALSE)}, -8556859450604219202L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 19, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_Vector_1);
                    $out.writeObject($param_IRootData_2);
                    $out.writeBoolean($param_boolean_3);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Single-record post. It takes IFlattened, while postRecordEx takes IFlatten, and the two are
     * distinct operations (20 and 21).
     */
    public void postRecord(IFlattened $param_IFlattened_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // The single IFlattened argument is boxed into the argument array, and the hash
                // ties the call to postRecordMethod.
                ref.invoke(this, postRecordMethod, new java.lang.Object[] {($param_IFlattened_1)}, -4161914249016424905L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 20, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_IFlattened_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends an IFlatten and an IRootData under index 21, in that order. It returns nothing.
     */
    public void postRecordEx(IFlatten $param_IFlatten_1, IRootData $param_IRootData_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, postRecordExMethod, new java.lang.Object[] {($param_IFlatten_1), ($param_IRootData_2)}, -378685307293484188L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 21, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_IFlatten_1);
                    $out.writeObject($param_IRootData_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * postRecords and postData both take one Vector. They are different operations (22 and 16),
     * each with its own hash.
     */
    public void postRecords(Vector $param_Vector_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                // Uses postRecordsMethod's hash, which picks this operation rather than postData
                // on the server even though the argument shape is the same.
                ref.invoke(this, postRecordsMethod, new java.lang.Object[] {($param_Vector_1)}, -1446657018395371210L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 22, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_Vector_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends a Vector and an IRootData under index 23. The argument order matches postDataEx, but
     * the operation is a different one.
     */
    public void postRecordsEx(Vector $param_Vector_1, IRootData $param_IRootData_2) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, postRecordsExMethod, new java.lang.Object[] {($param_Vector_1), ($param_IRootData_2)}, 7968253615586164852L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 23, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_Vector_1);
                    $out.writeObject($param_IRootData_2);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends the listener under index 24. It is the counterpart of addUpdateListener at index 0 and
     * takes the same parameter type.
     */
    public void removeUpdateListener(IUpdateListenerEx $param_IUpdateListenerEx_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, removeUpdateListenerMethod, new java.lang.Object[] {($param_IUpdateListenerEx_1)}, 3800414525599544798L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 24, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_IUpdateListenerEx_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Takes no arguments and uses index 25. Like commit, it passes null on the Method-based path
     * and writes nothing on the indexed path.
     */
    public void rollback() throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, rollbackMethod, null, -2202008398766919932L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 25, interfaceHash);
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Sends one IInput object under index 26. The object goes through writeObject, so any failure
     * to serialize it becomes MarshalException.
     */
    public void sendMail(IInput $param_IInput_1) throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, sendMailMethod, new java.lang.Object[] {($param_IInput_1)}, -1654295002230523581L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 26, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_IInput_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Declares only RemoteException, like getForceDbname. A checked exception that is not a
     * RemoteException therefore reaches the caller as UnexpectedException.
     */
    public void setForceDbname(String $param_String_1) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, setForceDbnameMethod, new java.lang.Object[] {($param_String_1)}, -7583837351810988230L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 27, interfaceHash);
                try {
                    ObjectOutput $out = $call.getOutputStream();
                    $out.writeObject($param_String_1);
                } catch (IOException $ex) {
                    throw new MarshalException("error marshalling arguments", $ex);
                } 
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Takes no arguments and uses index 28, the last entry of the operations table. It also
     * declares VException, which is passed through unchanged.
     */
    public void terminate() throws RemoteException, VException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, terminateMethod, null, -4555015157637028329L);
            } else {
                RemoteCall $call = ref.newCall(this, operations, 28, interfaceHash);
                ref.invoke($call);
                ref.done($call);
            } 
        } catch (RuntimeException $ex) {
            throw $ex;
        } catch (RemoteException $ex) {
            throw $ex;
        } catch (VException $ex) {
            throw $ex;
        } catch (Exception $ex) {
            throw new UnexpectedException("undeclared checked exception", $ex);
        } 
    }
    
    /**
     * Lets Class.forName be used inside the ternary expressions of the static initializer by
     * turning its checked ClassNotFoundException into an unchecked error.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // NoClassDefFoundError is an Error, so the NoSuchMethodException catch in the static
            // initializer does not handle it and class initialization fails. Only the message is
            // carried over; the original exception is not attached as a cause.
            throw new NoClassDefFoundError(ex.getMessage());
        } 
    }
}

/*
 * Client-side RMI stub that forwards getDatabaseId calls through the RemoteRef it holds and
 * returns the server's reply. The static initializer picks the call protocol once per class load.
 * If RemoteRef offers the reflective invoke method, each call passes the Method and an argument
 * array in one step. Otherwise it opens a RemoteCall for operation 0, writes the arguments itself,
 * invokes, reads the result and then releases the call. Both paths rethrow runtime, remote and
 * VException failures unchanged and wrap any other checked exception in UnexpectedException.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import java.io.IOException;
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

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.VException;

public final class DatabaseIdExWrapperEx_Stub
    extends RemoteStub
    implements IDatabaseIdExEx, Remote
{

    /**
     * Leaves the inherited ref null; RemoteObject fills it in when a stub is deserialized, and a
     * call made before that fails on the null reference.
     */
    public DatabaseIdExWrapperEx_Stub()
    {
    }

    public DatabaseIdExWrapperEx_Stub(RemoteRef remoteref)
    {
        super(remoteref);
    }

    public com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(RemoteSupportHelper remotesupporthelper, String table)
        throws RemoteException, VException
    {
        try
        {
            // Set once in the static block; both branches send the same two arguments in the same
            // order.
            if(useNewInvoke)
            {
                Object args[] = new Object[2];
                args[0] = remotesupporthelper;
                args[1] = table;
                // The long identifies the remote method to RemoteRef.invoke; if the server returns
                // another type, the cast throws ClassCastException, which the RuntimeException
                // clause below rethrows.
                Object result = ref.invoke(this, getDatabaseIdMethod, args, 4365076548619990270L);
                return (com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx.GetDatabaseIdReply)result;
            } else
            {
                // Opens a call for operations[0], tagged with the same value held in
                // interfaceHash; the arguments must be written before ref.invoke(remotecall) sends
                // them.
                RemoteCall remotecall = ref.newCall(this, operations, 0, 379149557515666233L);
                try
                {
                    java.io.ObjectOutput objectoutput = remotecall.getOutputStream();
                    objectoutput.writeObject(remotesupporthelper);
                    objectoutput.writeObject(table);
                }
                catch(IOException ioexception)
                {
                    throw new MarshalException("error marshalling arguments", ioexception);
                }
                // Sends the call and waits for the reply, so the result stream can only be read
                // after this returns.
                ref.invoke(remotecall);
                com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx.GetDatabaseIdReply getdatabaseidreply;
                try
                {
                    java.io.ObjectInput objectinput = remotecall.getInputStream();
                    Object readResult = objectinput.readObject();
                    getdatabaseidreply = (com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx.GetDatabaseIdReply)readResult;
                }
                catch(IOException ioexception1)
                {
                    throw new UnmarshalException("error unmarshalling return", ioexception1);
                }
                catch(ClassNotFoundException classnotfoundexception)
                {
                    throw new UnmarshalException("error unmarshalling return", classnotfoundexception);
                }
                finally
                {
                    // Releases the call whether or not reading the result succeeded.
                    ref.done(remotecall);
                }
                return getdatabaseidreply;
            }
        }
        catch(RuntimeException runtimeexception)
        {
            throw runtimeexception;
        }
        catch(RemoteException remoteexception)
        {
            throw remoteexception;
        }
        catch(VException v_exception)
        {
            throw v_exception;
        }
        catch(Exception exception)
        {
            // Checked exceptions that getDatabaseId does not declare reach the caller wrapped, so
            // callers only ever see the declared types.
            throw new UnexpectedException("undeclared checked exception", exception);
        }
    }

    /**
     * Operation table for the older protocol; its single entry sits at index 0, the index passed
     * to newCall.
     */
    private static final Operation operations[] = new Operation[1];
    private static final long interfaceHash = 379149557515666233L;
    private static final long serialVersionUID = 2L;
    /**
     * True when RemoteRef declares invoke(Remote, Method, Object[], long); decided once in the
     * static block.
     */
    private static boolean useNewInvoke;
    /**
     * Stays null when useNewInvoke is false, since only the reflective path reads it.
     */
    private static Method getDatabaseIdMethod;

    static
    {
        try
        {
            // Probes for the reflective invoke method; NoSuchMethodException sends control to the
            // fallback below.
            java.rmi.server.RemoteRef.class.getMethod("invoke", new Class[] {
                java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, Long.TYPE
            });
            useNewInvoke = true;
            getDatabaseIdMethod = com.cytelin.v21.bobject.databaseid.remote.rmi.IDatabaseIdExEx.class.getMethod("getDatabaseId", new Class[] {
                uk.co.calvanex.system.base.server.RemoteSupportHelper.class, java.lang.String.class
            });
        }
        catch(NoSuchMethodException nosuchmethodexception)
        {
            useNewInvoke = false;
        }
        // Runs on both paths, so the older protocol always has its operation description.
        operations[0] = new Operation("com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(uk.co.calvanex.system.base.server.RemoteSupportHelper, java.lang.String)");
    }
}

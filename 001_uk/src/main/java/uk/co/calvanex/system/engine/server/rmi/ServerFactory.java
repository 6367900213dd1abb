/*
 * Presents a possibly remote server through the IServer interface. newServer builds a local Server
 * when no host name is given, and this proxy otherwise. On each call the proxy gets the remote
 * IServerEx from the inherited findServer, forwards the call, and tells the shared keepalive the
 * host is alive only after the call returns. An inner handler turns a RemoteException into the
 * caller's error type, while an outer handler catches any NetworkException, calls zapServer and
 * rethrows it. A table links each caller's update listener to the wrapper sent over the wire, so
 * removal passes the same wrapper and restoreListeners can register every listener again.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.query.QQuery;

/**
 * Client side of the RMI server. It implements the
 * server interface and forwards each call to the remote
 * server, wrapping it in an appropriate RMI exception handler.
 *
 * Instances are obtained through newServer, which returns
 * a local Server when no host name is given.
 */
public class ServerFactory extends BasicRmiFactory implements IServer
{
    /**
     * Maps each IUpdateListener passed to addUpdateListener to the UpdateListenerWrapperEx
     * registered remotely for it; removeUpdateListener looks the wrapper up here, and
     * restoreListeners replaces every wrapper when it registers the listeners with another server
     * object.
     */
    private Hashtable listenersToUpdateListener = new Hashtable();
    
    /**
     * Returns a local Server for a null host name and a remote proxy for any other name, so
     * callers use the same IServer either way. Any Throwable from either constructor is printed
     * and null is returned, so a caller must check the result before using it.
     */
    public static IServer newServer(String hostname)
    {
        try {
            return hostname == null ? new Server() : 
                new ServerFactory(hostname);
        }

        catch(Throwable e) {
            e.printStackTrace();
            return null;        
        }
    }

    /**
     * Private so instances come only from newServer; the base class receives the host name and the
     * fully qualified name of the remote interface to look up.
     */
    private ServerFactory(String hostname) {
        super(hostname, "uk.co.calvanex.system.iface.server.IServer");
    }

    /**
     * The signature declares no checked exception, so both failure paths end in a FatalError
     * rather than a VException.
     */
    public String getForceDbname() {
        try {
            try {
                // findServer supplies the current remote reference, and the cast to IServerEx
                // reaches the remote methods, all of which can throw RemoteException.
                String value = ((IServerEx) findServer()).getForceDbname();
                // Runs only after the remote call has returned, so a failed call never marks the
                // host as alive; every forwarding method below keeps this order.
                keepalive.hostIsAlive();
                return value;
            }
            
            catch(RemoteException e) {
                // RemoteException carries the server-side cause in its detail field; that cause
                // becomes the FatalError's cause, and the RemoteException itself is used only when
                // detail is null.
                throw new FatalError(e.detail == null ? e : e.detail);
            }
        }

        catch(NetworkException e) {
            // zapServer is called on each network failure before the error leaves the method, here
            // and in every forwarding method below.
            zapServer();
            // Unwraps the same way as the RemoteException case: getDetail when it is non-null,
            // otherwise the NetworkException itself.
            throw new FatalError(e.getDetail() == null ? e : e.getDetail());
        }
    }

    /**
     * Like getForceDbname, failures become FatalError because the signature has no checked
     * exception; the value is sent to the remote server as given.
     */
    public void setForceDbname(String value) {
        try {
            try {
                ((IServerEx) findServer()).setForceDbname(value);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw new FatalError(e.detail == null ? e : e.detail);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw new FatalError(e.getDetail() == null ? e : e.getDetail());
        }
    }

    /**
     * The inner catch converts a RemoteException with cookException and throws the result. That
     * throw still sits inside the outer try, so a converted error that is a NetworkException is
     * caught below too and zapServer runs, just as for a NetworkException from findServer.
     */
    public void errlog(String outcome) throws VException {
	    try {
            try {
                ((IServerEx) findServer()).errlog(outcome);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            // The same NetworkException is rethrown after zapServer, so callers see the original
            // error rather than a new one.
            zapServer();
            throw e;
        }
    }

    /**
     * Returns whatever object the remote fetchEqual produces, passed back without wrapping, unlike
     * the handle-returning methods below.
     */
    public Object fetchEqual(String table, Object[] keys) throws VException {
        try {
            try {
                Object value = ((IServerEx) findServer()).fetchEqual(table, keys);
                keepalive.hostIsAlive();
                return value;
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    /**
     * The Vector returned is the one the RMI layer unmarshalled from the remote reply.
     */
    public Vector fetchBy(String table, String index, Object key) throws VException {
        try {
            try {
                Vector value = ((IServerEx) findServer()).fetchBy(table, index, key);
                keepalive.hostIsAlive();
                return value;
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public Vector fetchAll(String table)  throws VException {
        try {
            try {
                Vector value = ((IServerEx) findServer()).fetchAll(table);
                keepalive.hostIsAlive();
                return value;
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }


    public Vector fetchQuery(String table, QQuery query)  throws VException {
        try {
            try {
                Vector value = ((IServerEx) findServer()).fetchQuery(table, query);
                keepalive.hostIsAlive();
                return value;
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public IHandle fetchCondition(String table, String condition, String[] sqlParam) throws VException {
        return null;
    }

    /**
     * The remote call yields an IHandleEx; a non-null one is placed in a HandleWrapper so the
     * caller gets an IHandle, and a null result stays null rather than becoming a wrapper around
     * nothing.
     */
    public IHandle fetchCondition(String table, Object key, String condition) throws VException {
        try {
            try {
                IHandleEx handle = ((IServerEx) findServer()).fetchCondition(table, key, condition);
                keepalive.hostIsAlive();
                return handle == null ? null : new HandleWrapper(handle);
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public IHandle fetchCondition(String table, String condition) throws VException {
        try {
            try {
                IHandleEx handle = ((IServerEx) findServer()).fetchCondition(table, condition);
                keepalive.hostIsAlive();
                return handle == null ? null : new HandleWrapper(handle);
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public IHandle fetchConditionEx(String table, String condition) throws VException {
        try {
            try {
                IHandleEx handle = ((IServerEx) findServer()).fetchConditionEx(table, condition);
                keepalive.hostIsAlive();
                return handle == null ? null : new HandleWrapper(handle);
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    /**
     * lockit is passed through unchanged; this side adds no locking of its own.
     */
    public IHandle fetchOpen(String table, Object key, boolean lockit) throws VException {
        try {
            try {
                IHandleEx handle = ((IServerEx) findServer()).fetchOpen(table, key, lockit);
                keepalive.hostIsAlive();
                return handle == null ? null : new HandleWrapper(handle);
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public IHandle fetchOpen(String table, Object[] keys, int low_ta, int hi_ta, boolean lockit) throws VException {
        try {
            try {
                IHandleEx handle = ((IServerEx) findServer()).fetchOpen(table, keys, low_ta, hi_ta, lockit);
                keepalive.hostIsAlive();
                return handle == null ? null : new HandleWrapper(handle);
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public IHandle fetchOpen(String table, boolean lockit) throws VException {
        try {
            try {
                IHandleEx handle = ((IServerEx) findServer()).fetchOpen(table, lockit);
                keepalive.hostIsAlive();
                return handle == null ? null : new HandleWrapper(handle);
            }
            
           catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }


    public void deleteAll(String table) throws VException {
        try {
            try {
                ((IServerEx) findServer()).deleteAll(table);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void deleteCondition(String table, String condition, String[] sqlParam) throws VException {

    }

    public void postRecord(IFlattened g) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postRecord(g);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postRecords(Vector lst) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postRecords(lst);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postRecordEx(IFlatten g, IRootData rd) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postRecordEx(g, rd);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postRecordsEx(Vector lst, IRootData rd) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postRecordsEx(lst, rd);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postData(Vector lst) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postData(lst);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postData(Vector lst, boolean call_save) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postData(lst, call_save);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postDataEx(Vector lst, IRootData rd) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postDataEx(lst, rd);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void postDataEx(Vector lst, IRootData rd, boolean call_save) throws VException {
        try {
            try {
                ((IServerEx) findServer()).postDataEx(lst, rd, call_save);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    /**
     * commit and rollback go through the same forwarding pattern as the data calls; this class
     * keeps no transaction state, so they act only on the remote server.
     */
    public void commit() throws VException {
        try {
            try {
                ((IServerEx) findServer()).commit();
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void rollback() throws VException {
        try {
            try {
                ((IServerEx) findServer()).rollback();
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void sendMail(IInput mailrecord) throws VException {
	    try {
            try {
                ((IServerEx) findServer()).sendMail(mailrecord);
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void terminate() throws VException {
        try {
            try {
                ((IServerEx) findServer()).terminate();
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    /**
     * Asks the remote server on every call; the answer is not cached here.
     */
    public boolean isStateless() throws VException {
        try {
            try {
                boolean value = ((IServerEx) findServer()).isStateless();
                keepalive.hostIsAlive();
                return value;
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    /**
     * Each call creates a fresh wrapper, so adding the same listener twice overwrites its table
     * entry with the newer wrapper, and removeUpdateListener can then reach only that newer
     * registration.
     */
    public void addUpdateListener(IUpdateListener listener) throws VException {
        try {
            try {
                IUpdateListenerEx helper = new UpdateListenerWrapperEx(listener);
                                
                try {
                    ((IServerEx) findServer()).addUpdateListener(helper);
                }
                
                finally {
                    // The finally records the listener even when the remote registration throws,
                    // so restoreListeners, which walks this table, still registers it with a later
                    // server object.
                    listenersToUpdateListener.put(listener, helper);
                }
                
                // Reached only when addUpdateListener returned normally, because an exception
                // passes through the finally and skips this line.
                keepalive.hostIsAlive();
            }
            
            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    public void removeUpdateListener(IUpdateListener listener) throws VException {
        try {
            try {
                // The wrapper leaves the table before the remote call, so the entry is gone even
                // if the remote removal fails. A listener that was never added yields null, and
                // that null is what gets sent to the remote server.
                IUpdateListenerEx helper = (IUpdateListenerEx) listenersToUpdateListener.remove(listener);
                ((IServerEx) findServer()).removeUpdateListener(helper);
                keepalive.hostIsAlive();
            }

            catch(RemoteException e) {
                throw cookException(e);
            }
        }

        catch(NetworkException e) {
            zapServer();
            throw e;
        }
    }

    /**
     * Registers every tracked listener with newServer, giving each a new UpdateListenerWrapperEx
     * stored over the old one. Only values change, so the key enumeration still visits each
     * listener once. A RemoteException from a registration stops the loop and propagates, and the
     * listeners not yet reached keep their old wrappers.
     */
    protected void restoreListeners(Object newServer) throws VException, RemoteException {
        Enumeration e = listenersToUpdateListener.keys();

        while(e.hasMoreElements()) {
            IUpdateListener listener = (IUpdateListener) e.nextElement();
            IUpdateListenerEx helper = new UpdateListenerWrapperEx(listener);
            listenersToUpdateListener.put(listener, helper);
            ((IServerEx) newServer).addUpdateListener(helper);
        }
    }
}

/*
 * Adapts a remote IServerEx to the local IServer interface by calling it directly from each
 * method, with no reconnection or keepalive tracking. The inherited cookException turns a
 * RemoteException into a VException, except in the two dbname accessors, which declare no checked
 * exception and throw FatalError. Handles from the fetch methods come back inside a HandleWrapper.
 * Update listeners are wrapped in UpdateListenerWrapperEx and remembered, so the same wrapper is
 * handed back on removal.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;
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
 * Implements the server interface on top of a remote
 * IServerEx, converting each RemoteException into the
 * matching local error.
 */
public class ServerWrapper extends BasicRmiClient implements IServer
{
    /**
     * The remote server every method delegates to; it is assigned only in the constructor, so a
     * lost connection shows up as errors on each later call.
     */
    private IServerEx helper;
    /**
     * Maps each caller's IUpdateListener to the wrapper registered for it remotely.
     */
    private Hashtable listeners = new Hashtable();

    public ServerWrapper(IServerEx helper) {
        this.helper = helper;
    }

    /**
     * Uses the RemoteException's detail as the FatalError cause when there is one, and the
     * RemoteException itself otherwise.
     */
    public String getForceDbname() {
        try {
            return helper.getForceDbname();
        }

        catch(RemoteException e) {
            throw new FatalError(e.detail == null ? e : e.detail);
        }
    }

    /**
     * The value is sent as given, and failures become FatalError in the same way as
     * getForceDbname.
     */
    public void setForceDbname(String value) {
        try {
            helper.setForceDbname(value);
        }

        catch(RemoteException e) {
            throw new FatalError(e.detail == null ? e : e.detail);
        }
    }

    /**
     * cookException maps the RemoteException to the VException thrown here; every method with a
     * VException signature uses the same conversion.
     */
    public void errlog(String outcome) throws VException {
	    try {
            helper.errlog(outcome);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public Object fetchEqual(String table, Object[] keys) throws VException {
        try {
            return helper.fetchEqual(table, keys);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public Vector fetchBy(String table, String index, Object key) throws VException {
        try {
            return helper.fetchBy(table, index, key);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public Vector fetchAll(String table)  throws VException {
        try {
            return helper.fetchAll(table);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public Vector fetchQuery(String table, QQuery query)  throws VException {
        try {
            return helper.fetchQuery(table, query);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    /**
     * Each handle the remote returns is placed in a new HandleWrapper, so callers work with
     * IHandle rather than the remote IHandleEx.
     */
    public IHandle fetchCondition(String table, Object key, String condition) throws VException {
        try {
            return new HandleWrapper(helper.fetchCondition(table, key, condition));
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public IHandle fetchCondition(String table, String condition) throws VException {
        try {
            return new HandleWrapper(helper.fetchCondition(table, condition));
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public IHandle fetchConditionEx(String table, String condition) throws VException {
        try {
            return new HandleWrapper(helper.fetchConditionEx(table, condition));
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public IHandle fetchOpen(String table, Object key, boolean lockit) throws VException {
        try {
            return new HandleWrapper(helper.fetchOpen(table, key, lockit));
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public IHandle fetchOpen(String table, Object[] keys, int low_ta, int hi_ta, boolean lockit) throws VException {
        try {
            return new HandleWrapper(helper.fetchOpen(table, keys, low_ta, hi_ta, lockit));
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public IHandle fetchOpen(String table, boolean lockit) throws VException {
        try {
            return new HandleWrapper(helper.fetchOpen(table, lockit));
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }


    public IHandle fetchCondition(String table, String condition, String[] sqlParam) throws VException {
        return null;
    }


    public void deleteAll(String table) throws VException {
        try {
            helper.deleteAll(table);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    /**
     * The record travels as an RMI argument, so the remote side works on its own unmarshalled copy
     * unless the object is itself a remote reference.
     */
    public void postRecord(IFlattened g) throws VException {
        try {
            helper.postRecord(g);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postRecords(Vector lst) throws VException {
        try {
            helper.postRecords(lst);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postRecordEx(IFlatten g, IRootData rd) throws VException {
        try {
            helper.postRecordEx(g, rd);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postRecordsEx(Vector lst, IRootData rd) throws VException {
        try {
            helper.postRecordsEx(lst, rd);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postData(Vector lst) throws VException {
        try {
            helper.postData(lst);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postData(Vector lst, boolean call_save) throws VException {
        try {
            helper.postData(lst, call_save);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postDataEx(Vector lst, IRootData rd) throws VException {
        try {
            helper.postDataEx(lst, rd);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void postDataEx(Vector lst, IRootData rd, boolean call_save) throws VException {
        try {
            helper.postDataEx(lst, rd, call_save);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void deleteCondition(String table, String condition, String[] sqlParam) throws VException {

    }

    /**
     * Forwarded directly; this class keeps no transaction state, so commit and rollback act only
     * on the remote server.
     */
    public void commit() throws VException {
        try {
            helper.commit();
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void rollback() throws VException {
        try {
            helper.rollback();
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void sendMail(IInput mailrecord) throws VException {
	    try {
            helper.sendMail(mailrecord);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    public void terminate() throws VException {
        try {
            helper.terminate();
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    /**
     * Asked of the remote server on every call; nothing is cached locally.
     */
    public boolean isStateless() throws VException {
        try {
            return helper.isStateless();
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    /**
     * The wrapper is stored before the remote call, so a failed registration still leaves an entry
     * in the table. Adding the same listener again overwrites its entry with a new wrapper.
     */
    public void addUpdateListener(IUpdateListener listener) throws VException {
        try {
            // This local variable shadows the field of the same name, which is why the remote call
            // below goes through this.helper.
            IUpdateListenerEx helper = new UpdateListenerWrapperEx(listener);
            listeners.put(listener, helper);
            this.helper.addUpdateListener(helper);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }

    /**
     * The stored wrapper is removed from the table first and then passed to the remote server; for
     * a listener that was never added the table gives null, and null is sent.
     */
    public void removeUpdateListener(IUpdateListener listener) throws VException {
        try {
            IUpdateListenerEx l = (IUpdateListenerEx) listeners.remove(listener);
            helper.removeUpdateListener(l);
        }

        catch(RemoteException e) {
            throw cookException(e);
        }
    }
}

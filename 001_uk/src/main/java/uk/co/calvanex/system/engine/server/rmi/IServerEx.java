/*
 * Declares the remote interface of a data server. Every method declares RemoteException, and all
 * but getForceDbname and setForceDbname also declare VException. Reads either return results
 * directly, as a Vector or a single Object, or return an IHandleEx whose fetchBlock, fetchNext and
 * fetchClose page through results over further remote calls. Further methods take flattened
 * records or data vectors, with commit, rollback and terminate, and take IUpdateListenerEx objects
 * to add or remove.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.query.QQuery;

/**
 * Extending Remote makes each method callable over RMI, which is why each one must declare
 * RemoteException.
 */
public interface IServerEx extends Remote {

    String getForceDbname() throws RemoteException;

    void setForceDbname(String forceDbname) throws RemoteException;

    void errlog(String msg) throws VException, RemoteException;

    Object fetchEqual(String table, Object[] key) throws VException, RemoteException;

    Vector fetchBy(String table, String field, Object value)
            throws VException, RemoteException;

    Vector fetchAll(String table) throws VException, RemoteException;

    Vector fetchQuery(String table, QQuery query) throws VException, RemoteException;

    /**
     * The two fetchCondition overloads differ only by the extra Object value; both return a handle
     * rather than a Vector.
     */
    IHandleEx fetchCondition(String table, Object value, String condition)
            throws VException, RemoteException;

    IHandleEx fetchCondition(String table, String condition)
            throws VException, RemoteException;

    IHandleEx fetchConditionEx(String table, String condition)
            throws VException, RemoteException;

    /**
     * Each of the three fetchOpen overloads returns a handle; they differ in whether a start key
     * is given and whether block size is set.
     */
    IHandleEx fetchOpen(String table, Object keyFrom, boolean reverse)
            throws VException, RemoteException;

    /**
     * The widest overload takes the key as an array, plus keySize and blockSize counts, and a
     * reverse flag.
     */
    IHandleEx fetchOpen(String table, Object[] keyFrom, int keySize, int blockSize, boolean reverse)
            throws VException, RemoteException;

    IHandleEx fetchOpen(String table, boolean reverse)
            throws VException, RemoteException;

    void deleteAll(String table) throws VException, RemoteException;

    void postRecord(IFlattened record)
            throws VException, RemoteException;

    void postRecords(Vector records)
            throws VException, RemoteException;

    void postRecordEx(IFlatten record, IRootData data)
            throws VException, RemoteException;

    void postRecordsEx(Vector records, IRootData data)
            throws VException, RemoteException;

    /**
     * postData and postDataEx each have an overload that adds a boolean scfix flag.
     */
    void postData(Vector data) throws VException, RemoteException;

    void postData(Vector data, boolean scfix)
            throws VException, RemoteException;

    void postDataEx(Vector data, IRootData info)
            throws VException, RemoteException;

    void postDataEx(Vector data, IRootData info, boolean scfix)
            throws VException, RemoteException;

    void commit() throws VException, RemoteException;

    void rollback() throws VException, RemoteException;

    void sendMail(IInput reqdata) throws VException, RemoteException;

    void terminate() throws VException, RemoteException;

    boolean isStateless() throws VException, RemoteException;

    /**
     * addUpdateListener and removeUpdateListener take the same IUpdateListenerEx type.
     */
    void addUpdateListener(IUpdateListenerEx client)
            throws VException, RemoteException;

    void removeUpdateListener(IUpdateListenerEx client)
            throws VException, RemoteException;
}

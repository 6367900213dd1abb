package uk.co.calvanex.system.engine.server.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IUnreferenced;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.query.QQuery;

/**
 * ServerWrapperEx
 **/
public class ServerWrapperEx extends UnicastRemoteObject implements IServerEx, Unreferenced {

	private Hashtable listeners = new Hashtable();
	private IServer helper;
	private boolean dead;

	/**
	 * ServerWrapperEx
	 *
	 * @param  helper
	 * @exception RemoteException
	 **/
	public ServerWrapperEx(IServer helper) throws RemoteException {
		this.helper = helper;
	}// ServerWrapperEx(IServer)

	/**
	 * unreferenced
	 **/
	public void unreferenced() {
		dead = true;

		//if the helper is unreferenceable
		if (helper instanceof IUnreferenced)
			((IUnreferenced)helper).unreferenced();
	}// unreferenced()


	/**
	 * getForceDbname
	 *
	 * @return String
	 * @exception RemoteException
	 **/
	public String getForceDbname() throws RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		return helper.getForceDbname();
	}// getForceDbname()

	/**
	 * setForceDbname
	 *
	 * @param forceDbname
	 * @exception RemoteException
	 **/
	public void setForceDbname(String forceDbname) throws RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		helper.setForceDbname(forceDbname);
	}// setForceDbname(String)

	/**
	 * errlog
	 *
	 * @param  msg
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void errlog(String msg) throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.errlog(msg);
		}
		catch(VException e) {
			throw e;
		}
		catch(Throwable e) {
			throw new ServerException(e);
		}
	}// errlog(String)

	/**
	 * fetchEqual
	 *
	 * @param  className
	 * @param  key
	 * @return Object
	 * @exception VException
	 * @exception RemoteException
	 **/
	public Object fetchEqual(String className, Object[] key)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return helper.fetchEqual(className, key);
		}
		catch(VException e) {
			throw e;
		}
		catch(Throwable e) {
			throw new ServerException(e);
		}
	}// fetchEqual(String, Object[])

	/**
	 * fetchBy
	 *
	 * @param  className
	 * @param  fieldName
	 * @param  fieldValue
	 * @return Vector
	 * @exception VException
	 * @exception RemoteException
	 **/
	public Vector fetchBy(String className, String fieldName, Object fieldValue)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return helper.fetchBy(className, fieldName, fieldValue);
		}
		catch(VException e) {
			throw e;
		}
		catch(Throwable e) {
			throw new ServerException(e);
		}
	}// fetchBy(String, String, Object)

	/**
	 * fetchAll
	 *
	 * @param  className
	 * @return Vector
	 * @exception VException
	 * @exception RemoteException
	 **/
	public Vector fetchAll(String className)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return helper.fetchAll(className);
		}
		catch(VException e) {
			throw e;
		}
		catch(Throwable e) {
			throw new ServerException(e);
		}
	}// fetchAll(String)

	/**
	 * fetchQuery
	 *
	 * @param  className
	 * @param  query
	 * @return Vector
	 * @exception VException
	 * @exception RemoteException
	 **/
	public Vector fetchQuery(String className, QQuery query)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return helper.fetchQuery(className, query);
		}
		catch(VException e) {
			throw e;
		}
		catch(Throwable e) {
			throw new ServerException(e);
		}
	}// fetchQuery(String, QQuery)

	/**
	 * fetchCondition
	 *
	 * @param  className
	 * @param  order
	 * @param  condition
	 * @return IHandleEx
	 * @exception VException
	 * @exception RemoteException
	 **/
	public IHandleEx fetchCondition(String className, Object order,
		String condition) throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return new HandleWrapperEx(
				helper.fetchCondition(className, order, condition));
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// fetchCondition(String, Object, String)

	/**
	 * fetchCondition
	 *
	 * @param  className
	 * @param  condition
	 * @return IHandleEx
	 * @exception VException
	 * @exception RemoteException
	 **/
	public IHandleEx fetchCondition(String className, String condition)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return new HandleWrapperEx(
				helper.fetchCondition(className, condition));
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// fetchCondition(String, String)

	/**
	 * fetchConditionEx
	 *
	 * @param  className
	 * @param  condition
	 * @return IHandleEx
	 * @exception VException
	 * @exception RemoteException
	 **/
	public IHandleEx fetchConditionEx(String className, String condition)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return new HandleWrapperEx(
				helper.fetchConditionEx(className, condition));
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// fetchConditionEx(String, String)

	/**
	 * fetchOpen
	 *
	 * @param  className
	 * @param  key
	 * @param  largeSet
	 * @return IHandleEx
	 * @exception VException
	 * @exception RemoteException
	 **/
	public IHandleEx fetchOpen(String className, Object key, boolean largeSet)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return new HandleWrapperEx(
				helper.fetchOpen(className, key, largeSet));
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// fetchOpen(String, Object, boolean)

	/**
	 * fetchOpen
	 *
	 * @param  className
	 * @param  key
	 * @param  offset
	 * @param  limit
	 * @param  largeSet
	 * @return IHandleEx
	 * @exception VException
	 * @exception RemoteException
	 **/
	public IHandleEx fetchOpen(String className, Object[] key, int offset,
		int limit, boolean largeSet) throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return new HandleWrapperEx(
				helper.fetchOpen(className, key, offset, limit, largeSet));
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// fetchOpen(String, Object[], int, int, boolean)

	/**
	 * fetchOpen
	 *
	 * @param  className
	 * @param  largeSet
	 * @return IHandleEx
	 * @exception VException
	 * @exception RemoteException
	 **/
	public IHandleEx fetchOpen(String className, boolean largeSet)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			return new HandleWrapperEx(
				helper.fetchOpen(className, largeSet));
		}
		catch(RemoteException ex) {
			throw ex;
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// fetchOpen(String, boolean)

	/**
	 * deleteAll
	 *
	 * @param  className
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void deleteAll(String className)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.deleteAll(className);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// deleteAll(String)

	/**
	 * postRecord
	 *
	 * @param  obj
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postRecord(IFlattened obj) throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postRecord(obj);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postRecord(IFlattened)

	/**
	 * postRecords
	 *
	 * @param  objects
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postRecords(Vector objects)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postRecords(objects);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postRecords(Vector)

	/**
	 * postRecordEx
	 *
	 * @param  obj
	 * @param  cInfo
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postRecordEx(IFlatten obj, IRootData cInfo)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postRecordEx(obj, cInfo);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postRecordEx(IFlatten, IRootData)

	/**
	 * postRecordsEx
	 *
	 * @param  objects
	 * @param  cInfo
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postRecordsEx(Vector objects, IRootData cInfo)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postRecordsEx(objects, cInfo);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postRecordsEx(Vector, IRootData)

	/**
	 * postData
	 *
	 * @param  objects
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postData(Vector objects)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postData(objects);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postData(Vector)

	/**
	 * postData
	 *
	 * @param  objects
	 * @param  atomically
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postData(Vector objects, boolean atomically)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postData(objects, atomically);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postData(Vector, boolean)

	/**
	 * postDataEx
	 *
	 * @param  objects
	 * @param  cInfo
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postDataEx(Vector objects, IRootData cInfo)
		throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postDataEx(objects, cInfo);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postDataEx(Vector, IRootData)

	/**
	 * postDataEx
	 *
	 * @param  objects
	 * @param  cInfo
	 * @param  atomically
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void postDataEx(Vector objects, IRootData cInfo,
		boolean atomically) throws VException, RemoteException {

		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.postDataEx(objects, cInfo, atomically);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// postDataEx(Vector, IRootData, boolean)

	/**
	 * commit
	 *
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void commit() throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.commit();
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// commit()

	/**
	 * rollback
	 *
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void rollback() throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.rollback();
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// rollback()

	/**
	 * sendMail
	 *
	 * @param  msg
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void sendMail(IInput msg) throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {
			helper.sendMail(msg);
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// sendMail(IInput)

	/**
	 * terminate
	 *
	 * @exception VException
	 * @exception RemoteException
	 **/
	public void terminate() throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {		
			helper.terminate();
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// terminate()

	/**
	 * isStateless
	 *
	 * @return boolean
	 * @exception VException
	 * @exception RemoteException
	 **/
	public boolean isStateless() throws VException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());

		try {		
			return helper.isStateless();
		}
		catch(VException ex) { 
			throw ex; 
		} 
		catch(Throwable ex) { 
			throw new ServerException(ex); 
		}
	}// isStateless()


	/**
	 * addUpdateListener
	 *
	 * @param  listener
	 * @exception VException
	 **/
	public void addUpdateListener(IUpdateListenerEx listener)
		throws VException {

		//Wrap the client listener
		IUpdateListener stub = new UpdateListenerWrapperMore(listener);

		//track the stub so as to be able to remove it later
		listeners.put(listener, stub);

		//and pass up
		helper.addUpdateListener(stub);
	}// addUpdateListener(IUpdateListenerEx)

	/**
	 * removeUpdateListener
	 *
	 * @param  listener
	 * @exception VException
	 **/
	public void removeUpdateListener(IUpdateListenerEx listener)
		throws VException {

		helper.removeUpdateListener((IUpdateListener)listeners.remove(listener));
	}// removeUpdateListener(IUpdateListenerEx)

	/** 
	 * UpdateListenerWrapperMore
	 **/
	public class UpdateListenerWrapperMore extends UpdateListenerWrapper {

		private IUpdateListenerEx owner;

		/**
		 * UpdateListenerWrapperMore
		 *
		 * @param  owner
		 **/
		public UpdateListenerWrapperMore(IUpdateListenerEx owner) {
			super(owner);
			this.owner = owner;
		}// UpdateListenerWrapperMore(IUpdateListenerEx)

		/**
		 * cookException
		 *
		 * If an exception is cooked, remove this listener
		 *
		 * @param e
		 * @return VException
		 **/
		protected VException cookException(RemoteException e) {
			try {
				ServerWrapperEx.this.removeUpdateListener(owner);
			}
			catch(VException e2) {
			}
			return super.cookException(e);
		}// cookException(RemoteException)
	}// UpdateListenerWrapperMore
}

/*
 * Declares table-based access to a database server. Fetches return a single object, a Vector of
 * rows or query results, or an IHandle for condition and open fetches, some with parameters,
 * locking, row limits or block size. Rows can be deleted entirely or by condition, and flattened
 * records or data Vectors can be posted, optionally under an IRootData root and with a rollback
 * flag. Commit, rollback, mail, update listeners and termination follow. Every method except the
 * force-dbname getter and setter throws VException.
 */
package uk.co.calvanex.system.iface.server;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.query.QQuery;

/**
 <p>Interface to a database server.</p>
 */
public interface IServer {
	public String getForceDbname();
	public void setForceDbname(String dbKey);
	public void errlog(String msg) throws VException;
	public Object fetchEqual(String table,Object[] values) throws VException;
	public Vector fetchBy(String table,String colName,Object colVal) throws VException;
	public Vector fetchAll(String table) throws VException;
	public Vector fetchQuery(String query,QQuery qq) throws VException;
	public IHandle fetchCondition(String table,String condition) throws VException;
  public IHandle fetchConditionEx(String table,String condition) throws VException;
	public IHandle fetchCondition(String tName,Object request,String colName) throws VException;
	public IHandle fetchCondition(String table,String condition,String[] sqlParam) throws VException;
	public IHandle fetchOpen(String table,boolean obtainLock) throws VException;
	public IHandle fetchOpen(String table,Object request, boolean obtainLock) throws VException;
	public IHandle fetchOpen(String table,Object[] request,int limitRows,int blockSize,boolean obtainLock) throws VException;
	public void deleteAll(String table) throws VException;
	public void deleteCondition(String table,String condition,String[] sqlParam) throws VException;
	/**
	 * postRecord takes an IFlattened record, while postRecordEx takes an IFlatten together with an
	 * IRootData root.
	 */
	public void postRecord(IFlattened record) throws VException;
	public void postRecords(Vector records) throws VException;
	public void postRecordEx(IFlatten record,IRootData root) throws VException;
	public void postRecordsEx(Vector records,IRootData root) throws VException;
	public void postData(Vector data) throws VException;
	/**
	 * Overload with a rollback flag; postDataEx offers the same two forms with an IRootData root.
	 */
	public void postData(Vector data,boolean rollback) throws VException;
	public void postDataEx(Vector data,IRootData root) throws VException;
	public void postDataEx(Vector data,IRootData root,boolean rollback) throws VException;
	public void commit() throws VException;
	public void rollback() throws VException;
	public void sendMail(IInput dialog) throws VException;
	public void addUpdateListener(IUpdateListener listener) throws VException;
	public void removeUpdateListener(IUpdateListener listener) throws VException;
	public void terminate() throws VException;
	public boolean isStateless() throws VException;
}

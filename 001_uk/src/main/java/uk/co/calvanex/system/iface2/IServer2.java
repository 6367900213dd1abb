/*
 * Declares server access by index name. Fetches return one object or a Vector, and fetchBlock
 * variants read a block forward or backward, optionally from a seek position. Records are posted
 * either singly as IFlattened or in Vectors. Every method declares VException.
 */
package uk.co.calvanex.system.iface2;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.query.QQuery;

////////////////////////////////////////////////////////////////////////////////

public interface IServer2
{

	public void errlog (String msg) throws VException;
	public Object fetchEqual (String idxname, Object seek[]) throws VException;
	public Vector fetchBy (String idxname, String clause, Object arg) throws VException;
	public Vector fetchAll (String idxname) throws VException;
	public Vector fetchQuery (String idxname, QQuery query) throws VException;
	public Vector fetchBlock (String idxname, boolean forward) throws VException;
	public Vector fetchBlock (String idxname, Object seek, boolean forward) throws VException;
	/**
	 * The seek key is an array with a parts count, so only its leading parts can be matched. The
	 * greater flag and skip count adjust where the block begins.
	 */
	public Vector fetchBlock (String idxname, Object seek[], int parts, int skip, boolean greater) throws VException;
	public void deleteAll (String tablename) throws VException;
	public void postRecord (IFlattened obj) throws VException;
	public void postRecords (Vector objs) throws VException;
	public void postData (Vector objs) throws VException;
	/**
	 * This overload adds a throwexception flag that sets whether posting failures are raised to
	 * the caller.
	 */
	public void postData (Vector jobs,boolean throwexception) throws VException;
}

////////////////////////////////////////////////////////////////////////////////

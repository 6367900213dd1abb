/*
 * Declares the server for one named table. Reads go through a named index and return one object, a
 * Vector of rows, or an IHandle for reading row by row. Writes take whole item objects, and
 * listeners can be attached for updates, posts and audits. Every fetch and write method declares
 * VException, so callers must handle database failures; getName, the listener methods and
 * terminate declare none.
 */
package uk.co.calvanex.system.iface.server;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.query.QQuery;

public interface ITableServer
{
	public String getName();
	/**
	 * The key is passed as an array so that an index with several parts can be matched in a single
	 * call.
	 */
	public Object fetchEqual (String indexName, Object keyValue[]) throws VException;
	public Vector fetchBy (String indexName, String fieldName, Object value) throws VException;
	public Vector fetchAll (String indexName) throws VException;
	public Vector fetchQuery (String indexName, QQuery query) throws VException;
	public IHandle fetchCondition (String indexName, String condition) throws VException;
	public IHandle fetchConditionEx (String indexName, String condition) throws VException;
	public IHandle fetchCondition (String indexName, Object seek, String condition) throws VException;
	public IHandle fetchCondition (String indexName, String condition, String conditionfield[]) throws VException;
	public IHandle fetchOpen (String indexName, boolean update) throws VException;
	public IHandle fetchOpen (String indexName, Object seek, boolean update) throws VException;
	/**
	 * This widest fetchOpen form takes a key array with an explicit parts count, so only the
	 * leading parts of the seek array need to be used.
	 */
	public IHandle fetchOpen (String indexName, Object seek[], int partsCount, int context, boolean update) throws VException;

	public String getDatabaseClassName();
	/**
	 * The connection is passed in through this setter rather than a constructor, so it has to be
	 * set before the table is used.
	 */
	public void setDatabaseServer (IDatabaseConnection c);
	public void deleteAll() throws VException;
	public void deleteCondition (String condition, String conditionfield[]) throws VException;
	public void delete (Object item) throws VException;
	public void update (Object item) throws VException;
	public void insert (Object item) throws VException;
	public void post (Object item) throws VException;
	public void replace (Object item) throws VException;

	public void addUpdateListener (IUpdateListener listener);
	public void removeUpdateListener (IUpdateListener listener);
	/**
	 * Post and audit listeners have setters and take one listener each, unlike update listeners,
	 * which can be added and removed as a set.
	 */
	public void setPostListener (IPostListener listener);
	public void setAuditListener (IPostListener listener);

	public void terminate();
}

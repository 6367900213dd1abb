/*
 * Declares a database connection that hands out ISQLFix statements for SQL text, optionally with
 * key columns and a concurrency value, and each call takes an ignoreError flag. It also covers
 * sequence values and intervals, commit, rollback, free and terminate. findConnection takes a
 * modify flag and returns an ISQLFixConn, and getSelectedConnection returns a JDBC Connection for
 * an int level.
 */
package uk.co.calvanex.system.iface.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import uk.co.calvanex.system.error.VException;

/**
 <p>Interface to a database connection.</p>
 */
public interface IDatabaseConnection {
	public void validate() throws SQLException;
	public ISQLFix getStatement(String sql, boolean ignoreError) throws SQLException;
	public ISQLFix getStatement(String sql, int concurrency, boolean ignoreError) throws SQLException;
	public ISQLFix getStatement(String sql, String keyCols, boolean ignoreError) throws SQLException;
	public ISQLFix getStatement(String sql, String keyCols, int concurrency,boolean ignoreError) throws SQLException;
	public ISQLFixConn findConnection(boolean modify) throws SQLException;
	public BigDecimal getNextSequence(String seq) throws SQLException;
	public BigDecimal getSequenceInterval(String seq) throws SQLException;
	/**
	 * commit and rollback throw VException, while the statement, connection and sequence calls
	 * throw SQLException.
	 */
	public void commit() throws VException;
	public void rollback() throws VException;
	public void free();
	public void terminate();
	public Connection getSelectedConnection(int level);
	public String getURL();
	public void forceLocal();
	public String getDatabaseType();
}

/*
 * Declares a connection that yields prepared ISQLFix statements, optionally with key columns. It
 * commits or rolls back, closes or destroys itself, exposes the raw JDBC Connection and reads
 * sequence values and intervals. Only commit can also throw NetworkException.
 */
package uk.co.calvanex.system.iface.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import uk.co.calvanex.system.error.NetworkException;

public interface ISQLFixConn {
	public ISQLFix getPreparedStatement(String sql) throws SQLException;
	public ISQLFix getPreparedStatement(String sql, String keyCols) throws SQLException;
	public void commit() throws NetworkException,SQLException;
	public void rollback() throws SQLException;
	public void closeConnection() throws SQLException;
	public void destroyConnection();
	public Connection getRawConnection();
	public BigDecimal getNextSequence(String seq) throws SQLException;
	public BigDecimal getSequenceInterval(String seq) throws SQLException;
}

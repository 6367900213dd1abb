/*
 * Wraps a SQL connection, and the statements and result sets it hands out, so that time spent in
 * database calls is measured in milliseconds and added to per-thread statistics. The connection
 * wraps each prepared statement in SQLFixWrapper, and that wrapper wraps each query result in
 * SQLFixResultWrapper, so timing follows the chain from connection to statement to result rows.
 * Preparing SELECT text, running queries, advancing rows and closing results go to the lookup
 * counter. The other timed calls go to the update counter. Parameter setters and column getters
 * pass through untimed. Each timed call reads the clock before delegating and records only after
 * the delegate returns, so a call that throws adds nothing.
 */
package uk.co.calvanex.system.engine.server;

import java.math.BigDecimal;
import java.sql.Connection;

import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.iface.server.IMappingDetails;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixConn;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.stats.engine.PerThreadStatistics;

//============================================================================
//Wraps an ISQLFixConn and times its calls. The times are accumulated
//in the per-thread statistics as "sqlLookup" or "sqlUpdate".
//============================================================================
public class SQLFixConnTiming implements ISQLFixConn {
	/**
	 * The wrapped connection that every method delegates to; it is set once in the constructor and
	 * never replaced.
	 */
	private ISQLFixConn helper;
	
	public SQLFixConnTiming(ISQLFixConn helper) {
		this.helper = helper;
	}
	
	public ISQLFix getPreparedStatement(String sql) throws java.sql.SQLException {
		// The choice rests on the text's prefix only: upper-casing makes "select a from t" a
		// lookup, but " SELECT a" with a leading space yields false, and its time is recorded
		// under "sqlUpdate".
		boolean select = sql.toUpperCase().startsWith("SELECT");
		long start = System.currentTimeMillis();
		// The measured span covers the delegate's preparation plus creating the wrapper; wrapping
		// the returned statement is what makes its later executions timed as well.
		ISQLFix retcode = new SQLFixWrapper(helper.getPreparedStatement(sql));
		if(select) {
			updateLookupTimes(start);
		} else {
			updateUpdateTimes(start);
		}
		return retcode;
	}

	/**
	 * Same as the one-argument version, with the table name passed through unchanged;
	 * classification and timing are identical.
	 */
	public ISQLFix getPreparedStatement(String sql, String tablename) throws java.sql.SQLException {
		boolean select = sql.toUpperCase().startsWith("SELECT");
		long start = System.currentTimeMillis();
		ISQLFix retcode = new SQLFixWrapper(helper.getPreparedStatement(sql, tablename));
		if(select) {
			updateLookupTimes(start);
		} else {
			updateUpdateTimes(start);
		}
		return retcode;
	}

	/**
	 * Sequence fetches are counted as updates even though they return a value, as is the interval
	 * lookup below.
	 */
	public BigDecimal getNextSequence(String name) throws java.sql.SQLException {
		long start = System.currentTimeMillis();
		BigDecimal retcode = helper.getNextSequence(name);
		updateUpdateTimes(start);
		return retcode;
	}

	public BigDecimal getSequenceInterval(String name) throws java.sql.SQLException {
		long start = System.currentTimeMillis();
		BigDecimal retcode = helper.getSequenceInterval(name);
		updateUpdateTimes(start);
		return retcode;
	}

	/**
	 * Commit and rollback are both charged to "sqlUpdate".
	 */
	public void commit() throws NetworkException, java.sql.SQLException {
		long start = System.currentTimeMillis();
		helper.commit();
		updateUpdateTimes(start);
	}

	public void rollback() throws java.sql.SQLException {
		long start = System.currentTimeMillis();
		helper.rollback();
		updateUpdateTimes(start);
	}

	/**
	 * Closing, destroying and raw access are not timed; statements made directly on the raw
	 * connection returned below bypass these wrappers and are not measured.
	 */
	public void closeConnection() throws java.sql.SQLException {
		helper.closeConnection();
	}

	public void destroyConnection() {
		helper.destroyConnection();
	}

	public Connection getRawConnection() {
		return helper.getRawConnection();
	}

	/**
	 * Elapsed time is the wall-clock difference: a start of 1000 and a current time of 1012 add 12
	 * to "sqlLookup". The method is package-level static so the nested wrappers can share it.
	 */
	static void updateLookupTimes(long start) {
		PerThreadStatistics.accumulate("sqlLookup", System.currentTimeMillis() - start);
	}

	/**
	 * Same calculation as the lookup timer, but the elapsed milliseconds go to "sqlUpdate".
	 */
	static void updateUpdateTimes(long start) {
		PerThreadStatistics.accumulate("sqlUpdate", System.currentTimeMillis() - start);
	}

	/**
	 * Statement wrapper created by getPreparedStatement; it times executions and passes parameter
	 * binding straight through.
	 */
	public static class SQLFixWrapper implements ISQLFix {
		private ISQLFix helper;
		
		public SQLFixWrapper(ISQLFix helper) {
			this.helper = helper;
		}
		
		/**
		 * Every executeUpdate overload records its elapsed time under "sqlUpdate" after the
		 * delegate returns the row count.
		 */
		public int executeUpdate() throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			int retcode = helper.executeUpdate();
			updateUpdateTimes(start);
			return retcode;
		}

		public int executeUpdate(boolean suppressDiagnostics) throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			int retcode = helper.executeUpdate(suppressDiagnostics);
			updateUpdateTimes(start);
			return retcode;
		}

		public int executeUpdate(boolean suppressDiagnostics, IMappingDetails details) throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			int retcode = helper.executeUpdate(suppressDiagnostics, details);
			updateUpdateTimes(start);
			return retcode;
		}

		/**
		 * The time recorded here covers only running the query; reading rows is timed separately,
		 * because the result is wrapped.
		 */
		public ISQLFixResult executeQueryEx() throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			ISQLFixResult retcode = new SQLFixResultWrapper(helper.executeQueryEx());
			updateLookupTimes(start);
			return retcode;
		}

		public java.util.Vector executeQueryEx(java.lang.String user, java.lang.String password) throws ServerException {
			// XXX Implement this
			throw new ServerException(new Exception("Remote support not implemented in Timings class yet"));
		}
 
		public java.util.Vector executeQueryEx(java.lang.String user, java.lang.String password, IMappingDetails details) throws ServerException {
			// XXX Implement this 
			throw new ServerException(new Exception("Remote support not implemented in Timings class yet"));
		}
 
		/**
		 * The row limit is passed to the delegate unchanged, and the result is wrapped as in the
		 * unlimited query.
		 */
		public ISQLFixResult executeQueryEx(int maxRows) throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			ISQLFixResult retcode = new SQLFixResultWrapper(helper.executeQueryEx(maxRows));
			updateLookupTimes(start);
			return retcode;
		}

		/**
		 * Parameter setters from here down forward each index and value directly to the wrapped
		 * statement and record no time.
		 */
		public void setObject(int index, Object obj) throws java.sql.SQLException {
			helper.setObject(index, obj);
		}

		public void setNull(int index, int type) throws java.sql.SQLException {
			helper.setNull(index, type);
		}

		public void setBoolean(int index, boolean value) throws java.sql.SQLException {
			helper.setBoolean(index, value);
		}

		public void setBooleanObject(int index, java.lang.Boolean value) throws java.sql.SQLException {
			helper.setBooleanObject(index, value);
		}

		public void setByte(int index, byte value) throws java.sql.SQLException {
			helper.setByte(index, value);
		}

		public void setByteObject(int index, java.lang.Byte value) throws java.sql.SQLException {
			helper.setByteObject(index, value);
		}

		public void setShort(int index, short value) throws java.sql.SQLException {
			helper.setShort(index, value);
		}

		public void setShortObject(int index, java.lang.Short value) throws java.sql.SQLException {
			helper.setShortObject(index, value);
		}

		public void setInt(int index, int value) throws java.sql.SQLException {
			helper.setInt(index, value);
		}

		public void setInteger(int index, int value) throws java.sql.SQLException {
			helper.setInteger(index, value);
		}

		public void setIntegerObject(int index, java.lang.Integer value) throws java.sql.SQLException {
			helper.setIntegerObject(index, value);
		}

		public void setLong(int index, long value) throws java.sql.SQLException {
			helper.setLong(index, value);
		}

		public void setLongObject(int index, java.lang.Long value) throws java.sql.SQLException {
			helper.setLongObject(index, value);
		}

		public void setFloat(int index, float value) throws java.sql.SQLException {
			helper.setFloat(index, value);
		}

		public void setFloatObject(int index, java.lang.Float value) throws java.sql.SQLException {
			helper.setFloatObject(index, value);
		}

		public void setDouble(int index, double value) throws java.sql.SQLException {
			helper.setDouble(index, value);
		}

		public void setDoubleObject(int index, java.lang.Double value) throws java.sql.SQLException {
			helper.setDoubleObject(index, value);
		}

		public void setBigDecimal(int index, java.math.BigDecimal value) throws java.sql.SQLException {
			helper.setBigDecimal(index, value);
		}

		public void setScaledNumber(int index, uk.co.calvanex.util.ScaledNumber value) throws java.sql.SQLException {
			helper.setScaledNumber(index, value);
		}

		public void setString(int index, java.lang.String value) throws java.sql.SQLException {
			helper.setString(index, value);
		}

		public void setDate(int index, java.sql.Date value) throws java.sql.SQLException {
			helper.setDate(index, value);
		}

		public void setTime(int index, java.sql.Time value) throws java.sql.SQLException {
			helper.setTime(index, value);
		}

		public void setTimestamp(int index, java.sql.Timestamp value) throws java.sql.SQLException {
			helper.setTimestamp(index, value);
		}

		public void setLocalDate(int index, uk.co.calvanex.util.LocalDate value) throws java.sql.SQLException {
			helper.setLocalDate(index, value);
		}

		public void setLocalTime(int index, uk.co.calvanex.util.LocalTime value) throws java.sql.SQLException {
			helper.setLocalTime(index, value);
		}

		public void setLocalTimestamp(int index, uk.co.calvanex.util.LocalTimestamp value) throws java.sql.SQLException {
			helper.setLocalTimestamp(index, value);
		}

		public void setBinary(int index, Object obj) throws java.sql.SQLException {
			helper.setBinary(index, obj);
		}

		public void setResultType(int index, int type) throws java.sql.SQLException {
			helper.setResultType(index, type);
		}

		/**
		 * Blob cleanup is forwarded untimed.
		 */
		public void deleteAllBlobs() throws java.sql.SQLException {
			helper.deleteAllBlobs();
		}
	}
	
	/**
	 * Result wrapper handed out by the statement wrapper's queries; it times row advancing and
	 * closing, while column reads are forwarded untimed.
	 */
	public static class SQLFixResultWrapper implements ISQLFixResult {
		private ISQLFixResult helper;
		
		public SQLFixResultWrapper(ISQLFixResult helper) {
			this.helper = helper;
		}
		
		/**
		 * Each call contributes its own elapsed time to "sqlLookup", so a query's lookup time is
		 * spread over execution, every row advance and the close.
		 */
		public boolean next() throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			boolean retcode = helper.next();
			updateLookupTimes(start);
			return retcode;
		}

		/**
		 * Unlocking is forwarded without timing.
		 */
		public void unlockResultSet() throws java.sql.SQLException {
			helper.unlockResultSet();
		}

		/**
		 * Closing the result is charged to "sqlLookup", like the row fetches.
		 */
		public void closeResultSet() throws java.sql.SQLException {
			long start = System.currentTimeMillis();
			helper.closeResultSet();
			updateLookupTimes(start);
		}

		/**
		 * Column getters from here down forward the index to the wrapped result and return its
		 * value unchanged, without timing.
		 */
		public boolean getBoolean(int index) throws java.sql.SQLException {
			return helper.getBoolean(index);
		}

		public java.lang.Boolean getBooleanObject(int index) throws java.sql.SQLException {
			return helper.getBooleanObject(index);
		}

		public byte getByte(int index) throws java.sql.SQLException {
			return helper.getByte(index);
		}

		public java.lang.Byte getByteObject(int index) throws java.sql.SQLException {
			return helper.getByteObject(index);
		}

		public short getShort(int index) throws java.sql.SQLException {
			return helper.getShort(index);
		}

		public java.lang.Short getShortObject(int index) throws java.sql.SQLException {
			return helper.getShortObject(index);
		}

		public int getInt(int index) throws java.sql.SQLException {
			return helper.getInt(index);
		}

		public int getInteger(int index) throws java.sql.SQLException {
			return helper.getInteger(index);
		}

		public java.lang.Integer getIntegerObject(int index) throws java.sql.SQLException {
			return helper.getIntegerObject(index);
		}

		public long getLong(int index) throws java.sql.SQLException {
			return helper.getLong(index);
		}

		public java.lang.Long getLongObject(int index) throws java.sql.SQLException {
			return helper.getLongObject(index);
		}

		public float getFloat(int index) throws java.sql.SQLException {
			return helper.getFloat(index);
		}

		public java.lang.Float getFloatObject(int index) throws java.sql.SQLException {
			return helper.getFloatObject(index);
		}

		public double getDouble(int index) throws java.sql.SQLException {
			return helper.getDouble(index);
		}

		public java.math.BigDecimal getBigDecimal(int index) throws java.sql.SQLException {
			return helper.getBigDecimal(index);
		}

		public java.lang.Double getDoubleObject(int index) throws java.sql.SQLException {
			return helper.getDoubleObject(index);
		}

		public uk.co.calvanex.util.ScaledNumber getScaledNumber(int index) throws java.sql.SQLException {
			return helper.getScaledNumber(index);
		}

		public java.lang.String getString(int index) throws java.sql.SQLException {
			return helper.getString(index);
		}

		public java.sql.Date getDate(int index) throws java.sql.SQLException {
			return helper.getDate(index);
		}

		public java.sql.Time getTime(int index) throws java.sql.SQLException {
			return helper.getTime(index);
		}

		public java.sql.Timestamp getTimestamp(int index) throws java.sql.SQLException {
			return helper.getTimestamp(index);
		}

		public uk.co.calvanex.util.LocalDate getLocalDate(int index) throws java.sql.SQLException {
			return helper.getLocalDate(index);
		}

		public uk.co.calvanex.util.LocalTime getLocalTime(int index) throws java.sql.SQLException {
			return helper.getLocalTime(index);
		}

		public uk.co.calvanex.util.LocalTimestamp getLocalTimestamp(int index) throws java.sql.SQLException {
			return helper.getLocalTimestamp(index);
		}

		public Object getBinary(int index) throws java.sql.SQLException {
			return helper.getBinary(index);
		}

		public Object getObject(int index) throws java.sql.SQLException {
			return helper.getObject(index);
		}

		public void deleteBlob(int index) throws java.sql.SQLException {
			helper.deleteBlob(index);
		}
	}
}

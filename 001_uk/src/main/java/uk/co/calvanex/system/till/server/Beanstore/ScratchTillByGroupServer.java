/*
 * Maps rows of the SCRATCHTILL table, keyed by group name then host name, to ScratchTillData
 * records and back. Each fetch builder appends its own WHERE text and ORDER BY to a shared SELECT,
 * binds key values as 1-based parameters, and passes the statement through setResultTypes.
 * unpackResult rebuilds a record from a row by position, so the SELECT column list, setResultTypes
 * and both unpackResult methods must keep the same seven-column order. fetchQueryFix reads a
 * QQuery with default fields and ordering, matching each requested field by name.
 */
package uk.co.calvanex.system.till.server.Beanstore;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicSQLServer;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.query.QField;
import uk.co.calvanex.system.query.QFields;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QResultSet;
import uk.co.calvanex.system.query.QStatement;
import uk.co.calvanex.system.till.server.ScratchTillData;

public class ScratchTillByGroupServer extends BasicSQLServer {
	protected static final BigDecimal ZERO = new BigDecimal(0);
	protected static final BigDecimal ONE = new BigDecimal(1);
	/**
	 * Key columns in key order; fetchOpenStatement indexes this by key position, so it must stay
	 * in step with the caller's key array, keyType and orderClause.
	 */
	protected static final String[] keyName = {
		"SCRATCHTILL.GROUPNAME" , "SCRATCHTILL.HOSTNAME"
		};
	/**
	 * SQL types parallel to keyName, used by setNull when a key value is null.
	 */
	protected static final int[] keyType = {
		java.sql.Types.VARCHAR , java.sql.Types.VARCHAR
		};
	/**
	 * Column order here fixes the result positions read by unpackResult and declared by
	 * setResultTypes; ONLINE is a quoted identifier, and translateFieldName and the write
	 * statements quote it the same way.
	 */
	protected static final String selectionClause = "SELECT SCRATCHTILL.CACHEOK,SCRATCHTILL.GROUPNAME,"
		+ "SCRATCHTILL.HOSTNAME,SCRATCHTILL.\"ONLINE\",SCRATCHTILL.RECORDCOUNT,"
		+ "SCRATCHTILL.RESENDREQUEST,SCRATCHTILL.UPTODATE"
		+ " FROM SCRATCHTILL";
	/**
	 * Sorts by the full key ascending; orderClauseDesc gives the same ordering reversed for
	 * backward cursors.
	 */
	protected static final String orderClause = "ORDER BY "
		+ "SCRATCHTILL.GROUPNAME ASC,SCRATCHTILL.HOSTNAME ASC";
	protected static final String orderClauseDesc = "ORDER BY "
		+ "SCRATCHTILL.GROUPNAME DESC,SCRATCHTILL.HOSTNAME DESC";
	/**
	 * Passed with every statement request to server.getStatement.
	 */
	protected String tablename = "SCRATCHTILL";

	public String getName()
	{
		return "ScratchTillByGroup";
	}

	public String getDatabaseClassName()
	{
		return "uk.co.calvanex.system.till.server.Beanstore.Database";
	}

	public String getUser()
	{
		return null;
	}

	public String getPassword()
	{
		return null;
	}

	/**
	 * Fills in all seven fields and a key ordering when the query lacks them, runs fetchQueryImpl,
	 * then builds one record per row by matching each requested field by name and reading column
	 * i, its position in the field list. Any field name not handled here throws VException and
	 * abandons the whole fetch.
	 */
	public Vector fetchQueryFix (String className,
		uk.co.calvanex.system.query.QQuery query,
		uk.co.calvanex.system.query.INameTranslationEx translation)
		throws VException
	{
		if (query.getFields() == null)
		{
			QFields fields = new QFields();
			fields.addQField("IScratchTill","cacheOk");
			fields.addQField("IScratchTill","groupGroupName");
			fields.addQField("IScratchTill","hostName");
			fields.addQField("IScratchTill","online");
			fields.addQField("IScratchTill","recordCount");
			fields.addQField("IScratchTill","resendRequest");
			fields.addQField("IScratchTill","upToDate");
			query.setFields(fields);
		}
		if (query.getOrder() == null)
		{
			QFields order = new QFields();
			order.addQField("IScratchTill","groupGroupName");
			order.addQField("IScratchTill","hostName");
			query.setOrder(order);
		}
		QResultSet results = fetchQueryImpl(query,translation);
		Vector vector = new Vector();
		while (results.next())
		{
			uk.co.calvanex.system.till.server.ScratchTillData data =
				new uk.co.calvanex.system.till.server.ScratchTillData();
			Vector fields = query.getFields().getVector();
			for (int i=0; i<fields.size(); i++)
			{
				QField field = (QField)fields.elementAt(i);
				if (field.equals("IScratchTill","cacheOk"))
				{
					data.cacheOk = results.getBoolean(i);
				}
				else if (field.equals("IScratchTill","groupGroupName"))
				{
					data.groupGroupName = results.getString(i);
				}
				else if (field.equals("IScratchTill","hostName"))
				{
					data.hostName = results.getString(i);
				}
				else if (field.equals("IScratchTill","online"))
				{
					data.online = results.getBoolean(i);
				}
				else if (field.equals("IScratchTill","recordCount"))
				{
					data.recordCount = results.getInt(i);
				}
				else if (field.equals("IScratchTill","resendRequest"))
				{
					data.resendRequest = results.getInt(i);
				}
				else if (field.equals("IScratchTill","upToDate"))
				{
					data.upToDate = results.getBoolean(i);
				}
				else
				{
					throw new VException("ScratchTillServer.fetchQuery "
						+ "unknown field " + field);
				}
			}
			data._action = 0;
			vector.add(data);
		}
		return vector;
	}

	protected QStatement convertQuery(QQuery query)
	{
		return null;
	}

	/**
	 * Appends " WHERE " only when filter is true; callers add their predicate straight after it,
	 * so with filter false any condition text must bring its own WHERE if it filters.
	 */
	protected String getSelectionClause (boolean filter)
	{
		StringBuilder buf = new StringBuilder();
		buf.append(selectionClause);
		if (filter)
			buf.append(" WHERE ");
		return buf.toString();
	}

	/**
	 * key[0] is the group name and key[1] the host name; a null binds SQL NULL, which never equals
	 * anything under "=?", so a null key part finds no row.
	 */
	protected ISQLFix fetchEqualStatement (Object[] key)
		throws SQLException
	{
		ISQLFix statement = setResultTypes(server.getStatement(
			getSelectionClause(true) + " SCRATCHTILL.GROUPNAME=? AND "
			+ "SCRATCHTILL.HOSTNAME=?",tablename,STMT_ONCE));
		// i walks the key array while j is the 1-based parameter index.
		int i=0,j=0;
		if (key[i] == null)
		{
			j = j + 1;
			statement.setNull(j,Types.VARCHAR);
		}
		else
		{
			j = j + 1;
			statement.setString(j,(String)key[i]);
		}
		i = i + 1;
		if (key[i] == null)
		{
			j = j + 1;
			statement.setNull(j,Types.VARCHAR);
		}
		else
		{
			j = j + 1;
			statement.setString(j,(String)key[i]);
		}
		i = i + 1;
		return(statement);
	}

	/**
	 * For "group" the key must be an Object[] and only element 0 is bound; for "hostName" it must
	 * be a plain String. Any other index name throws SQLException. Both sort by the full key.
	 */
	protected ISQLFix fetchByStatement (String keyName,
		Object key) 
		throws SQLException
	{
		ISQLFix statement = null;
		if (keyName.equals("group"))
		{
			statement = setResultTypes(server.getStatement(
				getSelectionClause(true) + " SCRATCHTILL.GROUPNAME=? "
				+ orderClause,tablename,STMT_ONCE));
			if (((Object[])key)[0] == null)
			{
				statement.setNull(1,Types.VARCHAR);
			}
			else
			{
				statement.setString(1,(String)((Object[])key)[0]);
			}
		}
		else if (keyName.equals("hostName"))
		{
			statement = setResultTypes(server.getStatement(
				getSelectionClause(true) + " SCRATCHTILL.HOSTNAME=? "
				+ orderClause,tablename,STMT_ONCE));
			if (key == null)
			{
				statement.setNull(1,Types.VARCHAR);
			}
			else
			{
				statement.setString(1,(String)key);
			}
		}
		else
		{
			throw new SQLException("fetchBy " + keyName + " not implemented");
		}
		return statement;
	}

	protected ISQLFix fetchAllStatement ()
		throws SQLException
	{
		return setResultTypes(server.getStatement(
			getSelectionClause(false) + " " + orderClause,
			tablename,STMT_ONCE));
	}

	/**
	 * The condition goes straight after WHERE, then the key ordering.
	 */
	protected ISQLFix fetchConditionStatement (String condition)
		throws SQLException
	{
		return setResultTypes(server.getStatement(
			getSelectionClause(true) + " " + condition + " "
			+ orderClause,tablename,STMT_MULTI));
	}

	/**
	 * Same as fetchConditionStatement but without WHERE, so the condition supplies it.
	 */
	protected ISQLFix fetchConditionExStatement (String condition)
		throws SQLException
	{
		return setResultTypes(server.getStatement(
			getSelectionClause(false) + " " + condition + " "
			+ orderClause,tablename,STMT_MULTI));
	}

	/**
	 * Limits rows to group names at or after key in ascending order, combined with the caller's
	 * condition.
	 */
	protected ISQLFix fetchConditionStatement (Object key,
		String condition) throws SQLException
	{
		ISQLFix statement = setResultTypes(server.getStatement(
			getSelectionClause(true) + " "
			+ "SCRATCHTILL.GROUPNAME>=? AND " + condition + " "
			+ orderClause,tablename,STMT_MULTI));
		if (key == null)
		{
			statement.setNull(1,Types.VARCHAR);
		}
		else
		{
			statement.setString(1,(String)key);
		}
		return statement;
	}

	/**
	 * Whole table in descending key order when backwards, ascending otherwise.
	 */
	protected ISQLFix fetchOpenStatement (boolean backwards)
		throws SQLException
	{
		if (backwards)
		{
			return setResultTypes(server.getStatement(
				getSelectionClause(false) + " " + orderClauseDesc,
				tablename,STMT_MULTI));
		}
		else
		{
			return setResultTypes(server.getStatement(
				getSelectionClause(false) + " " + orderClause,
				tablename,STMT_MULTI));
		}
	}

	/**
	 * Starts at group name key inclusive: backwards uses <= with descending order, forwards >=
	 * with ascending order.
	 */
	protected ISQLFix fetchOpenStatement (Object key,
		boolean backwards) throws SQLException
	{
		ISQLFix statement;
		if (backwards)
		{
			statement = setResultTypes(server.getStatement(
				getSelectionClause(true) + " SCRATCHTILL.GROUPNAME<=? "
				+ orderClauseDesc,tablename,STMT_MULTI));
		}
		else
		{
			statement = setResultTypes(server.getStatement(
				getSelectionClause(true) + " SCRATCHTILL.GROUPNAME>=? "
				+ orderClause,tablename,STMT_MULTI));
		}
		if (key == null)
		{
			statement.setNull(1,Types.VARCHAR);
		}
		else
		{
			statement.setString(1,(String)key);
		}
		return statement;
	}

	/**
	 * The first match key columns must equal their keys, and exceed further columns form a
	 * lexicographic bound past the key. With match 0, exceed 2, forward the text is
	 * "(GROUPNAME>=?) AND (GROUPNAME>? OR HOSTNAME>?)", rows strictly after the key pair. With
	 * match 1, exceed 1 it is "GROUPNAME=? AND (HOSTNAME>?)". match plus exceed must not exceed
	 * the two key columns, and key needs that many entries. With both zero there is no WHERE and
	 * the whole table is read.
	 */
	protected ISQLFix fetchOpenStatement (Object[] key,
		int match, int exceed, boolean backwards)
		throws SQLException
	{
		StringBuffer buffer = new StringBuffer(getSelectionClause(
			(match > 0) || (exceed > 0)));
		buffer.append(" ");
		for (int i=0; i<match; i++)
		{
			if (i > 0)
				buffer.append(" AND ");
			buffer.append(keyName[i]).append("=?");
		}
		for (int i=0; i<exceed; i++)
		{
			// Clause i covers the first i+1 bounded columns; every clause but the last ends with a
			// non-strict comparison, so only the last is strict and the starting key itself is
			// excluded.
			buffer.append(((i == 0) && (match == 0)) ? "(" : " AND (");
			for (int j=0; j<=i; j++)
			{
				if (j > 0)
					buffer.append(" OR ");
				buffer.append(keyName[match + j]).append(backwards ? "<" : ">");
				if ((i < exceed - 1) && (j == i)) buffer.append("=");
				buffer.append("?");
			}
			buffer.append(")");
		}
		if (backwards)
			buffer.append(" " + orderClauseDesc);
		else
			buffer.append(" " + orderClause);
		ISQLFix statement = setResultTypes(server.getStatement(
			buffer.toString(),tablename,STMT_MULTI));
		// Bindings repeat the text's placeholder order: the match keys, then for each clause i the
		// keys match through match+i, making match + exceed(exceed+1)/2 parameters, three for
		// match 0, exceed 2.
		int j=0;
		for (int i=0; i<match; i++)
		{
			if (key[i] == null)
			{
				j = j + 1;
				statement.setNull(j,keyType[i]);
			}
			else
			{
				j = j + 1;
				statement.setObject(j,key[i]);
			}
		}
		for (int i=0; i<exceed; i++)
		{
			for (int l=0; l<=i; l++)
			{
				if (key[match + l] == null)
				{
					j = j + 1;
					statement.setNull(j,keyType[match + l]);
				}
				else
				{
					j = j + 1;
					statement.setObject(j,key[match + l]);
				}
			}
		}
		return statement;
	}

	/**
	 * Removes every row and takes no parameters.
	 */
	protected ISQLFix deleteAllStatement ()
		throws SQLException
	{
		return server.getStatement(
			"DELETE FROM SCRATCHTILL",tablename,
			STMT_UPDATE);
	}

	/**
	 * Deletes the row whose key equals the record's group and host name; a null key part binds
	 * NULL and so deletes nothing.
	 */
	protected ISQLFix deleteStatement (Object record)
		throws SQLException
	{
		uk.co.calvanex.system.till.server.ScratchTillData data =
			(uk.co.calvanex.system.till.server.ScratchTillData) record;
		int i=0;
		ISQLFix statement = server.getStatement(
			"DELETE FROM SCRATCHTILL WHERE "
			+ "GROUPNAME=? AND HOSTNAME=?",
			tablename,STMT_UPDATE);
		if (data.groupGroupName == null)
		{
			i = i + 1;
			statement.setNull(i,Types.VARCHAR);
		}
		else
		{
			i = i + 1;
			statement.setString(i,data.groupGroupName);
		}
		if (data.hostName == null)
		{
			i = i + 1;
			statement.setNull(i,Types.VARCHAR);
		}
		else
		{
			i = i + 1;
			statement.setString(i,data.hostName);
		}
		return statement;
	}

	/**
	 * Sets the five non-key columns and selects the row by key; the setters must follow the SET
	 * list, then the WHERE list.
	 */
	protected ISQLFix updateStatement (Object record)
		throws SQLException
	{
		uk.co.calvanex.system.till.server.ScratchTillData data =
			(uk.co.calvanex.system.till.server.ScratchTillData) record;
		int i=0;
		String sql = "UPDATE SCRATCHTILL SET ";
		sql += "CACHEOK=?,\"ONLINE\"=?,RECORDCOUNT=?,"
			+ "RESENDREQUEST=?,UPTODATE=?"
			+ " WHERE "
			+ "GROUPNAME=? AND HOSTNAME=?";
		ISQLFix statement = server.getStatement(
			sql,tablename,STMT_UPDATE);
		i = i + 1;statement.setBoolean(i,data.cacheOk);
		i = i + 1;statement.setBoolean(i,data.online);
		i = i + 1;statement.setInteger(i,data.recordCount);
		i = i + 1;statement.setInteger(i,data.resendRequest);
		i = i + 1;statement.setBoolean(i,data.upToDate);
		if (data.groupGroupName == null)
		{
			i = i + 1;
			statement.setNull(i,Types.VARCHAR);
		}
		else
		{
			i = i + 1;
			statement.setString(i,data.groupGroupName);
		}
		if (data.hostName == null)
		{
			i = i + 1;
			statement.setNull(i,Types.VARCHAR);
		}
		else
		{
			i = i + 1;
			statement.setString(i,data.hostName);
		}
		return statement;
	}

	/**
	 * Binds the key first, then the non-key columns, following this column list and not the SELECT
	 * order, where CACHEOK comes first.
	 */
	protected ISQLFix insertStatement (Object record)
		throws SQLException
	{
		uk.co.calvanex.system.till.server.ScratchTillData data =
			(uk.co.calvanex.system.till.server.ScratchTillData) record;
		int i=0;
		String sql = "INSERT INTO SCRATCHTILL (";
		sql += "GROUPNAME,HOSTNAME,CACHEOK,\"ONLINE\","
			+ "RECORDCOUNT,RESENDREQUEST,UPTODATE)"
			+ " VALUES ";
		sql += "(?,?,?,?,?,?,?)";
		ISQLFix statement = server.getStatement(
			sql,tablename,STMT_UPDATE);
		if (data.groupGroupName == null)
		{
			i = i + 1;
			statement.setNull(i,Types.VARCHAR);
		}
		else
		{
			i = i + 1;
			statement.setString(i,data.groupGroupName);
		}
		if (data.hostName == null)
		{
			i = i + 1;
			statement.setNull(i,Types.VARCHAR);
		}
		else
		{
			i = i + 1;
			statement.setString(i,data.hostName);
		}
		i = i + 1;statement.setBoolean(i,data.cacheOk);
		i = i + 1;statement.setBoolean(i,data.online);
		i = i + 1;statement.setInteger(i,data.recordCount); 
		i = i + 1;statement.setInteger(i,data.resendRequest);
		i = i + 1;statement.setBoolean(i,data.upToDate);
		return statement;
	}

	/**
	 * Reads columns 1 to 7 in SELECT order into the constructor; Java evaluates arguments left to
	 * right, so each ++i gives the next column.
	 */
	protected Object unpackResult (ISQLFixResult resultSet)
		throws SQLException
	{
		int i = 0;
		OpaqueData opaque = null;
		ScratchTillData data =
			new ScratchTillData(
				resultSet.getBoolean(++i),
				resultSet.getString(++i),
				resultSet.getString(++i),
				resultSet.getBoolean(++i),
				resultSet.getInteger(++i),
				resultSet.getInteger(++i),
				resultSet.getBoolean(++i),
				0, opaque);
		return data;
	}

	/**
	 * Same mapping from a vector of strings read from index 0; the vector must hold at least seven
	 * entries in SELECT order.
	 */
	protected Object unpackResult (Vector resultStrings)
		throws SQLException
	{
		int i = 0;
		ScratchTillData data =
			new ScratchTillData(
				ParseStringKey.parseBoolean((String)resultStrings.elementAt(i++)),
				ParseStringKey.parseString((String)resultStrings.elementAt(i++)),
				ParseStringKey.parseString((String)resultStrings.elementAt(i++)),
				ParseStringKey.parseBoolean((String)resultStrings.elementAt(i++)),
				ParseStringKey.parseInteger((String)resultStrings.elementAt(i++)),
				ParseStringKey.parseInteger((String)resultStrings.elementAt(i++)),
				ParseStringKey.parseBoolean((String)resultStrings.elementAt(i++)),
				0, null);
		return data;
	}

	/**
	 * Five of the seven columns lie outside the key.
	 */
	protected boolean hasNonKeyFields ()
	{
		return true;
	}

	public String tableName ()
	{
		return "SCRATCHTILL";
	}

	/**
	 * Maps record property names to column names, quoting ONLINE as the SQL does; other names go
	 * to the superclass.
	 */
	public String translateFieldName (String fieldname)
	{
		if (fieldname.equals("cacheOk")) return "CACHEOK";
		if (fieldname.equals("groupGroupName")) return "GROUPNAME";
		if (fieldname.equals("hostName")) return "HOSTNAME";
		if (fieldname.equals("online")) return "\"ONLINE\"";
		if (fieldname.equals("recordCount")) return "RECORDCOUNT";
		if (fieldname.equals("resendRequest")) return "RESENDREQUEST";
		if (fieldname.equals("upToDate")) return "UPTODATE";
		return super.translateFieldName(fieldname);
	}

	/**
	 * When useSetResultTypes is on, declares each result column's type by position, BIT for the
	 * three flags, in the same order as selectionClause.
	 */
	protected ISQLFix setResultTypes (ISQLFix statement)
		throws SQLException
	{
		if (useSetResultTypes)
		{
			int index = 0;
			statement.setResultType(++index,java.sql.Types.BIT);
			statement.setResultType(++index,java.sql.Types.VARCHAR);
			statement.setResultType(++index,java.sql.Types.VARCHAR);
			statement.setResultType(++index,java.sql.Types.BIT);
			statement.setResultType(++index,java.sql.Types.INTEGER);
			statement.setResultType(++index,java.sql.Types.INTEGER);
			statement.setResultType(++index,java.sql.Types.BIT);
		}
		return statement;
	}

	/**
	 * The table has no blob columns.
	 */
	protected boolean hasBlobs ()
	{
		boolean retcode = false;
		return retcode;
	}

	/**
	 * Selects the record's row by its group and host name, binding both with setString.
	 */
	protected ISQLFix fetchBlobsStatement (Object record)
		throws SQLException
	{
		uk.co.calvanex.system.till.server.ScratchTillData data =
			(uk.co.calvanex.system.till.server.ScratchTillData) record;
		ISQLFix statement = setResultTypes(server.getStatement(getSelectionClause(true)
			+ " SCRATCHTILL.GROUPNAME=? AND SCRATCHTILL.HOSTNAME=?",tablename,STMT_ONCE));
		int j = 0;
		j = j + 1;statement.setString(j,data.groupGroupName);
		j = j + 1;statement.setString(j,data.hostName);
		return statement;
	}

	/**
	 * Steps a local index once per selected column and reads nothing from the result set.
	 */
	protected void deleteBlobs (ISQLFixResult resultSet)
		throws SQLException
	{
		int i=0;
		i = i + 1;
		i = i + 1;
		i = i + 1;
		i = i + 1;
		i = i + 1;
		i = i + 1;
		i = i + 1;
	}

	public ISQLFix fetchConditionStatement (String condition, String[] params)
	{
		return null;
	}

	public ISQLFix deleteConditionStatement (String condition, String[] params)
	{
		return null;
	}
}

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
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.QField;
import uk.co.calvanex.system.query.QFields;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QResultSet;
import uk.co.calvanex.system.query.QStatement;
import uk.co.calvanex.system.till.server.ScratchTillUpdateData;

public class ScratchTillUpdateServer extends BasicSQLServer {

	protected static final BigDecimal ZERO  = new BigDecimal(0);
	protected static final BigDecimal ONE   = new BigDecimal(1);

	// Key info
	protected static final String[] keyName= { "SCRATCHTILLUPDATE.UPDATEID","SCRATCHTILLUPDATE.HOSTNAME" };
	/**
	 * Parallel to keyName: keyType[i] is the SQL type used for keyName[i] when a null key value is
	 * bound.
	 */
	protected static final int[] keyType   = { Types.INTEGER,Types.VARCHAR };

	// SQL clause
  	protected static final String selectionClause = "SELECT SCRATCHTILLUPDATE.HOSTNAME,SCRATCHTILLUPDATE.UPDATEID"+
		" FROM SCRATCHTILLUPDATE";
  	/**
  	 * Orders by the key columns in keyName order. The range conditions in the fetchOpenStatement
  	 * methods walk rows in this same order, so the two must change together.
  	 */
  	protected static final String orderClause = "ORDER BY SCRATCHTILLUPDATE.UPDATEID ASC,SCRATCHTILLUPDATE.HOSTNAME ASC";
	protected static final String orderClauseDesc = "ORDER BY SCRATCHTILLUPDATE.UPDATEID DESC,SCRATCHTILLUPDATE.HOSTNAME DESC";

	protected String tablename = "SCRATCHTILLUPDATE";

    public String getName() {
		return "ScratchTillUpdate";
    }

    public String getDatabaseClassName() {
		return "uk.co.calvanex.system.till.server.Beanstore.Database";
    }

	public String getUser() {
		return null;
    }

	public String getPassword() {
		return null;
    }

	public Vector fetchQueryFix(
		String queryclass,
		QQuery query,
		INameTranslationEx namets) throws VException {

		// If no fields were selected, select all of them
		if (query.getFields() == null) {
			// The default field list is host name then update ID, the same order as
			// selectionClause.
			QFields fields = new QFields();
			fields.addQField("IScratchTillUpdate", "tillHostName");
			fields.addQField("IScratchTillUpdate", "updateUpdateID");
			query.setFields(fields);
		}

		// If no order was supplied, set a default of UPDATEID, HOSTNAME
		if (query.getOrder() == null) {
			QFields order = new QFields();
			order.addQField("IScratchTillUpdate", "updateUpdateID");
			order.addQField("IScratchTillUpdate", "tillHostName");
			query.setOrder(order);
		}

		// Fetch all records that match the query
		QResultSet results = fetchQueryImpl(query,namets);

		// Create the vector and
		// Populate it with dataset entries for ScratchTillUpdate
		Vector vector = new Vector();
		// Values are read by the position of each field in the query's field list. A field other
		// than the two known ones stops the whole fetch with a VException.
		while(results.next()) {
			ScratchTillUpdateData data = new ScratchTillUpdateData();
			Vector fields = query.getFields().getVector();
			for (int i = 0; i < fields.size(); i++ ) {
				QField field = (QField)fields.elementAt(i);
				if (field.equals("IScratchTillUpdate", "tillHostName")) {
					data.tillHostName = results.getString(i);
				} else if (field.equals("IScratchTillUpdate", "updateUpdateID")) {
					data.updateUpdateID = results.getInt(i);
				} else {
					throw new VException("ScratchTillUpdateServer.fetchQuery unknown field "+field);
				}
			}
			data._action = 0;
			vector.add(data);
		}

		return vector;
	}

	protected QStatement convertQuery(QQuery query) {
	
		return null;
	}

	/**
	 * Returns the selection clause
	 */
	protected String getSelectionClause(boolean where) {

		String sqlcmd = selectionClause;
		// Callers passing true must append a predicate, because the text then ends in " WHERE ".
		if (where) {
			sqlcmd += " WHERE ";
		}
		return sqlcmd;
	}

	/**
	 * Returns the fetchEqual statement
	 */
	protected ISQLFix fetchEqualStatement(Object[] keys) throws SQLException {

		// Basic select and where clause
		String sqlcmd   = getSelectionClause(true);

		// Match on all key columns
		sqlcmd += " SCRATCHTILLUPDATE.UPDATEID=? AND SCRATCHTILLUPDATE.HOSTNAME=?";

		// Prepare statement
		ISQLFix stmt = setResultTypes(server.getStatement(sqlcmd,tablename,STMT_ONCE));

		// Set parameters
		int p = 0, i = 0;
		// keys[0] must be an Integer update ID and keys[1] a String host name, in placeholder
		// order; other types fail the cast.
		if (keys[i] == null) stmt.setNull(++p, Types.INTEGER); else stmt.setInteger(++p,(Integer)keys[i]); i++;
		if (keys[i] == null) stmt.setNull(++p, Types.VARCHAR); else stmt.setString(++p,(String)keys[i]); i++;

		return stmt;
	}

	/**
	 * Returns the fetchBy statement
	 */
	protected ISQLFix fetchByStatement(String keyname, Object key) throws SQLException {
	
		// Only the first element of the Object[] key is used. "update" filters on UPDATEID and
		// "till" on HOSTNAME, both returned in full key order. Any other name throws SQLException.
		ISQLFix stmt = null;

		// Process all possible keys
		if (keyname.equals("update")) {

			// Basic select and where clause
			String sqlcmd = getSelectionClause(true);
	
			// Append WHERE
			sqlcmd += " SCRATCHTILLUPDATE.UPDATEID=? ";
			sqlcmd += orderClause;

			// Prepare statement
			stmt = setResultTypes(server.getStatement(sqlcmd,tablename,STMT_ONCE));
			int p = 0;
			
			// Set parameters
			if (((Object[])key)[0] == null) stmt.setNull(++p, Types.INTEGER); else stmt.setInteger(++p,(Integer)((Object[])key)[0]);
		} else if (keyname.equals("till")) {

			// Basic select and where clause
			String sqlcmd = getSelectionClause(true);
	
			// Append WHERE
			sqlcmd += " SCRATCHTILLUPDATE.HOSTNAME=? ";
			sqlcmd += orderClause;

			// Prepare statement
			stmt = setResultTypes(server.getStatement(sqlcmd,tablename,STMT_ONCE));
			int p = 0;
			
			// Set parameters
			if (((Object[])key)[0] == null) stmt.setNull(++p, Types.VARCHAR); else stmt.setString(++p,(String)((Object[])key)[0]);
		} else {
			throw new SQLException("fetchBy "+keyname+" not implemented");
		}

		return stmt;
	}

	/**
	 * Returns the statement to fetch all records
	 */
	protected ISQLFix fetchAllStatement() throws SQLException {

	  	StringBuffer sqlcmd = new StringBuffer();

		// Basic select
		sqlcmd.append(getSelectionClause(false));

		// Append ORDER BY for all key columns
		sqlcmd.append(" ").append(orderClause);

		// Prepare statement
		return setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_ONCE));
	}

	/**
	 * Returns the fetchConditionStatement statement
	 */
	protected ISQLFix fetchConditionStatement(String condition) throws SQLException {

	  	StringBuffer sqlcmd = new StringBuffer();

		// Basic select and where clause
		sqlcmd.append(getSelectionClause(true));
		// The condition is inserted verbatim after WHERE, so it must be a complete SQL predicate
		// and cannot carry bound parameters.
		sqlcmd.append(" ").append(condition).append(" ");

		// Append ORDER BY for all key columns
		sqlcmd.append(orderClause);

		// Prepare statement
		return setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));
	}

	/**
	 * Returns the fetchConditionStatement statement without a WHERE
	 */
	protected ISQLFix fetchConditionExStatement(String condition) throws SQLException {

  		StringBuffer sqlcmd = new StringBuffer();

		// Basic select
		sqlcmd.append(getSelectionClause(false));
		// No WHERE is added here, so the condition text must supply its own WHERE if it filters at
		// all.
		sqlcmd.append(" ").append(condition).append(" ");

		// Append ORDER BY for all key columns
		sqlcmd.append(orderClause);

		// Prepare statement
		return setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));
	}

	/**
	 * Returns the fetchConditionStatement statement from the supplied key 
	 */
	protected ISQLFix fetchConditionStatement(Object key, String condition) throws SQLException {

		// Only UPDATEID bounds the range (UPDATEID>=key), so rows with that ID and any host name
		// are included. The key must be an Integer or null.
		StringBuffer sqlcmd = new StringBuffer();

		// Basic select and where clause
		sqlcmd.append(getSelectionClause(true)).append(" SCRATCHTILLUPDATE.UPDATEID>=? AND ").append(condition).append(" ");

		// Append ORDER BY for all key columns
		sqlcmd.append(orderClause);

		// Prepare statement
		ISQLFix stmt = setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));

		// Set the supplied key value
		if (key == null) stmt.setNull(1, Types.INTEGER); else stmt.setInteger(1, (Integer)key);

		return stmt;
	}

	/**
	 * Returns the fetchOpenStatement statement to fetch all records
	 */
	protected ISQLFix fetchOpenStatement(boolean descending) throws SQLException {

  		StringBuffer sqlcmd = new StringBuffer();

		// Basic select
		sqlcmd.append(getSelectionClause(false));

		// Append ORDER BY for all key columns
		if (descending) {
			sqlcmd.append(" ").append(orderClauseDesc);
		} else {
			sqlcmd.append(" ").append(orderClause);
		}

		// Prepare statement
		return setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));
	}

	/**
	 * Returns the fetchOpenStatement statement from the supplied key 
	 */
	protected ISQLFix fetchOpenStatement(Object key, boolean descending) throws SQLException {

		ISQLFix stmt = null;

		// Descending reads from the key downward with <= and ascending upward with >=. Both
		// include rows whose UPDATEID equals the key, and the single parameter is bound after
		// either branch.
		if (descending) {

  			StringBuffer sqlcmd = new StringBuffer();

			// Basic select and where clause
			sqlcmd.append(getSelectionClause(true));

			// Append WHERE for the key columns
			sqlcmd.append(" SCRATCHTILLUPDATE.UPDATEID<=? ");

			// Append ORDER BY for all key columns
			sqlcmd.append(orderClauseDesc);

			// Prepare statement
			stmt = setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));
		} else {

  			StringBuffer sqlcmd = new StringBuffer();

			// Basic select and where clause
			sqlcmd.append(getSelectionClause(true));

			// Append WHERE for the key columns
			sqlcmd.append(" SCRATCHTILLUPDATE.UPDATEID>=? ");

			// Append ORDER BY for all key columns
			sqlcmd.append(orderClause);

			// Prepare statement
			stmt = setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));
		}

		// Set the supplied key value
		if (key == null) stmt.setNull(1, Types.INTEGER); else stmt.setInteger(1, (Integer)key);

		return stmt;
	}

	/**
	 * Returns the statement to open the list on the server
	 *
	 * @param	keymatch	number of matching keys supplied
	 * @param	keyexceed	number of keys to exceed the match
	 */
	protected ISQLFix fetchOpenStatement(Object[] keys, int keymatch, int keyexceed, boolean descending) throws SQLException {

		// Basic select
		StringBuffer sqlcmd = new StringBuffer(getSelectionClause((keymatch>0)||(keyexceed>0)));

		// Append WHERE for the key columns
		sqlcmd.append(" ");
		// keymatch + keyexceed must not exceed the two key columns, and keys needs at least that
		// many entries, or the array indexing throws. The first keymatch keys are matched with =,
		// and the next keyexceed keys set a start position in key order.
		int i; for(i=0;i<keymatch;i++) {
			if (i>0) sqlcmd.append(" AND ");
			sqlcmd.append(keyName[i]).append("=?");
		}
		// Each pass i adds one bracketed OR group over the first i+1 exceed columns. In every
		// group but the last, the final column gets >= (or <=), and all other comparisons are
		// strict. For keymatch=0, keyexceed=2, ascending, this builds (UPDATEID>=?) AND
		// (UPDATEID>? OR HOSTNAME>?), so the row equal to the supplied keys is left out and rows
		// follow it in key order.
		for(i=0;i<keyexceed;i++) {
			sqlcmd.append(((i==0)&&(keymatch==0))?"(":" AND (");
			for(int j=0;j<=i;j++) {
				if (j>0) sqlcmd.append(" OR ");
				sqlcmd.append(keyName[keymatch+j]).append((descending)?"<":">");
				if ((i < (keyexceed-1)) && (j == i)) {
					sqlcmd.append("=");
				}
				sqlcmd.append("?");
			}
			sqlcmd.append(")");
		}
		if (descending) {
			sqlcmd.append(" ").append(orderClauseDesc);
		} else {
			sqlcmd.append(" ").append(orderClause);
		}

		// Prepare statement
		ISQLFix stmt = setResultTypes(server.getStatement(sqlcmd.toString(),tablename,STMT_MULTI));

		// Load parameters
		int p = 0;
		// Parameters are bound in the order the placeholders were written: the keymatch equalities
		// first, then, for group i, keys keymatch to keymatch+i again. The example above binds
		// keys[0], keys[0], keys[1], three in all, which is keymatch + keyexceed*(keyexceed+1)/2.
		for(i=0;i<keymatch;i++) {
			if (keys[i] == null) stmt.setNull(++p, keyType[i]); else stmt.setObject(++p,keys[i]);
		}
		for(i=0;i<keyexceed;i++) {
			for(int j=0;j<=i;j++) {
				if (keys[keymatch+j] == null) stmt.setNull(++p, keyType[keymatch+j]); else stmt.setObject(++p,keys[keymatch+j]);
			}
		}

		return stmt;
	}

	/**
	 * Returns the delete all statement
	 */
	protected ISQLFix deleteAllStatement() throws SQLException {

		// Create the DELETE statement
		String sqlcmd = "DELETE FROM SCRATCHTILLUPDATE";

		// Prepare statement
		ISQLFix stmt = server.getStatement(sqlcmd,tablename,STMT_UPDATE);

		return stmt;
	}

	/**
	 * Returns the delete statement
	 */
	protected ISQLFix deleteStatement(Object record) throws SQLException {

		// Check data
		ScratchTillUpdateData data = (ScratchTillUpdateData)record;

		// Create the DELETE statement
		String sqlcmd = "DELETE FROM SCRATCHTILLUPDATE WHERE UPDATEID=? AND HOSTNAME=?";

		// Prepare statement
		ISQLFix stmt = server.getStatement(sqlcmd,tablename,STMT_UPDATE);

		// Set parameters
		int p = 0;
		stmt.setInteger(++p, data.updateUpdateID);
		if (data.tillHostName == null) stmt.setNull(++p, Types.VARCHAR); else stmt.setString(++p,data.tillHostName);

		return stmt;
	}

	/**
	 * Returns the update statement
	 */
	protected ISQLFix updateStatement(Object record) throws SQLException {

		// Check data
		ScratchTillUpdateData data = (ScratchTillUpdateData)record;

		// Create the SELECT statement
		String sqlcmd = "SELECT * FROM SCRATCHTILLUPDATE WHERE UPDATEID=? AND HOSTNAME=?";

		// Prepare statement
		ISQLFix stmt = server.getStatement(sqlcmd,tablename,STMT_ONCE);

		// Set parameters
		int p = 0;
		// Both columns are key columns, as hasNonKeyFields reports, so there is nothing to set.
		// This statement only selects the row by its full key, bound in UPDATEID, HOSTNAME order.
		stmt.setInteger(++p, data.updateUpdateID);
		if (data.tillHostName == null) stmt.setNull(++p, Types.VARCHAR); else stmt.setString(++p,data.tillHostName);

		return stmt;
	}

	/**
	 * Returns the insert statement
	 */
	protected ISQLFix insertStatement(Object record) throws SQLException {

		// Check data
		ScratchTillUpdateData data = (ScratchTillUpdateData)record;

		// Create the string for the INSERT
		int p = 0;
		// Values are bound in the column order listed here, UPDATEID then HOSTNAME.
		String sqlcmd = "INSERT INTO SCRATCHTILLUPDATE (";
		sqlcmd += "UPDATEID,HOSTNAME) VALUES (";
		sqlcmd += "?,?)";

		// Prepare statement
		ISQLFix stmt = server.getStatement(sqlcmd,tablename,STMT_UPDATE);

		// Set parameters
		stmt.setInteger(++p, data.updateUpdateID);
		if (data.tillHostName == null) stmt.setNull(++p, Types.VARCHAR); else stmt.setString(++p,data.tillHostName);

		return stmt;
	}

	/**
	 * Returns a ScratchTillUpdate from the SQL ResultSet
	 */
	protected Object unpackResult(ISQLFixResult results) throws SQLException {

		int n = 0;
		OpaqueData opaque = null;

		// Store columns in data set
		ScratchTillUpdateData data = new ScratchTillUpdateData(
			results.getString(++n),
			results.getInteger(++n),
			0,
			opaque);

		return data;
	}

	/**
	 * Returns a ScratchTillUpdate from a vector of column strings
	 */
	protected Object unpackResult(Vector results) throws SQLException {

		// Parse the column strings into the data set
		int n=0;
		// Column strings are expected in the same order as selectionClause: host name, then update
		// ID.
		ScratchTillUpdateData data = new ScratchTillUpdateData(
			ParseStringKey.parseString((String)results.elementAt(n++)),
			ParseStringKey.parseInteger((String)results.elementAt(n++)),
			0,
			null);

		return data;
	}

	/**
	 * Returns true if there are any non key fields for updating
	 */
	protected boolean hasNonKeyFields() {
		return false;
	}

	/**
	 * Returns the name of the table
	 */
	public String tableName() {
		return "SCRATCHTILLUPDATE";
	}

	/**
	 * Returns the column name for a field name
	 */
	public String translateFieldName(String name) {
		// Maps bean field names to column names. Any other name is resolved by the superclass.
		if (name.equals("tillHostName")) {
			return "HOSTNAME";
		} else if (name.equals("updateUpdateID")) {
			return "UPDATEID";
		}
		return super.translateFieldName(name);
	}

	/**
	 * Set the result types of the statement
	 */
	protected ISQLFix setResultTypes(ISQLFix stmt) throws SQLException {

		if (useSetResultTypes) {
			int n = 0;
			// Result types must follow the column order of selectionClause, HOSTNAME then
			// UPDATEID.
			stmt.setResultType(++n, Types.VARCHAR);
			stmt.setResultType(++n, Types.INTEGER);
		}
		return stmt;
	}

	/**
	 * Returns true if the entity type has BLOBs
	 */
	protected boolean hasBlobs() {
		// The table has no BLOB columns, so blob fetching and deletion have nothing extra to do.
		boolean retcode = false;
		return retcode;
	}

	/**
	 * Returns the statement to fetch the blobs of a record
	 */
	protected ISQLFix fetchBlobsStatement(Object record) throws SQLException {
		ScratchTillUpdateData data = (ScratchTillUpdateData)record;

		// Basic select and where clause
		String sqlcmd = getSelectionClause(true);
		sqlcmd += " SCRATCHTILLUPDATE.UPDATEID=? AND SCRATCHTILLUPDATE.HOSTNAME=?";

		// Prepare statement
		ISQLFix stmt = setResultTypes(server.getStatement(sqlcmd,tablename,STMT_ONCE));

		// Set the key values
		int p = 0;
		stmt.setInteger(++p,data.updateUpdateID);
		stmt.setString(++p,data.tillHostName);

		return stmt;
	}

	/**
	 * Delete any blobs associated with this resultset
	 */
	protected void deleteBlobs(ISQLFixResult results) throws SQLException {
		int n = 0;
	}

    public ISQLFix fetchConditionStatement(String where, String[] params)
    {
	return null;
    }

    public ISQLFix deleteConditionStatement(String where, String[] params)
    {
	return null;
    }

}

/*
 * Maps ScratchUpdateData records onto the SCRATCHUPDATE table, which holds one binary UPDATEDATA
 * column keyed by an integer UPDATEID, for the generic BasicSQLServer machinery. Each statement
 * creator builds SQL text from the shared selection and order clauses, gets a statement from
 * server.getStatement, declares result column types through setResultTypes and then binds key
 * values in placeholder order. Rows come back as ScratchUpdateData either through fetchQueryFix,
 * which walks the requested field list, or through the two unpackResult methods, which read the
 * data first and the ID second to match the SELECT column order.
 */
package uk.co.calvanex.system.till.server.Beanstore;

import java.math.BigDecimal;
import java.sql.SQLException;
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
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.server.ScratchUpdateData;

//------------------------------------------------------------------------------
// Server for ScratchUpdate table 

public class ScratchUpdateServer extends BasicSQLServer {

	protected static final BigDecimal ZERO = new BigDecimal(0);
	protected static final BigDecimal ONE = new BigDecimal(1);

	/**
	 * keyName and keyType are parallel arrays indexed by key position; the multi-key
	 * fetchOpenStatement reads both with the same index, so they must keep the same length and
	 * order.
	 */
	protected static final String keyName[] = { "SCRATCHUPDATE.UPDATEID" };

	protected static final int keyType[] = { java.sql.Types.INTEGER };

	/**
	 * The column order here, UPDATEDATA then UPDATEID, is relied on by setResultTypes, both
	 * unpackResult methods and deleteBlobs, which all treat position 1 as binary and position 2 as
	 * integer.
	 */
	protected static final String selectionClause = "SELECT SCRATCHUPDATE.UPDATEDATA"
			+ ",SCRATCHUPDATE.UPDATEID FROM SCRATCHUPDATE";

	protected static final String orderClause = "ORDER BY SCRATCHUPDATE.UPDATEID ASC";

	protected static final String orderClauseDesc = "ORDER BY SCRATCHUPDATE.UPDATEID DESC";

	/**
	 * Passed as the table argument to every server.getStatement call in this class.
	 */
	protected String tablename = "SCRATCHUPDATE";

	@Override
	public String getName() {
		return "ScratchUpdate";
	}

	public String getDatabaseClassName() {
		return "uk.co.calvanex.system.till.server.Beanstore.Database";
	}

	@Override
	public String getUser() {
		return null;
	}

	@Override
	public String getPassword() {
		return null;
	}

	//Query Preparers

	@Override
	public Vector fetchQueryFix(String clientName, QQuery query, INameTranslationEx ft) throws VException {
		// With no requested fields, both columns are fetched, data first; with no requested order,
		// rows come in ascending updateID order.
		if (query.getFields() == null) {
			QFields queryFields = new QFields();
      queryFields.addQField("IScratchUpdate","updateData");
      queryFields.addQField("IScratchUpdate","updateID");
			query.setFields(queryFields);
		}

		if (query.getOrder() == null) {
			QFields queryFields = new QFields();
      queryFields.addQField("IScratchUpdate","updateID");
			query.setOrder(queryFields);
		}

		QResultSet queryResult = fetchQueryImpl(query, ft);

		Vector scratchupdateVector = new Vector();
		while (queryResult.next()) {
			ScratchUpdateData scratchUpdate = new ScratchUpdateData();
			// fieldIndex advances only when a field is read, so result column positions follow the
			// order of the query's field list; any field other than the two known ones aborts the
			// whole fetch with a VException.
			Vector fields = query.getFields().getVector();
			int fieldIndex = 0;
			for (int index = 0; index < fields.size(); index++) {
				QField field = (QField) fields.elementAt(index);
				if (field.equals("IScratchUpdate", "updateData")) {
					scratchUpdate.updateData = (ITillData) queryResult.getBinary(fieldIndex++);
				} else if (field.equals("IScratchUpdate", "updateID")) {
					scratchUpdate.updateID = queryResult.getInt(fieldIndex++);
				} else {
					throw new VException("ScratchUpdateServer.fetchQuery unknown field " + field);
				}
			}
			// Each fetched record gets _action 0, the same value both unpackResult methods pass to
			// the constructor.
			scratchUpdate._action = 0;
			scratchupdateVector.add(scratchUpdate);
		}
		return scratchupdateVector;
	}

	@Override
	protected QStatement convertQuery(QQuery query) {
		return null;
	}

	/**
	 * Callers append their condition after a further space, so fetchEqualStatement produces "...
	 * FROM SCRATCHUPDATE WHERE  SCRATCHUPDATE.UPDATEID=?".
	 */
	protected String getSelectionClause(boolean where) {
		String pre = selectionClause;

		if (where)
			pre += " WHERE ";

		return pre;
	}

	//Statement Creators

	@Override
	protected ISQLFix fetchEqualStatement(Object key[]) throws SQLException {
		String query = getSelectionClause(true) + " SCRATCHUPDATE.UPDATEID=?";

		ISQLFix statement = setResultTypes(server.getStatement(query, tablename, STMT_ONCE));

		int parm = 0;

		parm = 0;
		// A null key binds SQL NULL, and under standard SQL "UPDATEID=NULL" matches no row, so a
		// null key returns nothing.
		if (key[parm] == null) {
			statement.setNull(parm + 1, java.sql.Types.INTEGER);
		} else {
			statement.setInteger(parm + 1, (Integer) key[parm]);
		}
		parm++;

		return statement;
	}

	@Override
	protected ISQLFix fetchByStatement(String field, Object value) throws SQLException {
		ISQLFix statement = null;

		// updateID is the only supported field name; any other name falls through to the
		// SQLException below.
		if (field.equals("updateID")) {
			String query = getSelectionClause(true) + " SCRATCHUPDATE.UPDATEID=? " + orderClause;

			statement = setResultTypes(server.getStatement(query, tablename, STMT_ONCE));
			
	            
	  		if (value == null) {
				statement.setNull(1, java.sql.Types.INTEGER);
			} else {
				statement.setInteger(1, (Integer) value);
			}
			
	        
			
			return statement;
		}
	
		throw new SQLException("fetchBy " + field + " not implemented");
	}

	@Override
	protected ISQLFix fetchAllStatement() throws SQLException {
		String query = getSelectionClause(false) + " " + orderClause;

		ISQLFix statement = setResultTypes(server.getStatement(query, tablename, STMT_ONCE));

		return statement;
	}

	@Override
	protected ISQLFix fetchConditionStatement(String condition) throws SQLException {
		

		// The condition text goes in verbatim after WHERE, so it must be valid SQL over the
		// SCRATCHUPDATE columns.
		String query = getSelectionClause(true) + " " + condition + " " + orderClause;

		return setResultTypes(server.getStatement(query, tablename, STMT_MULTI));
	}

	@Override
	protected ISQLFix fetchConditionExStatement(String condition) throws SQLException {
		

		// No WHERE is added here, so the condition must supply its own WHERE or other clause
		// before the ORDER BY.
		String query = getSelectionClause(false) + " " + condition + " " + orderClause;

		return setResultTypes(server.getStatement(query, tablename, STMT_MULTI));
	}

	@Override
	protected ISQLFix fetchConditionStatement(Object key, String condition) throws SQLException {
		// The key acts as an inclusive lower bound on UPDATEID, ANDed with the caller's condition,
		// with rows in ascending order.
		String query = getSelectionClause(true) + " SCRATCHUPDATE.UPDATEID>=? AND " + condition + " "
				+ orderClause;

		ISQLFix statement = setResultTypes(server.getStatement(query, tablename, STMT_MULTI));

		int parm = 0;

		parm = 0;
		if (key == null) {
			statement.setNull(++parm, java.sql.Types.INTEGER);
		} else {
			statement.setInteger(++parm, (Integer) key);
		}
		parm++;

		return statement;
	}

	@Override
	protected ISQLFix fetchOpenStatement(boolean descending) throws SQLException {
		String query;
		ISQLFix statement;

		if (descending)
			query = getSelectionClause(false) + " " + orderClauseDesc;
		else
			query = getSelectionClause(false) + " " + orderClause;

		statement = setResultTypes(server.getStatement(query, tablename, STMT_MULTI));

		return statement;
	}

	@Override
	protected ISQLFix fetchOpenStatement(Object key, boolean descending) throws SQLException {
		String query;
		ISQLFix statement;

		if (descending) {
			// Descending returns rows at or below the key, highest first; ascending returns rows
			// at or above it, lowest first.
			query = getSelectionClause(true) + " SCRATCHUPDATE.UPDATEID<=? " + orderClauseDesc;

			statement = setResultTypes(server.getStatement(query, tablename, STMT_MULTI));
		} else {
			query = getSelectionClause(true) + " SCRATCHUPDATE.UPDATEID>=? " + orderClause;

			statement = setResultTypes(server.getStatement(query, tablename, STMT_MULTI));
		}

		int parm = 0;

		parm = 0;
		if (key == null) {
			statement.setNull(++parm, java.sql.Types.INTEGER);
		} else {
			statement.setInteger(++parm, (Integer) key);
		}
		parm++;

		return statement;
	}

	@Override
	protected ISQLFix fetchOpenStatement(Object key[], int equalCount, int greaterCount, boolean descending) throws SQLException {
		StringBuffer query;

		// WHERE is added only when at least one comparison follows; with both counts zero the
		// result is a plain ordered select of every row.
		boolean where = (equalCount > 0 || greaterCount > 0);

		query = new StringBuffer(getSelectionClause(where));

		query.append(" ");

		for (int count = 0; count < equalCount; count++) {
			if (count > 0)
				query.append(" AND ");
			query.append(keyName[count]).append("=?");
		}

		// Each pass adds a parenthesised OR group over key columns equalCount to equalCount+count,
		// and every group but the last ends in a non-strict comparison. With equalCount 0,
		// greaterCount 1 and ascending order, the text is "(SCRATCHUPDATE.UPDATEID>?)". Since
		// keyName has one entry, equalCount plus greaterCount can be at most 1 here.
		for (int count = 0; count < greaterCount; count++) {
			query.append(count == 0 && equalCount == 0 ? "(" : " AND (");
			for (int nest = 0; nest <= count; nest++) {
				if (nest > 0)
					query.append(" OR ");
				query.append(keyName[equalCount + nest]).append(descending ? "<" : ">");
				if (count < greaterCount - 1 && nest == count)
					query.append("=");
				query.append("?");
			}
			query.append(")");
		}

		if (descending)
			query.append(" ").append(orderClauseDesc);
		else
			query.append(" ").append(orderClause);

		ISQLFix statement = setResultTypes(server.getStatement(query.toString(), tablename, STMT_MULTI));

		// Set statement parameters

		int parm = 0;

		for (int index = 0; index < equalCount; index++) {
			if (key[index] == null) {
				statement.setNull(++parm, keyType[index]);
			} else {
				statement.setObject(++parm, key[index]);
			}
		}

		// Binding mirrors the placeholders: first the equality keys, then for each group the keys
		// from equalCount up to equalCount+count, so the same key value is bound once per group.
		for (int count = 0; count < greaterCount; count++) {
			for (int nest = 0; nest <= count; nest++) {
				if (key[equalCount + nest] == null) {
					statement.setNull(++parm, keyType[equalCount + nest]);
				} else {
					statement.setObject(++parm, key[equalCount + nest]);
				}
			}
		}

		return statement;
	}

	@Override
	protected ISQLFix deleteAllStatement() throws SQLException {
		String query = "DELETE FROM SCRATCHUPDATE";

		return server.getStatement(query, tablename, STMT_UPDATE);
	}

	@Override
	protected ISQLFix deleteStatement(Object record) throws SQLException {
		ScratchUpdateData scratchupdate = (ScratchUpdateData) record;

		// Only updateID is bound, so the ID alone selects the row to delete and the record's data
		// is not compared.
		String query = "DELETE FROM SCRATCHUPDATE WHERE UPDATEID=?";

		ISQLFix statement = server.getStatement(query, tablename, STMT_UPDATE);

		int parm = 0;

		statement.setInteger(++parm, scratchupdate.updateID);

		return statement;
	}

	@Override
	protected ISQLFix updateStatement(Object record) throws SQLException {
		ScratchUpdateData scratchupdate = (ScratchUpdateData) record;

		String query = "UPDATE SCRATCHUPDATE SET ";
		query += "UPDATEDATA=? WHERE UPDATEID=?";

		ISQLFix statement = server.getStatement(query, tablename, STMT_UPDATE);

		int parm = 0;

		// A null updateData is stored as SQL NULL typed BINARY; otherwise the object is handed to
		// setBinary.
		if (scratchupdate.updateData == null) {
			statement.setNull(++parm, java.sql.Types.BINARY);
		} else {
			statement.setBinary(++parm, scratchupdate.updateData);
		}

		statement.setInteger(++parm, scratchupdate.updateID);

		return statement;
	}

	@Override
	protected ISQLFix insertStatement(Object record) throws SQLException {
		ScratchUpdateData scratchupdate = (ScratchUpdateData) record;

		String query = "INSERT INTO SCRATCHUPDATE (";
		query += "UPDATEID,UPDATEDATA) VALUES (";
		query += "?,?)";

		ISQLFix statement = server.getStatement(query, tablename, STMT_UPDATE);

		int parm = 0;

		// The ID is bound first and the data second, matching this column list, which is the
		// reverse of the SELECT column order.
		statement.setInteger(++parm, scratchupdate.updateID);

		if (scratchupdate.updateData == null) {
			statement.setNull(++parm, java.sql.Types.BINARY);
		} else {
			statement.setBinary(++parm, scratchupdate.updateData);
		}

		return statement;
	}

	//Record Creators

	@Override
	protected Object unpackResult(ISQLFixResult fix) throws SQLException {
		int parm = 0;
		OpaqueData bd = null;
		// Position 1 is read as binary and position 2 as integer, matching selectionClause; the
		// constructor receives data, ID, an action of 0 and no opaque data.
		ScratchUpdateData scratchupdate = new ScratchUpdateData((ITillData)fix.getBinary(++parm), fix.getInteger(++parm), 0, bd);
		return scratchupdate;
	}
    
	@Override
	protected Object unpackResult(Vector result) throws SQLException {
		int parm = 0;
		// Same order as the statement-based unpack, but each column arrives as a string and is
		// parsed by ParseStringKey before conversion.
		return new ScratchUpdateData((ITillData) ParseStringKey.parseBinary((String) result.elementAt(parm++)), ParseStringKey
				.parseInteger((String) result.elementAt(parm++)), 0, null);
	}

	@Override
	protected boolean hasNonKeyFields() {
		return true;
	}

	@Override
	public String tableName() {
		return "SCRATCHUPDATE";
	}

	@Override
	public String translateFieldName(String fieldName) {
		// Maps the bean property names used in queries to column names; any other name is resolved
		// by the superclass.
		if (fieldName.equals("updateData"))
			return "UPDATEDATA";
		if (fieldName.equals("updateID"))
			return "UPDATEID";
		return super.translateFieldName(fieldName);
	}

	//--------------------------------------------------------------------------------
	// Blob Support

	protected ISQLFix setResultTypes(ISQLFix statement) throws SQLException {
		// When the inherited useSetResultTypes flag is set, the two result columns are typed in
		// selectionClause order. Only SELECT statements pass through here; insert, update and
		// delete return no rows.
		if (useSetResultTypes) { 

			int parm = 0;
			statement.setResultType(++parm, java.sql.Types.BINARY);
			statement.setResultType(++parm, java.sql.Types.INTEGER);
		}

		return statement;
	}

	@Override
	protected boolean hasBlobs() {
		boolean retcode = false;
		retcode = true;
		return retcode;
	}

	@Override
	protected ISQLFix fetchBlobsStatement(Object record) throws SQLException {
		ScratchUpdateData scratchupdate = (ScratchUpdateData) record;

		// Reselects the full row for the record's updateID, typed like any other fetch.
		String query = getSelectionClause(true) + " SCRATCHUPDATE.UPDATEID=?";

		ISQLFix statement = setResultTypes(server.getStatement(query, tablename, STMT_ONCE));

		int parm = 0;

		statement.setInteger(++parm, scratchupdate.updateID);
		return statement;
	}

	@Override
	protected void deleteBlobs(ISQLFixResult fix) throws SQLException {
		int parm = 0;

		// Position 1 is UPDATEDATA in selectionClause, the table's only binary column.
		fix.deleteBlob(++parm);

		parm++;
	}

	@Override
	public ISQLFix fetchConditionStatement(String condition, String[] fields) {
		return null;
	}

	@Override
	public ISQLFix deleteConditionStatement(String condition, String[] fields) {
		return null;
	}

}

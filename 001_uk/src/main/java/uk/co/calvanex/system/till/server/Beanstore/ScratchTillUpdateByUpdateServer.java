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

public class ScratchTillUpdateByUpdateServer extends BasicSQLServer {
	protected static final BigDecimal ZERO = new BigDecimal(0);
	protected static final BigDecimal ONE  = new BigDecimal(1);

	/* Notes:
	   i) key columns in key order, with SCRATCHTILLUPDATE. as prefix
	*/
	protected static final String[] keyName = {
		"SCRATCHTILLUPDATE.UPDATEID",
		"SCRATCHTILLUPDATE.HOSTNAME"
	};
	
	/* Notes:
	   i) SQL types of the key columns above
	*/
	protected static final int[] keyType = {
		Types.INTEGER,
		Types.VARCHAR
	};
	
	protected static final String selectionClause = "SELECT SCRATCHTILLUPDATE.HOSTNAME,SCRATCHTILLUPDATE.UPDATEID " + 
							"FROM SCRATCHTILLUPDATE";
	
	/* Notes:
	   i) must refer to keyName above
	   ii) descending version in orderClauseDesc
	*/
	protected static final String orderClause = "ORDER BY " +
						    "SCRATCHTILLUPDATE.UPDATEID ASC," +
						    "SCRATCHTILLUPDATE.HOSTNAME ASC";
	protected static final String orderClauseDesc = "ORDER BY " +
						        "SCRATCHTILLUPDATE.UPDATEID DESC," +
						        "SCRATCHTILLUPDATE.HOSTNAME DESC";
	
	protected String tablename = "SCRATCHTILLUPDATE";

public String getName() { return "ScratchTillUpdateByUpdate"; }

public String getDatabaseClassName() { return "uk.co.calvanex.system.till.server.Beanstore.Database"; }
public String getUser()              { return null; }
public String getPassword()          { return null; }

public Vector fetchQueryFix(String className, QQuery query, INameTranslationEx translation) throws VException {
	if ( query.getFields() == null ) {
		QFields fields = new QFields();
		fields.addQField("IScratchTillUpdate", "tillHostName");
		fields.addQField("IScratchTillUpdate", "updateUpdateID");
		query.setFields(fields);
	}
	if ( query.getOrder() == null ) {
		QFields order = new QFields();
		order.addQField("IScratchTillUpdate", "updateUpdateID");
		order.addQField("IScratchTillUpdate", "tillHostName");
		query.setOrder(order);
	}
	QResultSet results = fetchQueryImpl(query, translation);
	Vector vector = new Vector();
	while ( results.next() ) {
		ScratchTillUpdateData data = new ScratchTillUpdateData();
		Vector fields = query.getFields().getVector();
		for ( int i = 0 ; i < fields.size() ; i++ ) {
			QField field = (QField)fields.elementAt(i);
			if ( field.equals("IScratchTillUpdate", "tillHostName" ) ) {
				data.tillHostName = results.getString(i);
			}
			else if ( field.equals("IScratchTillUpdate", "updateUpdateID" ) ) {
				data.updateUpdateID = results.getInt(i);
			}
			else  {
				throw new VException("ScratchTillUpdateServer.fetchQuery unknown field " + field);
			}
		}
		data._action = 0;
		vector.add(data);
	}
	return vector;
}
protected QStatement convertQuery(QQuery query) { return null; }

/**
 * Select command
 */
protected String getSelectionClause(boolean hasWhere) {
	String str = selectionClause;
	if ( hasWhere ) {
		str += " WHERE ";
	}
	return str;
}

/**
 * Fetch amending built statements, result types must be set
 */
protected  ISQLFix fetchEqualStatement(Object[] key) throws SQLException 
{
	ISQLFix stmt = setResultTypes(server.getStatement(getSelectionClause(true) + 
							     " SCRATCHTILLUPDATE.UPDATEID=? " + 
							     "AND " + 
							     "SCRATCHTILLUPDATE.HOSTNAME=?", 
			      tablename, 
			      STMT_ONCE)); 
	int parm = 0;
	int i=0;

	if (key[i] == null) { parm++; stmt.setNull(parm, Types.INTEGER); }
	else                { parm++; stmt.setInteger(parm, (Integer)key[i]); }
	i++;
	if (key[i] == null) { parm++; stmt.setNull(parm, Types.VARCHAR); }
	else                { parm++; stmt.setString (parm,  (String)key[i]); }
	i++;

	return stmt;
}

/**
 * Fetch amending built statements, result types must be set
 */
protected  ISQLFix fetchByStatement(String name, Object key) throws SQLException 
{
	ISQLFix stmt = null;

	/* Notes: 
	   i) one branch per "fetchBy" name
	*/
	if ( name.equals("update" ) )
	{
		stmt = setResultTypes(server.getStatement(getSelectionClause(true) + 
							  " SCRATCHTILLUPDATE.UPDATEID=? " +
							  orderClause, 
							  tablename, 
							  STMT_ONCE));

		if ( ((Object[])key)[0] == null )
			stmt.setNull(1, Types.INTEGER);
		else
			stmt.setInteger(1, (Integer)((Object[])key)[0]);
	}
	else if ( name.equals("till" ) )
	{
		stmt = setResultTypes(server.getStatement(getSelectionClause(true) + 
							  " SCRATCHTILLUPDATE.HOSTNAME=? " +
							  orderClause, 
							  tablename, 
							  STMT_ONCE));

		if ( ((Object[])key)[0] == null )
			stmt.setNull(1, Types.VARCHAR);
		else
			stmt.setString(1, (String)((Object[])key)[0]);
	}
	else
	{
		throw new SQLException("fetchBy " + name + " not implemented");
	}
	return stmt;
}

/** 
 * Get all statement 
 */
protected  ISQLFix fetchAllStatement() throws SQLException 
{
	return setResultTypes(server.getStatement(getSelectionClause(false) + 
						  " " +
						  orderClause, tablename, STMT_ONCE));
}

/**
 * fetchCondition Statement, NB <br>
 * very dangerous - no query preparation, etc.
 */
protected  ISQLFix fetchConditionStatement(String condition) throws SQLException 
{
	return setResultTypes(server.getStatement(getSelectionClause(true) + 
						  " " +
						  condition + 
						  " " +
						  orderClause, tablename, STMT_MULTI));
}

/**
 * fetchCondition Statement, NB <br>
 * very dangerous - no query preparation, etc.
 */
protected  ISQLFix fetchConditionExStatement(String condition) throws SQLException 
{
	return setResultTypes(server.getStatement(getSelectionClause(false) + 
						  " " +
						  condition + 
						  " " +
						  orderClause, tablename, STMT_MULTI));
}

protected  ISQLFix fetchConditionStatement(Object fromkey, String condition) throws SQLException 
{
	ISQLFix stmt = setResultTypes(server.getStatement(getSelectionClause(true) + 
							     " SCRATCHTILLUPDATE.UPDATEID>=? AND " +
							     condition +
							     " " +
							     orderClause, 
							     tablename, 
							     STMT_MULTI));
	if ( fromkey == null )
		stmt.setNull(1, Types.INTEGER);
	else
		stmt.setInteger(1, (Integer)fromkey);
	return stmt;
}
/** 
 * Fetch open statement, result types must be set, descent means descending order
 */
protected  ISQLFix fetchOpenStatement(boolean descent) throws SQLException 
{
	if ( descent )
		return setResultTypes(server.getStatement(getSelectionClause(false) + 
											   " " +
											   orderClauseDesc, tablename, STMT_MULTI));
	else
		return setResultTypes(server.getStatement(getSelectionClause(false) + 
							  " " +
							  orderClause, tablename, STMT_MULTI));
}

/**
 * Fetch open statement, fetchKey table based on key (>= or <=)
 */
protected  ISQLFix fetchOpenStatement(Object fromkey, boolean descent) throws SQLException 
{
	ISQLFix stmt;
	if ( descent )
		stmt = setResultTypes(server.getStatement(getSelectionClause(true) + 
								" SCRATCHTILLUPDATE.UPDATEID<=? " +
								orderClauseDesc, 
								tablename, 
								STMT_MULTI));
	else {
		stmt = setResultTypes(server.getStatement(getSelectionClause(true) + 
								" SCRATCHTILLUPDATE.UPDATEID>=? " +
								orderClause, 
								tablename, 
								STMT_MULTI));
	}
	if ( fromkey == null )
		stmt.setNull(1, Types.INTEGER);
	else
		stmt.setInteger(1, (Integer)fromkey);
	return stmt;
}

/**
 * Fetch open statement, fetch table based on key (>= or <=), NB <br>
 * ( must itself have index on array of keyName - see above )  <br>
 * @param fromkey is the array of key objects (up to keyName.length) <br>
 * @param nmatch is the number of objects at the start of the key that match exactly <br>
 * i.e. if you have primary key table = "A,B,C,D" then an nmatch of 2 means "A=?" and "B=?" <br>
 * @param nexceed is the number of objects after the matched ones that must exceed <br>
 * if nmatch was 2 and nexceed was 2, then this means "A=? AND B=? AND (C>=?) AND (C>? OR D>?)" <br>
 * if nexceed was 1, then this means "A=? AND B=? AND (C>?)" <br>
 * if nexceed was 0, then this means "A=? AND B=?" <br>
 * @param descent if true reverses exceed operators (< or <=), i.e. descending version
 */
protected ISQLFix fetchOpenStatement(Object[] fromkey, int nmatch, int nexceed, boolean descent) throws SQLException 
{
	int i,j;

	StringBuffer str = new StringBuffer(getSelectionClause(nmatch>0||nexceed>0));

	str.append(" ");
	for ( i = 0 ; i < nmatch ; i++ ) {
		if (i > 0)
			str.append(" AND ");
		str.append(keyName[i]).append("=?");
	}
	for ( i = 0 ; i < nexceed ; i++ ) {
		if (i == 0 && nmatch == 0)
			str.append("(");
		else
			str.append(" AND (");
		for ( j = 0 ; j <= i ; j++ ) {
			if (j > 0)
				str.append(" OR ");
			str.append(keyName[nmatch + j]).append(descent?"<":">");
			if (i < nexceed - 1) {
				if (j == i)
					str.append("=");
			}
			str.append("?");
		}
		str.append(")");
	}
	if (descent)
		str.append(" ").append(orderClauseDesc);
	else
		str.append(" ").append(orderClause);

	ISQLFix stmt = setResultTypes(server.getStatement(str.toString(), 
							     tablename, 
							     STMT_MULTI));
	int parm = 0;
	for ( i = 0 ; i < nmatch ; i++ ) {
		if ( fromkey[i]==null)
			{ parm++; stmt.setNull(parm, keyType[i]); }
		else
			{ parm++; stmt.setObject(parm, fromkey[i]); }
	}
	for ( i = 0 ; i < nexceed ; i++ ) {
		for ( j = 0 ; j <= i ; j++ ) {
			if ( fromkey[nmatch + j]==null)
				{ parm++; stmt.setNull(parm, keyType[nmatch + j]); }
			else
				{ parm++; stmt.setObject(parm, fromkey[nmatch + j]); }
		}
	}

	return stmt;
}
	
/**
 * Delete statement
 */
protected ISQLFix deleteAllStatement() throws SQLException 
{
	ISQLFix stmt = null;

	stmt = server.getStatement("DELETE FROM SCRATCHTILLUPDATE", 
				   tablename, 
				   STMT_UPDATE);

	return stmt;
}

protected  ISQLFix deleteStatement(Object obj) throws SQLException 
{
	ScratchTillUpdateData data = (ScratchTillUpdateData)obj;
	int parm = 0;
	ISQLFix stmt = server.getStatement("DELETE FROM SCRATCHTILLUPDATE " +
					   "WHERE UPDATEID=? AND HOSTNAME=?", 
					   tablename, 
					   STMT_UPDATE);
	parm++; stmt.setInteger(parm, data.updateUpdateID);
	if ( data.tillHostName == null ) { parm++; stmt.setNull(parm, Types.VARCHAR); }
	else                             { parm++; stmt.setString (parm, data.tillHostName); }
	return stmt;
}

/**
 * Update statement
 */
protected  ISQLFix updateStatement(Object obj) throws SQLException 
{
	ScratchTillUpdateData data = (ScratchTillUpdateData)obj;
	int parm = 0;
	ISQLFix stmt = server.getStatement("SELECT * FROM SCRATCHTILLUPDATE " + 
								   "WHERE UPDATEID=? AND HOSTNAME=?",
								   tablename, 
								   STMT_ONCE);
	parm++; stmt.setInteger(parm, data.updateUpdateID);
	if ( data.tillHostName == null ) { parm++; stmt.setNull(parm, Types.VARCHAR); }
	else                             { parm++; stmt.setString (parm, data.tillHostName); }
	return stmt;
}

/**
 * Insert statement
 */
protected  ISQLFix insertStatement(Object obj) throws SQLException 
{
	ScratchTillUpdateData data = (ScratchTillUpdateData)obj;
	int parm = 0;

	String sql = "INSERT INTO SCRATCHTILLUPDATE (";
	sql += "UPDATEID,HOSTNAME) VALUES (";
	sql += "?,?)";
	ISQLFix stmt = server.getStatement(sql, tablename, STMT_UPDATE);
	parm++; stmt.setInteger(parm, data.updateUpdateID);
	if ( data.tillHostName == null ) { parm++; stmt.setNull(parm, Types.VARCHAR); }
	else                             { parm++; stmt.setString (parm, data.tillHostName); }
	return stmt;
}

/**
 * Unpack results
 */
protected Object unpackResult(ISQLFixResult results) throws SQLException 
{
	int parm = 0;
	OpaqueData opaque = null;
	ScratchTillUpdateData data = new ScratchTillUpdateData(results.getString(++parm), results.getInteger(++parm), 0,
			opaque);

	return data;
}

/**
 * Unpack results
 */
protected Object unpackResult(Vector results) throws SQLException 
{
	int parm = 0;
	return new ScratchTillUpdateData(ParseStringKey.parseString((String)results.elementAt(parm++)),
			ParseStringKey.parseInteger((String)results.elementAt(parm++)), 0, null);
}

/**
 * Whether the above table contains non-Key fields
 */
protected boolean hasNonKeyFields() { return false; }
	
/**
 * Table name
 */
public String tableName() { return "SCRATCHTILLUPDATE"; }

public String translateFieldName(String f) 
{ 
	if ( f.equals("tillHostName") ) { return "HOSTNAME"; }
	else 
	if ( f.equals("updateUpdateID") ) { return "UPDATEID"; }
	else
	return super.translateFieldName(f); 
}
protected ISQLFix setResultTypes(ISQLFix statement) throws SQLException {
	if ( useSetResultTypes ) {
		int field = 0;
		statement.setResultType(++field, Types.VARCHAR);
		statement.setResultType(++field, Types.INTEGER);
	}
	return statement;
}
/*
 * Fetch table having opaque fields (i.e. objects which cannot be decoded but can be retrieved) <br>
 * ONLY needed where BLOBS must be retrieved but more to the point loaded efficiently, 
 * i.e. we want to retrieve blobs as they are needed
 */
protected  boolean hasBlobs() {
	boolean exists = false;
	return exists;
}
protected  ISQLFix fetchBlobsStatement(Object obj) throws SQLException {
	ScratchTillUpdateData data = (ScratchTillUpdateData)obj;
	ISQLFix stmt = setResultTypes(
			      server.getStatement(
						  getSelectionClause(true) +
						  " " + "SCRATCHTILLUPDATE.UPDATEID=? "  +
						  "AND " + "SCRATCHTILLUPDATE.HOSTNAME=?" 
						  ,
						  /* orderClause not required as single record returned */
						  tablename, 
						  STMT_ONCE
						  )
			      );
	int parm = 0;
	parm++; 
	stmt.setInteger(parm, data.updateUpdateID);
	parm++; 
	stmt.setString(parm, data.tillHostName);
	return stmt;
}
protected  void deleteBlobs(ISQLFixResult results) throws SQLException {
	/* no blob columns to delete */
	int parm = 0;
	parm++;
	parm++;
}
public ISQLFix fetchConditionStatement(String str, String[] globals) { 
	/* not implemented yet */
	return null;
}
public ISQLFix deleteConditionStatement(String str, String[] globals) { 
	/* not implemented yet */
	return null;
}
}

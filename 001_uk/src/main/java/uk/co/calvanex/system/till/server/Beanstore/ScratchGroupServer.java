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
import uk.co.calvanex.system.till.server.ScratchGroupData;

/**
 * Maps ScratchGroupData objects to the SCRATCHGROUP table, whose single key column is GROUPNAME,
 * bound as type 12 (VARCHAR) whenever a key value is null.
 */
public class ScratchGroupServer extends BasicSQLServer {

    protected static final BigDecimal ZERO = new BigDecimal(0);
    protected static final BigDecimal ONE = new BigDecimal(1);
    /** Stores key field names. */
    protected static final String []keyName = { "SCRATCHGROUP.GROUPNAME", };
    /** Stores key field types taken from the java.sql.Types class. */
    protected static final int []keyType = { Types.VARCHAR, };
    // Strings containing the various components used to create SQL statements.
    /** Stores initial part of the SQL select statement. */
    protected static final String selectionClause = "SELECT SCRATCHGROUP.UPDATEID,SCRATCHGROUP.GROUPNAME,SCRATCHGROUP.OUTOFDATECOUNT " + "FROM SCRATCHGROUP";
    /** Stores the SQL clause used for ascending sort order. */
    protected static final String orderClause = "ORDER BY SCRATCHGROUP.GROUPNAME ASC";
    /** Stores the SQL clause used for descending sort order. */
    protected static final String orderClauseDesc = "ORDER BY SCRATCHGROUP.GROUPNAME DESC";
    /**
     * Passed with every SQL string to server.getStatement, alongside the hard-coded table name in
     * the SQL itself.
     */
    protected String tablename = "SCRATCHGROUP";

    /** Return the name for this class. */
    public String getName() {
        return "ScratchGroup";
    }

    /** Return the name of the database class to use. */
    public String getDatabaseClassName() {
        return "uk.co.calvanex.system.till.server.Beanstore.Database";
    }

    /** Return the user to attach to the database with, or <code>null</code> for no user. */
    public String getUser() {
        return null;
    }

    /** Return the password to attach to the database with, or <code>null</code> for no password. */
    public String getPassword() {
        return null;
    }

    /** Return a <code>Vector</code> of <code>ScratchGroupData</code> objects for the rows
    matching <code>where</code>. Only the fields requested by the query are filled in;
    when no fields are requested, all fields are fetched. */
    public Vector fetchQueryFix(String originator,
        QQuery where,
        INameTranslationEx nameTranslation) throws VException {
        // Default to all fields and key order when the query does not specify them.
        if (where.getFields() == null) {
            // The order added here sets the column order of the result set, because the unpacking
            // loop below reads column i for field i.
            QFields qFields = new QFields();
            qFields.addQField("IScratchGroup", "completeUpdateUpdateID");
            qFields.addQField("IScratchGroup", "groupName");
            qFields.addQField("IScratchGroup", "outOfDateCount");
            where.setFields(qFields);
        }
        // Defaults to ascending group name, the same order that orderClause gives the
        // statement-based fetches.
        if (where.getOrder() == null) {
            QFields order = new QFields();
            order.addQField("IScratchGroup", "groupName");
            where.setOrder(order);
        }
        QResultSet data = fetchQueryImpl(where, nameTranslation);
        // Unpack data.
        Vector returnData = new Vector();
        while (data.next()) {
            ScratchGroupData tmp = new ScratchGroupData();
            // Columns are read by their position in the requested field list, from zero, not by
            // the fixed selectionClause order, so a partial field list still lines up.
            Vector fields = where.getFields().getVector();
            for (int i = 0; i < fields.size(); i++) {
                QField qField = (QField)fields.elementAt(i);
                if (qField.equals("IScratchGroup", "completeUpdateUpdateID")) {
                    tmp.completeUpdateUpdateID = data.getInt(i);
                } else if (qField.equals("IScratchGroup", "groupName")) {
                    tmp.groupName = data.getString(i);
                } else if (qField.equals("IScratchGroup", "outOfDateCount")) {
                    tmp.outOfDateCount = data.getInt(i);
                } else {
                    // A field that belongs to another interface, or that this table lacks, aborts
                    // the whole fetch rather than being skipped.
                    throw new VException("ScratchGroupServer.fetchQuery unknown field " + qField);
                }
            }
            tmp._action = 0;
            returnData.add(tmp);
        }
        // Finish up.
        return returnData;
    }

    protected QStatement convertQuery(QQuery qQuery) {
        return null;
    }

    /** Return this class's initial SQL string. */
    protected String getSelectionClause(boolean includeWhere) {
        // This local shadows the static clause, so the shared constant is never modified.
        String selectionClause = ScratchGroupServer.selectionClause;
        if (includeWhere) {
            // With includeWhere true, callers append a bare condition; with false, any condition
            // must supply its own WHERE keyword.
            selectionClause = selectionClause + " WHERE ";
        }
        return selectionClause;
    }

    /** Return a <code>Statement</code> object to fetch an
    <code>ScratchGroupData</code> record with the specified key
    field values.
    <P>The parameter <code>key</code> stores the key of the row to fetch.
    @param key Stores the key field values of <code>ScratchGroupData</code>.
    @return A <code>Statement</code> object to fetch one row of data. */
    protected ISQLFix fetchEqualStatement(Object [] key) throws SQLException {
        ISQLFix statement =
            setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHGROUP.GROUPNAME=?", tablename, STMT_ONCE));
        int count = 0;
        int i = 0;
        // Only key[0] is bound, because the table has a single key column.
        if (key[i] == null) {
            statement.setNull(++count, Types.VARCHAR);
        } else {
            statement.setString(++count, (String)key[i]);
        }
        ++i;
        return statement;
    }

    /** Return a <code>ISQLFix</code> object to fetch an
    <code>ScratchGroupData</code> record. The selection is made on the name of the
    key field specified by <code>where</code> with key value equal to the value
    specified by <code>value</code>.
    @param  where Stores the name of the field by which we are searching.
    @param value Stores the value of the corresponding field for the row being
    searched for.
    @return A <code>Statement</code> that will fetch the required data. */
    protected ISQLFix fetchByStatement(String where,
        Object value) throws SQLException {
        ISQLFix statement = null;
        // groupName is the only supported fetch-by field; any other name throws SQLException.
        if (where.equals("groupName")) {
            statement = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHGROUP.GROUPNAME=? " + orderClause, tablename, STMT_ONCE));
            if (value == null) {
                statement.setNull(1, Types.VARCHAR);
            } else {
                statement.setString(1, (String)value);
            }
        } else {
            throw new SQLException("fetchBy " + where + " not implemented");
        }

        return statement;
    }

    /** Return a <code>Statement</code> object to fetch all
    <code>ScratchGroupData</code> records sorted according to
    the key value in ascending order.
    @return A <code>Statement</code> fetching all records. */
    protected ISQLFix fetchAllStatement() throws SQLException {
        return setResultTypes(server.getStatement(getSelectionClause(false) + " " + orderClause, tablename, STMT_ONCE));
    }

    /** Return a <code>Statement</code> object to fetch all
    <code>ScratchGroupData</code> records matching a condition. <code>condStr</code> is
    the SQL expression placed after the WHERE keyword.
    @param condStr A <code>String</code> containing the condition string.
    @return A <code>Statement</code> object to use to return the
    result set of all records. */
    protected ISQLFix fetchConditionStatement(String condStr) throws
        SQLException {
        return setResultTypes(server.getStatement(getSelectionClause(true) + " " + condStr + " " + orderClause, tablename, STMT_MULTI));
    }

    /** Return a <code>Statement</code> object to fetch all
    <code>ScratchGroupData</code> records matching a condition. <code>condStr</code> is
    appended directly after the selection clause, so it must supply its own WHERE keyword.
    @param condStr A <code>String</code> containing the condition string.
    @return A <code>Statement</code> fetching the required record set. */
    protected ISQLFix fetchConditionExStatement(String condStr) throws
        SQLException {
        return setResultTypes(server.getStatement(getSelectionClause(false) + " " + condStr + " " + orderClause, tablename, STMT_MULTI));
    }

    /** Return a <code>Statement</code> object to fetch all records
    starting with key that also match the conditions.
    @param startSearch  Stores start of search by this key.
    @param condStr String containing condition.
    @return A <code>Statement</code> fetching the required
    <code>ScratchGroupData</code> data records. */
    protected ISQLFix fetchConditionStatement(Object startSearch, String condStr) throws
        SQLException {
        // condStr is joined to the start bound with AND and no parentheses, so a condition
        // containing OR must be parenthesised by the caller to keep the bound applied.
        ISQLFix statement =
            setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHGROUP.GROUPNAME>=? AND " + condStr + " " + orderClause, tablename, STMT_MULTI));
        if (startSearch == null) {
            statement.setNull(1, Types.VARCHAR);
        } else {
            statement.setString(1, (String)startSearch);
        }
        return statement;
    }

    /** Return a <code>Statement</code> object to fetch records sorted according to
    the key value in ascending or descending order.
    @param descendingOrder Return in descending order if true.
    @return A <code>Statement</code> fetching all records. */
    protected ISQLFix fetchOpenStatement(boolean descendingOrder) throws
        SQLException {
        if (descendingOrder) {
            return setResultTypes(server.getStatement(getSelectionClause(false) + " " + orderClauseDesc, tablename, STMT_MULTI));
        } else {
            return setResultTypes(server.getStatement(getSelectionClause(false) + " " + orderClause, tablename, STMT_MULTI));
        }
    }

    /** Return a <code>Statement</code> object to fetch records starting with
    key sorted according to the key value in ascending or descending order.
    When ascending, the key value must be greater than or
    equal to the key value specified, and when descending, must be less than or
    equal.
    @param startSearch We are starting the search at this key.
    @param descendingOrder Return in descending order if true.
    @return A <code>Statement</code> fetching the records. */
    protected ISQLFix fetchOpenStatement(Object startSearch, boolean
        descendingOrder) throws SQLException {
        ISQLFix statement;
        if (descendingOrder) {
            statement =
            setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHGROUP.GROUPNAME<=? " + orderClauseDesc, tablename, STMT_MULTI));
        } else {
            statement =
            setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHGROUP.GROUPNAME>=? " + orderClause, tablename, STMT_MULTI));
        }
        if (startSearch == null) {
            statement.setNull(1, Types.VARCHAR);
        } else {
            statement.setString(1, (String)startSearch);
        }
        return statement;
    }

    /** Return a <code>ISQLFix</code> to return records matching the key
    sorted according to the key value in ascending or descending order.
    The first <code>n</code> keys must match, and the following <code>m</code>
    keys must lie beyond the key specified.
    @param startSearch Will start searching at this key.
    @param n Number of leading key fields that must match.
    @param m Number of following key fields that must lie beyond the key.
    @param descendingOrder Return in descending order if true.
    @return A <code>Statement</code> fetching the records. */
    protected ISQLFix fetchOpenStatement(Object [] startSearch,
        int n,
        int m, boolean descendingOrder) throws SQLException {
        // WHERE is added only when at least one equality or range term follows; with n and m both
        // zero, the whole table is returned and nothing is bound.
        StringBuffer sBuf = new StringBuffer(getSelectionClause(n > 0 || m > 0));
        sBuf.append(" ");
        // Because keyName has one entry, n + m must not exceed 1, and startSearch must hold at
        // least n + m values; otherwise the array index goes out of range.
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                sBuf.append(" AND ");
            }
            sBuf.append(keyName[i]).append("=?");
        }
        for (int i = 0; i < m; i++) {
            // A group opens without a leading AND only when no equality terms come before it.
            sBuf.append(i == 0 && n == 0 ? "(" : " AND (");
            for (int j = 0; j <= i; j++) {
                if (j > 0) {
                    sBuf.append(" OR ");
                }
                sBuf.append(keyName[n + j]).append(descendingOrder ? "<" : ">");
                // Within each group, only the last term of every group except the final one is
                // non-strict. With n=0 and m=1 ascending, the SQL is "... WHERE
                // (SCRATCHGROUP.GROUPNAME>?) ORDER BY SCRATCHGROUP.GROUPNAME ASC", which is
                // strictly after the start key.
                if (i < m - 1 && j == i) {
                    sBuf.append("=");
                }
                sBuf.append("?");
            }
            sBuf.append(")");
        }
        if (descendingOrder) {
            sBuf.append(" ").append(orderClauseDesc);
        } else {
            sBuf.append(" ").append(orderClause);
        }
        ISQLFix statement =
            setResultTypes(server.getStatement(sBuf.toString(), tablename, STMT_MULTI));
        // Binding must follow the same order as the placeholders above: first n equality values,
        // then for group i the keys n..n+i. That gives n + m(m+1)/2 parameters, for example 1 when
        // n=0 and m=1.
        int parmIdx = 0;
        for (int i = 0; i < n; i++) {
            if (startSearch[i] == null) {
                statement.setNull(++parmIdx, keyType[i]);
            } else {
                statement.setObject(++parmIdx, startSearch[i]);
            }
        }
        for (int i = 0; i < m; i++) {
            for (int j = 0; j <= i; j++) {
                if (startSearch[n + j] == null) {
                    statement.setNull(++parmIdx, keyType[n + j]);
                } else {
                    statement.setObject(++parmIdx, startSearch[n + j]);
                }
            }
        }
        return statement;
    }

    /** Return a statement for the deleting of all data.
    @return A <code>Statement</code> to delete all data. */
    protected ISQLFix deleteAllStatement() throws SQLException {
        // This has no WHERE clause, so it removes every row in the table.
        return server.getStatement("DELETE FROM SCRATCHGROUP", tablename, STMT_UPDATE);
    }

    /** Return a statement to delete the specified record.
    <P>The parameter <code>data</code> stores the data that we want to
    delete.
    @param data Stores the data that we want to delete.
    @return A <code>Statement</code> that will perform the required delete. */
    protected ISQLFix deleteStatement(Object data) throws SQLException {
        ScratchGroupData tmp = (ScratchGroupData)data;
        int fieldNo = 0;
        ISQLFix statement =
            server.getStatement("DELETE FROM SCRATCHGROUP WHERE GROUPNAME=?", tablename, STMT_UPDATE);
        if (tmp.groupName == null) {
            statement.setNull(++fieldNo, Types.VARCHAR);
        } else {
            statement.setString(++fieldNo, tmp.groupName);
        }
        return statement;
    }

    /** Return a statement for the updating of the specified record.
    <P>The parameter <code>dataObj</code> stores the data that we want to update,
    and whose key is the key of the record in the database that we want to update.
    @param dataObj Stores the data with which we want to update the current record.
    @return A <code>Statement</code> that will update the correct row. */
    protected ISQLFix updateStatement(Object dataObj) throws SQLException {
        ScratchGroupData data = (ScratchGroupData)dataObj;
        String updateStr = "UPDATE SCRATCHGROUP SET ";
        int parmIdx = 0;
        // GROUPNAME is not in the SET list and is used only to find the row, so this statement
        // cannot rename a group.
        updateStr = updateStr + "UPDATEID=?,OUTOFDATECOUNT=? WHERE GROUPNAME=?";
        ISQLFix statement = server.getStatement(updateStr, tablename, STMT_UPDATE);
        // The bind order is UPDATEID, OUTOFDATECOUNT, then the key, matching the placeholders in
        // updateStr.
        statement.setInteger(++parmIdx, data.completeUpdateUpdateID);
        statement.setInteger(++parmIdx, data.outOfDateCount);
        if (data.groupName == null) {
            statement.setNull(++parmIdx, Types.VARCHAR);
        } else {
            statement.setString(++parmIdx, data.groupName);
        }
        return statement;
    }

    /** Return a statement for the inserting of the specified record.
    <P><code>dataObj</code> stores the data to insert into the database.
    @param dataObj Stores the data to insert into the database.
    @return A <code>Statement</code> that will insert the supplied data. */
    protected ISQLFix insertStatement(Object dataObj) throws SQLException {
        int parmIdx = 0;
        ScratchGroupData data = (ScratchGroupData)dataObj;
        String insertStr = "INSERT INTO SCRATCHGROUP (";
        // Insert columns start with GROUPNAME, unlike selectionClause, so the bindings below
        // follow this list and not the select order.
        insertStr = insertStr + "GROUPNAME,UPDATEID,OUTOFDATECOUNT) VALUES (";
        insertStr = insertStr + "?,?,?)";
        ISQLFix statement = server.getStatement(insertStr, tablename, STMT_UPDATE);
        if (data.groupName == null) {
            statement.setNull(++parmIdx, Types.VARCHAR);
        } else {
            statement.setString(++parmIdx, data.groupName);
        }
        statement.setInteger(++parmIdx, data.completeUpdateUpdateID);
        statement.setInteger(++parmIdx, data.outOfDateCount);
        return statement;
    }

    /** Unpack the data in a <code>ResultSet</code> row into an
    <code>ScratchGroupData</code> object.
    @param RS The <code>ResultSet</code> result set.
    @return An <code>ScratchGroupData</code> object. */
    protected Object unpackResult(ISQLFixResult RS) throws SQLException {
        int fieldIdx = 0;
        OpaqueData tmpBinary = null;
        // Columns are read from 1 in selectionClause order (UPDATEID, GROUPNAME, OUTOFDATECOUNT),
        // and the arguments are passed in that same order.
        ScratchGroupData tmp =
            new ScratchGroupData(RS.getInteger(++fieldIdx),
            RS.getString(++fieldIdx), RS.getInteger(++fieldIdx), 0, tmpBinary);
        return tmp;
    }

    /** Unpack the data in a <code>Vector<String></code> row into an
    <code>ScratchGroupData</code> object.
    @param resultStrings The <code>Vector<String></code> result set.
    @return An <code>ScratchGroupData</code> object. */
    protected Object unpackResult(Vector resultStrings) throws
        SQLException {
        Object returnValue = null;
        int parmIdx = 0;
        // The string row is read from index 0 in the same column order as selectionClause.
        ScratchGroupData tmp =
            new ScratchGroupData(ParseStringKey.parseInteger((String)resultStrings.elementAt(parmIdx++)),
            ParseStringKey.parseString((String)resultStrings.elementAt(parmIdx++)),
            ParseStringKey.parseInteger((String)resultStrings.elementAt(parmIdx++)),
            0, null);
        returnValue = tmp;
        return returnValue;
    }

    /** Return <TRUE> if the table has non-key fields that can be
    updated. If <FALSE>, the table is entirely keys and there are no updateable columns.
    @return <TRUE> if there are non-key fields would be updated. */
    protected boolean hasNonKeyFields() {
        // UPDATEID and OUTOFDATECOUNT are non-key columns, so updates have something to set.
        return true;
    }

    public String tableName() {
        return "SCRATCHGROUP";
    }

    /**
     * Translates interface field names to SCRATCHGROUP column names; any name not listed here goes
     * to the superclass.
     */
    public String translateFieldName(String name) {
        if (name.equals("completeUpdateUpdateID")) {
            return "UPDATEID";
        } else if (name.equals("groupName")) {
            return "GROUPNAME";
        } else if (name.equals("outOfDateCount")) {
            return "OUTOFDATECOUNT";
        } else {
            return super.translateFieldName(name);
        }
    }

    protected ISQLFix setResultTypes(ISQLFix statement) throws SQLException {
        if (useSetResultTypes) {
            int col = 0;
            // The types follow java.sql.Types in selectionClause column order: 4 (INTEGER) for
            // UPDATEID, 12 (VARCHAR) for GROUPNAME, 4 for OUTOFDATECOUNT. Change them together
            // with the select list.
            statement.setResultType(++col, Types.INTEGER);
            statement.setResultType(++col, Types.VARCHAR);
            statement.setResultType(++col, Types.INTEGER);
        }
        return statement;
    }

    /** Return <TRUE> if blobs need to be fetched. If <FALSE>, there may be no blob
    fields within the object.
    @return <TRUE> for blobs need to be fetched. */
    protected boolean hasBlobs() {
        // False because no column in SCRATCHGROUP is a blob.
        boolean retcode = false;
        return retcode;
    }

    /** Return a <code>ISQLFix</code> object to fetch the BLOBs for the
     * record.
     * @param dataObj Stores the ScratchGroupData object that we need to fetch BLOBs for.
     */
    protected ISQLFix fetchBlobsStatement(Object dataObj) throws SQLException {
        ScratchGroupData data = (ScratchGroupData)dataObj;
        ISQLFix statement =
            setResultTypes(
                server.getStatement(
                    getSelectionClause(true) + " SCRATCHGROUP.GROUPNAME=?", tablename, STMT_ONCE));
        int i = 0;
        statement.setString(++i, data.groupName);
        return statement;
    }

    // The table has no blob columns, so there is nothing to delete.
    protected void deleteBlobs(ISQLFixResult RS) throws SQLException {
        int fieldIdx = 0;
    }

    public ISQLFix fetchConditionStatement(String condStr, String[] keys) {
        return null;
    }

    public ISQLFix deleteConditionStatement(String condStr, String[] keys) {
        return null;
    }

}

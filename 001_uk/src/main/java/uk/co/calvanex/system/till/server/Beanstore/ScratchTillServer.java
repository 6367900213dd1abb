/*
 * Maps rows of the SCRATCHTILL table, keyed by HOSTNAME, to and from ScratchTillData records. Each
 * statement method builds its SQL text, obtains a statement from server.getStatement with
 * tablename, and binds parameters in placeholder order. The unpack methods and setResultTypes
 * rebuild a record from a result row in the column order of selectionClause. That column order
 * (CACHEOK, GROUPNAME, HOSTNAME, ONLINE, RECORDCOUNT, RESENDREQUEST, UPTODATE) is shared by
 * selectionClause, setResultTypes, both unpackResult methods and the default field list in
 * fetchQueryFix, so changing one of them means changing all of them.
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
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.QField;
import uk.co.calvanex.system.query.QFields;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QResultSet;
import uk.co.calvanex.system.query.QStatement;
import uk.co.calvanex.system.till.server.ScratchTillData;

/**
* ScratchTillServer table maintenance class
*/

public class ScratchTillServer extends BasicSQLServer {

    protected static final BigDecimal ZERO = new BigDecimal(0);
    protected static final BigDecimal ONE = new BigDecimal(1);

    // Table keys

    protected static final String[] keyName = {
        "SCRATCHTILL.HOSTNAME"};
    /**
     * Parallel to keyName: entry i is the SQL type used when key i is bound as NULL in the
     * composite fetchOpenStatement, so both arrays must keep the same length and order.
     */
    protected static final int[] keyType = {
        Types.VARCHAR};

    /* string definition block */
    protected static final String selectionClause = "SELECT SCRATCHTILL.CACHEOK,SCRATCHTILL.GROUPNAME,SCRATCHTILL.HOSTNAME,SCRATCHTILL.\"ONLINE\",SCRATCHTILL.RECORDCOUNT,SCRATCHTILL.RESENDREQUEST,SCRATCHTILL.UPTODATE FROM SCRATCHTILL";
    /**
     * Appended to the selects so that rows come back in host name order; the descending form is
     * used for reverse scans.
     */
    protected static final String orderClause = "ORDER BY SCRATCHTILL.HOSTNAME ASC";
    protected static final String orderClauseDesc = "ORDER BY SCRATCHTILL.HOSTNAME DESC";

    /**
     * Passed to server.getStatement together with every statement this class builds.
     */
    protected String tablename = "SCRATCHTILL";

    public ScratchTillServer() {
    }

    public String getName() {
        return "ScratchTill";
    }

    public String getDatabaseClassName() {
        return "uk.co.calvanex.system.till.server.Beanstore.Database";
    }

    /********************** Database Connection Section ********************************/

    public String getUser() {
        return null;
    }

    public String getPassword() {
        return null;
    }

    /**
     * Runs a generic query and turns each result row into a ScratchTillData. When the query names
     * no fields, it is given all seven fields in SELECT order. When it has no order, it is ordered
     * by hostName. The query object itself is changed, so the caller sees these defaults
     * afterwards.
     */
    public Vector fetchQueryFix(String appl, QQuery query, INameTranslationEx trans) throws VException {

        if (query.getFields() == null) {
            QFields order = new QFields();
            order.addQField("IScratchTill", "cacheOk");
            order.addQField("IScratchTill", "groupGroupName");
            order.addQField("IScratchTill", "hostName");
            order.addQField("IScratchTill", "online");
            order.addQField("IScratchTill", "recordCount");
            order.addQField("IScratchTill", "resendRequest");
            order.addQField("IScratchTill", "upToDate");
            query.setFields(order);
        }
        if (query.getOrder() == null) {
            QFields order = new QFields();
            order.addQField("IScratchTill", "hostName");
            query.setOrder(order);
        }
        QResultSet rs = fetchQueryImpl(query, trans);
        Vector result = new Vector();
        while (rs.next()) {
            ScratchTillData c = new ScratchTillData();
            // The loop index i is passed as the column position, so the i-th requested field is
            // read from the i-th result column whatever order the caller chose.
            Vector allFieldNames = query.getFields().getVector();
            for (int i = 0; i < allFieldNames.size(); ++i) {
                QField allFieldName = (QField)(allFieldNames.elementAt(i));
                if (allFieldName.equals("IScratchTill","cacheOk")) {
                    c.cacheOk = rs.getBoolean(i);
                } else if (allFieldName.equals("IScratchTill","groupGroupName")) {
                    c.groupGroupName = rs.getString(i);
                } else if (allFieldName.equals("IScratchTill","hostName")) {
                    c.hostName = rs.getString(i);
                } else if (allFieldName.equals("IScratchTill","online")) {
                    c.online = rs.getBoolean(i);
                } else if (allFieldName.equals("IScratchTill","recordCount")) {
                    c.recordCount = rs.getInt(i);
                } else if (allFieldName.equals("IScratchTill","resendRequest")) {
                    c.resendRequest = rs.getInt(i);
                } else if (allFieldName.equals("IScratchTill","upToDate")) {
                    c.upToDate = rs.getBoolean(i);
                } else {
                    // A requested field outside the seven known names aborts the whole fetch
                    // rather than being skipped.
                    throw new VException("ScratchTillServer.fetchQuery unknown field " + allFieldName);
                }
            }
            // Marks the record with action 0, the same value unpackResult passes to the
            // constructor for rows read from the table.
            c._action = 0;
            result.add(c);
        }
        return result;
    }    

    protected QStatement convertQuery(QQuery q) {
        return null;
    }

    /**
     * With where true the text ends in " WHERE ", so callers append a bare condition. With false
     * no WHERE is added, and any condition text must carry its own.
     */
    protected String getSelectionClause(boolean where) {
        String sql;
        sql = selectionClause;
        if (where) {
            sql += " WHERE ";
        }
        return sql;
    }


    protected ISQLFix fetchEqualStatement(Object key[]) throws SQLException {
        int col;
        // Exact lookup on the single key column; a null key is bound as SQL NULL, and under
        // standard SQL "= NULL" matches no row.
        ISQLFix stmt = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHTILL.HOSTNAME=?", tablename, STMT_ONCE));
        col = 0;
        int i = 0;
        if (key[i] == null) {
            stmt.setNull(++col, Types.VARCHAR);
        } else {
            stmt.setString(++col, (String)key[i]);
        }
        ++i;
        return stmt;
    }

    protected ISQLFix fetchByStatement(String fieldName, Object fieldValue)
        throws SQLException {

        ISQLFix stmt = null;
        // Only hostName is supported, compared case-sensitively; any other field name throws
        // SQLException before a statement is obtained.
        if (fieldName.equals("hostName")) {
            stmt = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHTILL.HOSTNAME=? " + orderClause, tablename, STMT_ONCE));
            if (fieldValue == null) {
                stmt.setNull(1, Types.VARCHAR);
            } else {
                stmt.setString(1, (String)fieldValue);
            }
            return stmt;    
        } else {
            throw new SQLException("fetchBy " + fieldName + " not implemented");
        }
    }


    protected ISQLFix fetchAllStatement() throws SQLException {
        return setResultTypes(server.getStatement(getSelectionClause(false) + " " + orderClause, tablename, STMT_ONCE));
    }


    protected ISQLFix fetchConditionStatement(String condition ) throws SQLException {
        // The condition goes between WHERE and ORDER BY, so it must be a plain boolean expression
        // with no ORDER BY of its own.
        return setResultTypes(server.getStatement(getSelectionClause(true) + " " + condition + " " + orderClause, tablename, STMT_MULTI));
    }

    protected ISQLFix fetchConditionExStatement(String condition ) throws SQLException {
        // Same as above but without WHERE, so the caller's text must supply WHERE itself if it
        // filters.
        return setResultTypes(server.getStatement(getSelectionClause(false) + " " + condition + " " + orderClause, tablename, STMT_MULTI));
    }

    protected ISQLFix fetchConditionStatement(Object key, String condition) throws SQLException {
        // Positioned scan: rows whose host name is at or after the key and that also satisfy the
        // caller's condition, in ascending order.
        ISQLFix stmt = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHTILL.HOSTNAME>=? AND " + condition + " " + orderClause, tablename, STMT_MULTI));
        if (key == null) {
            stmt.setNull(1, Types.VARCHAR);
        } else {
            stmt.setString(1, (String)key);
        }
        return stmt;
    }

    protected ISQLFix fetchOpenStatement(boolean reverse) throws SQLException {
        if (reverse) {
            return setResultTypes(server.getStatement(getSelectionClause(false) + " " + orderClauseDesc, tablename, STMT_MULTI));
        } else {
            return setResultTypes(server.getStatement(getSelectionClause(false) + " " + orderClause, tablename, STMT_MULTI));
        }
    }

    /**
     * Starts a scan at the key inclusively: <= with descending order for reverse, >= with
     * ascending order otherwise, so the key's own row comes first if it exists.
     */
    protected ISQLFix fetchOpenStatement(Object key, boolean reverse) throws SQLException {
        ISQLFix stmt;
        if (reverse) {
            stmt = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHTILL.HOSTNAME<=? " + orderClauseDesc, tablename, STMT_MULTI));
        } else {
            stmt = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHTILL.HOSTNAME>=? " + orderClause, tablename, STMT_MULTI));
        }
        if (key == null) {
            stmt.setNull(1, Types.VARCHAR);
        } else {
            stmt.setString(1, (String)key);
        }
        return stmt;
    }

    /**
     * Builds a composite-key scan: the first lowkeys keys must match exactly, and the next
     * highkeys keys form a lexicographic range. Since keyName has one entry here, lowkeys plus
     * highkeys must not exceed 1 or the array lookups throw. Examples: lowkeys=1, highkeys=0 gives
     * "WHERE SCRATCHTILL.HOSTNAME=?"; lowkeys=0, highkeys=1 gives "WHERE
     * (SCRATCHTILL.HOSTNAME>?)"; both 0 gives no WHERE.
     */
    protected ISQLFix fetchOpenStatement(Object key[], int lowkeys, int highkeys, boolean reverse) throws SQLException {
        int i;

        StringBuffer sb = new StringBuffer(getSelectionClause(lowkeys > 0 || highkeys > 0));
        sb.append(" ");
        // All keys must match
        for (i = 0; i < lowkeys; ++i) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(keyName[i]).append("=?");
        }

        // Range conditions on the following keys
        for (i = 0; i < highkeys; ++i) {
            // The first range group needs no AND when there are no equality keys before it.
            sb.append(i == 0 && lowkeys == 0 ? "(" : " AND (");
            for (int j = 0; j <= i; ++j) {
                if (j > 0) {
                    sb.append(" OR ");
                }
                sb.append(keyName[lowkeys + j]);
                sb.append(reverse ? "<" : ">");
                // In group i, keys 0..i-1 are compared strictly and key i gets >= (or <=), except
                // in the last group, where every term stays strict. With highkeys=1 the single
                // group is therefore strict, so the key row itself is excluded.
                if (i < highkeys - 1 && j == i) {
                    sb.append("=");
                }
                sb.append("?");
            }
            sb.append(")");
        }
        if (reverse) {
            sb.append(" ").append(orderClauseDesc);
        } else {
            sb.append(" ").append(orderClause);
        }
        ISQLFix stmt = setResultTypes(server.getStatement(sb.toString(), tablename, STMT_MULTI));

        int col = 0;
        // Binding mirrors the placeholder layout: equality keys first, then keys 0..i again for
        // each group i. The parameter count is lowkeys + highkeys*(highkeys+1)/2, for example 1
        // for lowkeys=0, highkeys=1.
        for (i = 0; i < lowkeys; ++i) {
            if (key[i] == null) {
                stmt.setNull(++col, keyType[i]);
            } else {
                stmt.setObject(++col, key[i]);
            }
        }
        for (i = 0; i < highkeys; ++i) {
            for (int j = 0; j <= i; ++j) {
                if (key[lowkeys + j] == null) {
                    stmt.setNull(++col, keyType[lowkeys + j]);
                } else {
                    stmt.setObject(++col, key[lowkeys + j]);
                }
            }
        }
        return stmt;
    }

    /**
     * No WHERE clause: every row of the table is removed.
     */
    protected ISQLFix deleteAllStatement() throws SQLException {
        ISQLFix stmt;
        stmt = server.getStatement("DELETE FROM SCRATCHTILL", tablename, STMT_UPDATE);
        return stmt;
    }

    protected ISQLFix deleteStatement(Object datum) throws SQLException {
        ScratchTillData c = (ScratchTillData)datum;
        int col = 0;
        // Deletes by host name only; other fields of the record are ignored.
        ISQLFix stmt = server.getStatement("DELETE FROM SCRATCHTILL WHERE HOSTNAME=?", tablename, STMT_UPDATE);
        if (c.hostName == null) {
            stmt.setNull(++col, Types.VARCHAR);
        } else {
            stmt.setString(++col, c.hostName);
        }
        return stmt;
    }

    
    /**
     * Rewrites every non-key column of the row matched by host name. An update therefore cannot
     * change a record's host name; a different host name targets a different row.
     */
    protected ISQLFix updateStatement(Object datum) throws SQLException {
        ScratchTillData c = (ScratchTillData)datum;
        int col = 0;
        String sqlStatement = "UPDATE SCRATCHTILL SET ";
        // ONLINE is written as a quoted identifier here and in every other statement and in
        // translateFieldName; the quoting has to stay consistent for all of them to name the same
        // column.
        sqlStatement += "CACHEOK=?,GROUPNAME=?,\"ONLINE\"=?,RECORDCOUNT=?,RESENDREQUEST=?,UPTODATE=? WHERE HOSTNAME=?";
        ISQLFix stmt = server.getStatement(sqlStatement, tablename, STMT_UPDATE);
        stmt.setBoolean(++col, c.cacheOk);
        if (c.groupGroupName == null) {
            stmt.setNull(++col, Types.VARCHAR);
        } else {
            stmt.setString(++col, c.groupGroupName);
        }
        stmt.setBoolean(++col, c.online);
        stmt.setInteger(++col, c.recordCount);
        stmt.setInteger(++col, c.resendRequest);
        stmt.setBoolean(++col, c.upToDate);
        if (c.hostName == null) {
            stmt.setNull(++col, Types.VARCHAR);
        } else {
            stmt.setString(++col, c.hostName);
        }

        return stmt;
    }

    protected ISQLFix insertStatement(Object datum) throws SQLException {
        ScratchTillData c = (ScratchTillData)datum;
        int col = 0;
        String sqlStatement = "INSERT INTO SCRATCHTILL (";
        // Unlike SELECT, INSERT lists HOSTNAME first, and the bindings below follow this order,
        // not the selection order.
        sqlStatement += "HOSTNAME,CACHEOK,GROUPNAME,\"ONLINE\",RECORDCOUNT,RESENDREQUEST,UPTODATE) VALUES (";
        sqlStatement += "?,?,?,?,?,?,?)";
        ISQLFix stmt = server.getStatement(sqlStatement, tablename, STMT_UPDATE);
        if (c.hostName == null) {
            stmt.setNull(++col, Types.VARCHAR);
        } else {
            stmt.setString(++col, c.hostName);
        }
        stmt.setBoolean(++col, c.cacheOk);
        if (c.groupGroupName == null) {
            stmt.setNull(++col, Types.VARCHAR);
        } else {
            stmt.setString(++col, c.groupGroupName);
        }
        stmt.setBoolean(++col, c.online);
        stmt.setInteger(++col, c.recordCount);
        stmt.setInteger(++col, c.resendRequest);
        stmt.setBoolean(++col, c.upToDate);

        return stmt;
    }

    /**
     * Reads columns in selectionClause order, so the constructor receives group name before host
     * name. The action is 0 and the opaque data is null.
     */
    protected Object unpackResult(ISQLFixResult rs)
        throws SQLException {
        int col;
        OpaqueData opaque = null;
        col = 0;
        ScratchTillData c = new ScratchTillData
            (
            rs.getBoolean(++col),
            rs.getString(++col),
            rs.getString(++col),
            rs.getBoolean(++col),
            rs.getInteger(++col),
            rs.getInteger(++col),
            rs.getBoolean(++col), 0, opaque);

        return c;
    }

    /**
     * Rebuilds a record from a vector of strings in the same column order, parsing each by type;
     * every element must be a String or the cast throws.
     */
    protected Object unpackResult(Vector v) throws SQLException {
        int col = 0;
        ScratchTillData c = new ScratchTillData
            (
            ParseStringKey.parseBoolean((String)v.elementAt(col++)),
            ParseStringKey.parseString((String)v.elementAt(col++)),
            ParseStringKey.parseString((String)v.elementAt(col++)),
            ParseStringKey.parseBoolean((String)v.elementAt(col++)),
            ParseStringKey.parseInteger((String)v.elementAt(col++)),
            ParseStringKey.parseInteger((String)v.elementAt(col++)),
            ParseStringKey.parseBoolean((String)v.elementAt(col++)), 0, null);
        return c;
    }

    protected boolean hasNonKeyFields() {
        return true;
    }

    public String tableName() {
        return "SCRATCHTILL";
    }

    /**
     * Maps record property names to column names for condition building; names it does not know
     * are passed to the base class.
     */
    public String translateFieldName (String name) {
        if (name.equals("cacheOk")) {
            return "CACHEOK";
        } else if (name.equals("groupGroupName")) {
            return "GROUPNAME";
        } else if (name.equals("hostName")) {
            return "HOSTNAME";
        } else if (name.equals("online")) {
            return "\"ONLINE\"";
        } else if (name.equals("recordCount")) {
            return "RECORDCOUNT";
        } else if (name.equals("resendRequest")) {
            return "RESENDREQUEST";
        } else if (name.equals("upToDate")) {
            return "UPTODATE";
        } else return super.translateFieldName(name);
    }

    /**
     * When the base class flag useSetResultTypes is set, declares the SQL type of each of the
     * seven selected columns in SELECT order, with BIT for the boolean fields.
     */
    protected ISQLFix setResultTypes(ISQLFix stmt) throws SQLException {

        if (useSetResultTypes) {
            int col = 0;
            stmt.setResultType(++col, java.sql.Types.BIT);
            stmt.setResultType(++col, java.sql.Types.VARCHAR);
            stmt.setResultType(++col, java.sql.Types.VARCHAR);
            stmt.setResultType(++col, java.sql.Types.BIT);
            stmt.setResultType(++col, java.sql.Types.INTEGER);
            stmt.setResultType(++col, java.sql.Types.INTEGER);
            stmt.setResultType(++col, java.sql.Types.BIT);
        }
        return stmt;
    }
    
    /**
     * Reports that the table has no blob columns.
     */
    protected boolean hasBlobs() {
        boolean retcode = false;
        
        return retcode;
    }

    protected ISQLFix fetchBlobsStatement(Object datum) throws SQLException {
        int col = 0;
        ScratchTillData c = (ScratchTillData)datum;
        // Re-selects the record's own row by host name using the standard selection and result
        // types.
        ISQLFix stmt = setResultTypes(server.getStatement(getSelectionClause(true) + " SCRATCHTILL.HOSTNAME=?", tablename, STMT_ONCE));
        col = 0;
        stmt.setString(++col, c.hostName);
        return stmt;
    }
    /**
     * Has nothing to delete, since the table has no blob columns.
     */
    protected void deleteBlobs(ISQLFixResult blobs) throws SQLException {

        int col;
        col = 0;

        return;
    }

    public ISQLFix fetchConditionStatement(String condition, String[] sortFields) {
        return null;
    }

    public ISQLFix deleteConditionStatement(String condition, String[] parameter) {
        return null;
    }
}

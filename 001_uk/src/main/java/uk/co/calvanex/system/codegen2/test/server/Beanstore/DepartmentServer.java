/*
 * Maps Department server records to the DEPARTMENT table by building each SQL statement as text
 * and binding its parameters in order. Result rows are unpacked into DepartmentData with current
 * and old_ values equal. Every select reads MAX_VALUE, NAME and NUMBER in that order, which
 * unpackResult relies on, and most end in an ORDER BY on NUMBER. NUMBER is always written quoted,
 * and callers' field names reach columns through translateFieldName. Key lookups, ranges, delete
 * and update all key on NUMBER alone.
 */
package uk.co.calvanex.system.codegen2.test.server.Beanstore;

import java.sql.SQLException;

import uk.co.calvanex.system.base.server.BasicSQLServer;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QStatement;
import uk.co.calvanex.system.codegen2.test.server.DepartmentData;

/**
 * Server for the DEPARTMENT table.
 */
public class DepartmentServer extends BasicSQLServer
{
    /**
     * Read by position together with keyType, so the two arrays must stay the same length.
     */
    protected static final String[] keyName = {"DEPARTMENT.\"NUMBER\""};

    /**
     * 4 is java.sql.Types.INTEGER. It is the type setParameter passes to setNull when a key value
     * is null.
     */
    protected static final int[] keyType = {4};

    /**
     * Column order here fixes the order unpackResult reads: scaled number, then string, then
     * integer.
     */
    protected static final String selectionClause = "SELECT DEPARTMENT.MAX_VALUE,DEPARTMENT.NAME,DEPARTMENT.\"NUMBER\" FROM DEPARTMENT";

    protected static final String orderClause = "ORDER BY DEPARTMENT.\"NUMBER\" ASC";

    protected static final String orderClauseDesc = "ORDER BY DEPARTMENT.\"NUMBER\" DESC";

    /**
     * Passed with every statement request. tableName() returns the same text separately.
     */
    protected String tablename = "DEPARTMENT";

    public String getName()
    {
        return "Department";
    }

    public String getDatabaseClassName()
    {
        return "uk.co.calvanex.system.codegen2.test.server.Beanstore.Database";
    }

    public String tableName()
    {
        return "DEPARTMENT";
    }

    /**
     * Names not listed fall through to the superclass mapping. For example, "number" becomes the
     * quoted "NUMBER".
     */
    public String translateFieldName(String fieldName)
    {
        if (fieldName.equals("maxValue"))
            return "MAX_VALUE";
        if (fieldName.equals("name"))
            return "NAME";
        if (fieldName.equals("number"))
            return "\"NUMBER\"";
        return super.translateFieldName(fieldName);
    }

    protected String getSelectionClause(boolean where)
    {
        // With where set, the clause ends in " WHERE ", so callers append their condition
        // directly.
        return where ? selectionClause + " WHERE " : selectionClause;
    }

    private ISQLFix query(String sql, boolean once) throws SQLException
    {
        // once selects STMT_ONCE over STMT_MULTI. The equal, fetchBy and fetchAll statements pass
        // true, while the condition and open statements pass false.
        return server.getStatement(sql, tablename, once ? STMT_ONCE : STMT_MULTI);
    }

    private ISQLFix setParameter(ISQLFix statement, int parm, Object value, int type) throws SQLException
    {
        // A null is bound with setNull and the given SQL type, since no type can be taken from
        // null.
        if (value == null)
            statement.setNull(parm, type);
        else
            statement.setObject(parm, value);
        return statement;
    }

    private ISQLFix setParameters(ISQLFix statement, String[] params) throws SQLException
    {
        // A null params array binds nothing. Otherwise each string goes to positions 1 onward, in
        // order.
        for (int i = 0; params != null && i < params.length; i++)
            statement.setString(i + 1, params[i]);
        return statement;
    }

    protected ISQLFix fetchEqualStatement(Object[] key) throws SQLException
    {
        ISQLFix statement = query(getSelectionClause(true) + "DEPARTMENT.\"NUMBER\"=?", true);
        // key must hold at least keyType.length values, which are bound in key order.
        for (int i = 0; i < keyType.length; i++)
            setParameter(statement, i + 1, key[i], keyType[i]);
        return statement;
    }

    protected ISQLFix fetchByStatement(String field, Object value) throws SQLException
    {
        if (field.equals("number"))
            return setParameter(query(getSelectionClause(true) + "DEPARTMENT.\"NUMBER\"=? " + orderClause, true), 1, value, 4);
        // Only "number" is supported. Any other field raises SQLException.
        throw new SQLException("fetchBy " + field + " not implemented");
    }

    protected ISQLFix fetchAllStatement() throws SQLException
    {
        return query(getSelectionClause(false) + " " + orderClause, true);
    }

    protected ISQLFix fetchConditionStatement(String condition) throws SQLException
    {
        // The condition text goes into the SQL as given, ahead of the ORDER BY. Its placeholders
        // are bound by the overload taking params.
        return query(getSelectionClause(true) + condition + " " + orderClause, false);
    }

    protected ISQLFix fetchConditionStatement(String condition, String[] params) throws SQLException
    {
        return setParameters(fetchConditionStatement(condition), params);
    }

    protected ISQLFix fetchConditionStatement(Object key, String condition) throws SQLException
    {
        // Starts at key: rows with NUMBER >= key that also meet the condition, in ascending order.
        return setParameter(query(getSelectionClause(true) + keyName[0] + ">=? AND " + condition + " " + orderClause, false), 1, key, keyType[0]);
    }

    protected ISQLFix fetchOpenStatement(boolean descending) throws SQLException
    {
        return query(getSelectionClause(false) + " " + (descending ? orderClauseDesc : orderClause), false);
    }

    protected ISQLFix fetchOpenStatement(Object key, boolean descending) throws SQLException
    {
        // Descending walks down from key with <=, and ascending walks up with >=. Both include key
        // itself.
        return setParameter(query(getSelectionClause(true) + keyName[0] + (descending ? "<=? " + orderClauseDesc : ">=? " + orderClause), false), 1, key, keyType[0]);
    }

    /**
     * The first equalCount keys match exactly, the next greaterCount keys give a lower (upper when
     * descending) bound that only the last of them makes strict.
     */
    protected ISQLFix fetchOpenStatement(Object[] key, int equalCount, int greaterCount, boolean descending) throws SQLException
    {
        // WHERE is added only when some key is constrained. With both counts 0, every row is read
        // in order. equalCount plus greaterCount must not exceed keyName.length, which is 1 here.
        StringBuffer sql = new StringBuffer(getSelectionClause(equalCount > 0 || greaterCount > 0));
        for (int count = 0; count < equalCount; count++)
            sql.append(count > 0 ? " AND " : "").append(keyName[count]).append("=?");
        for (int count = 0; count < greaterCount; count++) {
            // The first group opens with "(" when no equality terms precede it. Every later group,
            // or any group after equality terms, opens with " AND (".
            sql.append(count == 0 && equalCount == 0 ? "(" : " AND (");
            for (int nest = 0; nest <= count; nest++) {
                sql.append(nest > 0 ? " OR " : "").append(keyName[equalCount + nest]).append(descending ? "<" : ">");
                // Each group but the last compares its final key with >= or <=, so only the last
                // group is strict. For equalCount 0, greaterCount 1 and ascending, this yields
                // WHERE (DEPARTMENT."NUMBER">?) with key[0] bound once.
                if (count < greaterCount - 1 && nest == count)
                    sql.append("=");
                sql.append("?");
            }
            sql.append(")");
        }
        sql.append(" ").append(descending ? orderClauseDesc : orderClause);
        ISQLFix statement = query(sql.toString(), false);
        int parm = 0;
        // Values are bound in the order the placeholders were written: equality keys first, then
        // each group's keys again. Group count therefore binds count+1 values.
        for (int index = 0; index < equalCount; index++)
            setParameter(statement, ++parm, key[index], keyType[index]);
        for (int count = 0; count < greaterCount; count++)
            for (int nest = 0; nest <= count; nest++)
                setParameter(statement, ++parm, key[equalCount + nest], keyType[equalCount + nest]);
        return statement;
    }

    protected ISQLFix deleteAllStatement() throws SQLException
    {
        // Removes every row, since there is no WHERE clause.
        return server.getStatement("DELETE FROM DEPARTMENT", tablename, STMT_UPDATE);
    }

    protected ISQLFix deleteConditionStatement(String where, String[] params) throws SQLException
    {
        // where is placed after WHERE as given, and params bind its placeholders from position 1.
        return setParameters(server.getStatement("DELETE FROM DEPARTMENT WHERE " + where, tablename, STMT_UPDATE), params);
    }

    protected ISQLFix deleteStatement(Object record) throws SQLException
    {
        DepartmentData data = (DepartmentData)record;
        // Only the number picks the row; name and amount play no part.
        ISQLFix statement = server.getStatement("DELETE FROM DEPARTMENT WHERE \"NUMBER\"=?", tablename, STMT_UPDATE);
        int parm = 0;
        statement.setInteger(++parm, data.number);
        return statement;
    }

    protected ISQLFix updateStatement(Object record) throws SQLException
    {
        DepartmentData data = (DepartmentData)record;
        // The row is found by the current number, and old_ values play no part in the statement.
        ISQLFix statement = server.getStatement("UPDATE DEPARTMENT SET MAX_VALUE=?,NAME=? WHERE \"NUMBER\"=?", tablename, STMT_UPDATE);
        int parm = 0;
        statement.setScaledNumber(++parm, data.maxValue);
        statement.setString(++parm, data.name);
        statement.setInteger(++parm, data.number);
        return statement;
    }

    protected ISQLFix insertStatement(Object record) throws SQLException
    {
        DepartmentData data = (DepartmentData)record;
        // The column list fixes the order of the three bindings below.
        ISQLFix statement = server.getStatement("INSERT INTO DEPARTMENT (MAX_VALUE,NAME,\"NUMBER\") VALUES (?,?,?)", tablename, STMT_UPDATE);
        int parm = 0;
        statement.setScaledNumber(++parm, data.maxValue);
        statement.setString(++parm, data.name);
        statement.setInteger(++parm, data.number);
        return statement;
    }

    protected Object unpackResult(ISQLFixResult result) throws SQLException
    {
        DepartmentData data = new DepartmentData();
        int column = 0;
        // Columns are read by position in selectionClause's order. Each is stored as both current
        // and old_ value, so a freshly read row shows no change.
        data.maxValue = data.old_maxValue = result.getScaledNumber(++column);
        data.name = data.old_name = result.getString(++column);
        data.number = data.old_number = result.getInteger(++column);
        return data;
    }

    protected QStatement convertQuery(QQuery query)
    {
        // Returns null: this server gives no QStatement for a QQuery.
        return null;
    }
}

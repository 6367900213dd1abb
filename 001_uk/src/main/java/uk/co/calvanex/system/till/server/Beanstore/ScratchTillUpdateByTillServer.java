/*
 * Builds and binds the SQL statements for the SCRATCHTILLUPDATE table, whose only columns are the
 * two key columns HOSTNAME and UPDATEID, and turns result rows back into ScratchTillUpdateData
 * objects. Each fetch builder starts from the same two-column selection clause and passes the
 * statement through setResultTypes, so every reader can take column 1 as the host name and column
 * 2 as the update id. Placeholders are bound with a running index that starts at 1 and follows
 * their order in the SQL text. A null host name or key is bound as a typed SQL NULL, not skipped,
 * so the parameter count never changes. fetchQueryFix follows a separate path: it fills in default
 * fields and order, runs the generic query, and maps the columns by their position in the query's
 * field list.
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
import uk.co.calvanex.system.till.server.ScratchTillUpdateData;

/**
 * Viaduct SQL Server for ScratchTillUpdateData.
 **/
public class ScratchTillUpdateByTillServer extends BasicSQLServer
{
    protected static final BigDecimal ZERO = new BigDecimal(0);
    protected static final BigDecimal ONE  = new BigDecimal(1);

    /**
     * Parallel arrays over the key columns, in selection and sort order; fetchOpenStatement uses
     * entry c of keyName for the column text and entry c of keyType for the SQL type of a null
     * parameter.
     */
    protected static final String[] keyName = {"SCRATCHTILLUPDATE.HOSTNAME", "SCRATCHTILLUPDATE.UPDATEID"};
    protected static final int[]    keyType = {Types.VARCHAR, Types.INTEGER};

    /**
     * The column order here must match setResultTypes and both unpackResult methods, which read
     * host name first and update id second.
     */
    protected static final String selectionClause =
        "SELECT SCRATCHTILLUPDATE.HOSTNAME,SCRATCHTILLUPDATE.UPDATEID FROM SCRATCHTILLUPDATE";

    protected static final String orderClause = "ORDER BY SCRATCHTILLUPDATE.HOSTNAME ASC,SCRATCHTILLUPDATE.UPDATEID ASC";
    protected static final String orderClauseDesc = "ORDER BY SCRATCHTILLUPDATE.HOSTNAME DESC,SCRATCHTILLUPDATE.UPDATEID DESC";

    /**
     * Passed with every statement request to server.getStatement.
     */
    protected String tablename = "SCRATCHTILLUPDATE";

    public String getName()
    {
        return "ScratchTillUpdateByTill";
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

    // fetch lowlevel query fix
    public Vector fetchQueryFix(String bean, QQuery query, INameTranslationEx nameTrans)
        throws VException
    {
        // if the query has no fields, fill it in, all the fields
        if (query.getFields() == null)
        {
            // With no fields given, both bean properties are selected, in the same order as the
            // table's key.
            QFields fields = new QFields();

            fields.addQField("IScratchTillUpdate", "tillHostName");

            fields.addQField("IScratchTillUpdate", "updateUpdateID");

            query.setFields(fields);
        }
        // if the query has no order, fill it in, order ascending on the
        // query fields
        if (query.getOrder() == null)
        {
            // The default order sorts by host name, then by update id, which matches orderClause.
            QFields order = new QFields();
            order.addQField("IScratchTillUpdate", "tillHostName");
            order.addQField("IScratchTillUpdate", "updateUpdateID");
            query.setOrder(order);
        }
        // perform the query, then extract the fields from the query order
        QResultSet rs = fetchQueryImpl(query, nameTrans);
        // One data object is built per result row; an empty result gives an empty Vector.
        Vector v = new Vector();
        while (rs.next())
        {
            ScratchTillUpdateData result = new ScratchTillUpdateData();
            // Columns are matched to properties by their position in the query's field list, not
            // by name, so a caller's custom field order is respected; any field other than the two
            // known ones aborts the whole fetch with a VException.
            Vector fields = query.getFields().getVector();
            for (int i = 0; i < fields.size(); i++)
            {
                QField field = (QField)fields.elementAt(i);
                if (field.equals("IScratchTillUpdate", "tillHostName"))
                    result.tillHostName = rs.getString(i);
                else if (field.equals("IScratchTillUpdate", "updateUpdateID"))
                    result.updateUpdateID = rs.getInt(i);
                else throw new VException("ScratchTillUpdateServer.fetchQuery unknown field " + field);
            }
            // Rows read here are marked with action 0, the same value both unpackResult methods
            // pass to the constructor.
            result._action = 0;
            v.add(result);
        }
        return v;
    }

    protected QStatement convertQuery(QQuery query)
    {
	    return null;
    }

    ////////////////////////////////////
    // convert a key object to a query
    ////////////////////////////////////

    protected String getSelectionClause(boolean whereClause)
    {
        // When whereClause is true, callers must append at least one condition, because the clause
        // ends in " WHERE ".
        String sql = selectionClause;
        if (whereClause) sql = sql + " WHERE ";
        return sql;
    }

    protected ISQLFix fetchEqualStatement(Object[] keys) throws SQLException
    {
        // Exact-key lookup: keys[0] is the host name (String) and keys[1] is the update id
        // (Integer); a null entry is bound as a typed NULL.
        ISQLFix statement =
            setResultTypes(server.getStatement(getSelectionClause(true) +
                                                   " SCRATCHTILLUPDATE.HOSTNAME=?" +
                                                   " AND SCRATCHTILLUPDATE.UPDATEID=?",
                                                   tablename, STMT_ONCE));

        // extract the key values from the index set
        int index = 0;
        int field = 0;
        if (keys[field] == null)
        {
          index++;
          statement.setNull(index, Types.VARCHAR);
        }
        else
        {
          index++;
          statement.setString(index, ((String)keys[field]));
        }
        field++;
        if (keys[field] == null)
        {
          index++;
          statement.setNull(index, Types.INTEGER);
        }
        else
        {
          index++;
          statement.setInteger(index, ((Integer)keys[field]).intValue());
        }
        field++;
        return statement;
    }

    protected ISQLFix fetchByStatement(String indexName, Object indexValues) throws SQLException
    {
        // The index name picks the column: "till" binds the host name and "update" binds the
        // update id, each taken from element 0 of the Object[] in indexValues. Any other name
        // throws SQLException before a statement is built.
        ISQLFix statement = null;
        // extract the key values from the index values
        if (indexName.equals("till"))
        {
            statement = setResultTypes(server.getStatement(getSelectionClause(true) +
                                                               " SCRATCHTILLUPDATE.HOSTNAME=? " +
                                                               orderClause, tablename, STMT_ONCE));
            int index = 0;
            int field = 0;
            if (((Object[])indexValues)[field] == null)
            {
                index++;
                statement.setNull(index, Types.VARCHAR);
            }
            else
            {
                index++;
                statement.setString(index, ((String)((Object[])indexValues)[field]));
            }
        }
        else if (indexName.equals("update"))
        {
            statement = setResultTypes(server.getStatement(getSelectionClause(true) +
                                                               " SCRATCHTILLUPDATE.UPDATEID=? " +
                                                               orderClause, tablename, STMT_ONCE));
            int index = 0;
            int field = 0;
            if (((Object[])indexValues)[field] == null)
            {
                index++;
                statement.setNull(index, Types.INTEGER);
            }
            else
            {
                index++;
                statement.setInteger(index, ((Integer)((Object[])indexValues)[field]).intValue());
            }
        }
        else throw new SQLException("fetchBy " + indexName + " not implemented");

        return statement;
    }

    protected ISQLFix fetchAllStatement() throws SQLException
    {
        // Fetches the whole table in ascending key order, with no WHERE clause.
        return setResultTypes(server.getStatement(getSelectionClause(false) + " " +
                                                  orderClause, tablename, STMT_ONCE));
    }

    protected ISQLFix fetchConditionStatement(String condition) throws SQLException
    {
        // The condition text is put in unchanged after WHERE, and the result is ordered ascending.
        return setResultTypes(server.getStatement(getSelectionClause(true) + " " +
                                                  condition + " " + orderClause,
                                                  tablename, STMT_MULTI));
    }

    protected ISQLFix fetchConditionExStatement(String sql) throws SQLException
    {
        // No WHERE is added here, so the sql text must supply its own WHERE if it filters rows; it
        // is placed between the selection and the ascending order clause.
        return setResultTypes(server.getStatement(getSelectionClause(false) + " " +
                                                  sql + " " + orderClause,
                                                  tablename, STMT_MULTI));
    }

    protected ISQLFix fetchConditionStatement(Object indexValues, String condition)
       throws SQLException
    {
        // Restricts to host names at or after indexValues, a single String, and combines that with
        // the caller's condition through AND.
        ISQLFix statement =
            setResultTypes(server.getStatement(getSelectionClause(true) +
                                                   " SCRATCHTILLUPDATE.HOSTNAME>=? AND " + condition +
                                                   " " + orderClause,
                                                   tablename, STMT_MULTI));
        // extract the key values from the index values
        int index = 0;
        if (indexValues == null)
        {
            index++;
            statement.setNull(index, Types.VARCHAR);
        }
        else
        {
            index++;
            statement.setString(index, ((String)indexValues));
        }
        return statement;
    }

    protected ISQLFix fetchOpenStatement(boolean reverse) throws SQLException
    {
      // Fetches every row, walking descending when reverse is true and ascending otherwise.
      if (reverse) return
        setResultTypes(server.getStatement(getSelectionClause(false) + " " +
                                           orderClauseDesc,
                                           tablename, STMT_MULTI));
      else return
        setResultTypes(server.getStatement(getSelectionClause(false) + " " +
                                           orderClause,
                                           tablename, STMT_MULTI));
    }

    protected ISQLFix fetchOpenStatement(Object indexValues, boolean reverse)
       throws SQLException
    {
        ISQLFix statement;
        // Positions a scan at a host name. With reverse the scan takes host names at or before the
        // value, in descending order; otherwise it takes host names at or after it, in ascending
        // order.
        if (reverse) statement = setResultTypes(server.getStatement(
            getSelectionClause(true) +
            " SCRATCHTILLUPDATE.HOSTNAME<=? " +
            orderClauseDesc,
            tablename, STMT_MULTI));
        else statement = setResultTypes(server.getStatement(
            getSelectionClause(true) +
            " SCRATCHTILLUPDATE.HOSTNAME>=? " +
            orderClause,
            tablename, STMT_MULTI));
        // extract the key values from the index values
        int index = 0;
        if (indexValues == null)
        {
            index++;
            statement.setNull(index, Types.VARCHAR);
        }
        else
        {
            index++;
            statement.setString(index, ((String)indexValues));
        }
        return statement;
    }

    protected ISQLFix fetchOpenStatement(Object[] indexValues, int level, int extent,
                                             boolean reverse) throws SQLException
    {
        // Builds a positioned range scan. The first level key columns must equal their values, and
        // extent more groups set the range over the following columns. Since keyName has two
        // entries, level + extent must not exceed 2, and indexValues needs at least that many
        // elements. WHERE is left out only when both level and extent are zero.
        StringBuffer buf = new StringBuffer(getSelectionClause((level > 0) || (extent > 0)));
        buf.append(" ");
        int column = 0;
        for (int c = 0; c < level; c++)
        {
            if (c > 0) buf.append(" AND ");
            buf.append(keyName[column++]).append("=?");
        }
        for (int c0 = 0; c0 < extent; c0++)
        {
            // Each group is ANDed onto what came before; only the very first clause, when there is
            // no equality prefix, opens with a bare parenthesis.
            if (c0 == 0 && level == 0) buf.append("(");
            else buf.append(" AND (");
            int c1 = 0;
            // Group c0 compares columns level through level+c0, and each group restarts at column
            // level.
            column = level;
            for (int c2 = 0; c2 < c0 + 1; c2++)
            {
                if (c1 > 0) buf.append(" OR ");
                buf.append(keyName[column++]);
                if (reverse) buf.append("<"); else buf.append(">");
                // In every group but the last, the column at position c0 gets an inclusive >= or
                // <= and the rest stay strict. Example with level=0, extent=2, forward:
                // "(HOSTNAME>=?) AND (HOSTNAME>? OR UPDATEID>?)", which takes three parameters.
                if (c0 < (extent - 1) && c1 == c0) buf.append("=");
                buf.append("?");
                c1++;
            }
            buf.append(")");
        }
        if (reverse) buf.append(" ").append(orderClauseDesc); else buf.append(" ").append(orderClause);
        ISQLFix statement = setResultTypes(server.getStatement(buf.toString(), tablename, STMT_MULTI));
        int index = 0;
        // Binding repeats the same loops as the SQL text, so the values line up with the
        // placeholders. In the example above the order is indexValues[0], then indexValues[0] and
        // indexValues[1] again.
        for (int c = 0; c < level; c++)
        {
            if (indexValues[c] == null)
            {
                index++;
                // A null value is bound with its column's SQL type from keyType; other values go
                // through setObject.
                statement.setNull(index, keyType[c]);
            }
            else
            {
                index++;
                statement.setObject(index, indexValues[c]);
            }
        }
        for (int c0 = 0; c0 < extent; c0++)
        {
            for (int c1 = 0; c1 < c0 + 1; c1++)
            {
                if (indexValues[level+c1] == null)
                {
                    index++;
                    statement.setNull(index, keyType[level+c1]);
                }
                else
                {
                    index++;
                    statement.setObject(index, indexValues[level+c1]);
                }
            }
        }
        return statement;
    }

    protected ISQLFix deleteAllStatement()
        throws SQLException
    {
        // Deletes every row of the table without any condition.
        return server.getStatement(
            "DELETE FROM SCRATCHTILLUPDATE", tablename, STMT_UPDATE);
    }
      
    protected ISQLFix deleteStatement(Object obj)
        throws SQLException
    {
        // Deletes one row by its full key; obj must be a ScratchTillUpdateData.
        ScratchTillUpdateData data = (ScratchTillUpdateData) obj;
        int index = 0;
        ISQLFix statement =
            server.getStatement("DELETE FROM SCRATCHTILLUPDATE WHERE HOSTNAME=? AND UPDATEID=?",
                                    tablename, STMT_UPDATE);
        // set the fields in the bean
        if (data.tillHostName == null)
        {
            index++; statement.setNull(index, Types.VARCHAR);
        }
        else
        {
            index++; statement.setString(index, data.tillHostName);
        }
        // The update id is always bound as an integer; only the host name gets a null check.
        index++; statement.setInteger(index, data.updateUpdateID);

        return statement;
    }

    protected ISQLFix updateStatement(Object obj)
        throws SQLException
    {
        ScratchTillUpdateData data = (ScratchTillUpdateData) obj;
        int index = 0;
        // Builds a keyed SELECT of the row, not an UPDATE. The table has only its two key columns
        // (hasNonKeyFields returns false), so there is no other column to write.
        ISQLFix statement =
            server.getStatement("SELECT * FROM SCRATCHTILLUPDATE" +
                                    " WHERE HOSTNAME=? AND UPDATEID=?", tablename, STMT_ONCE);
        // set the fields in the bean
        if (data.tillHostName == null)
        {
            index++; statement.setNull(index, Types.VARCHAR);
        }
        else
        {
            index++; statement.setString(index, data.tillHostName);
        }
        index++; statement.setInteger(index, data.updateUpdateID);
        return statement;
    }

    protected ISQLFix insertStatement(Object obj)
        throws SQLException
    {
        ScratchTillUpdateData data = (ScratchTillUpdateData) obj;
        int index = 0;
        // Produces "INSERT INTO SCRATCHTILLUPDATE (HOSTNAME,UPDATEID) VALUES (?,?)"; the
        // parameters are bound in the same order.
        String sql = "INSERT INTO SCRATCHTILLUPDATE" + " (";
        sql = sql + "HOSTNAME,UPDATEID" + ") " + "VALUES" + " (";
        sql = sql + "?,?)";

        ISQLFix statement =
            server.getStatement(sql, tablename, STMT_UPDATE);
        // set the insert parameters
        if (data.tillHostName == null)
        {
            index++; statement.setNull(index, Types.VARCHAR);
        }
        else
        {
            index++; statement.setString(index, data.tillHostName);
        }
        index++; statement.setInteger(index, data.updateUpdateID);
        
        return statement;
    }

    // unpack a SQL result into a data object
    protected Object unpackResult(ISQLFixResult resultSet) throws SQLException
    {
    	  int index = 0;
        OpaqueData opaque = null;
        // Reads column 1 as the host name and column 2 as the update id, as laid out by
        // selectionClause; the row gets action 0 and no opaque data.
        ScratchTillUpdateData row =
          new ScratchTillUpdateData(resultSet.getString(++index),
                                        resultSet.getInteger(++index),
                                        0, opaque);
        return row;
    }

    // unpack a SQL result into a data object
    protected Object unpackResult(Vector resultStrings) throws SQLException
    {
    	  int index = 0;
        // The string form of a row uses the same column order: element 0 is parsed as the host
        // name and element 1 as the update id.
        ScratchTillUpdateData row = new ScratchTillUpdateData(
            ParseStringKey.parseString((String)resultStrings.elementAt(index++)),
            ParseStringKey.parseInteger((String)resultStrings.elementAt(index++)),
            0, null);
        return row;
    }

    protected boolean hasNonKeyFields()
    {
        return false;
    }

    public String tableName()
	{
		return "SCRATCHTILLUPDATE";
	}
	
	public String translateFieldName(String viaductName)
	{
		// Maps bean property names to their column names; any other name goes to the inherited
		// translation.
		if (viaductName.equals("tillHostName"))
            return "HOSTNAME";
        if (viaductName.equals("updateUpdateID"))
            return "UPDATEID";
		return super.translateFieldName(viaductName);
	}

    // declare the SQL types of the selected columns when enabled
    protected ISQLFix setResultTypes(ISQLFix statement) throws SQLException
    {
        // Only when the inherited useSetResultTypes flag is set does this declare the types of
        // columns 1 and 2; the statement is returned either way, so callers can wrap a
        // getStatement call in it.
        if (useSetResultTypes)
        {
            int index = 0;
            index++; statement.setResultType(index, Types.VARCHAR);
            index++; statement.setResultType(index, Types.INTEGER);
        }
        return statement;
    }

    // return true if a long Text fetch on tbe SQL database needs to return a SQL ResultSet
    protected boolean hasBlobs()
    {
        // The table has no long text or blob columns, so this is false.
        boolean retcode = false;
        return retcode;
    }

    protected ISQLFix fetchBlobsStatement(Object blob) throws SQLException
    {
        ScratchTillUpdateData data = (ScratchTillUpdateData) blob;
        // Selects one row by its full key. The host name is bound with setString, with no null
        // check as the other key binders have.
        ISQLFix statement =
            setResultTypes(server.getStatement(
                               getSelectionClause(true) +
                               " SCRATCHTILLUPDATE.HOSTNAME=? AND SCRATCHTILLUPDATE.UPDATEID=?",
                               tablename, STMT_ONCE));
        // use the data correlation identifiers ta map the data table fields on to the select stream
        int index = 0;
        index++; statement.setString(index, data.tillHostName);
        index++; statement.setInteger(index, data.updateUpdateID);
        return statement;
    }

    protected void deleteBlobs(ISQLFixResult resultSet) throws SQLException
    {
        // jump passed all the key fields
        int index = 0;
        // There are no blob columns after the two keys, so the index only moves past them and
        // nothing is deleted.
        index++; // tillHostName
        index++; // updateUpdateID
    }

    public ISQLFix fetchConditionStatement(String name, String[] callParameters)
    {
      // Returns null for every name, as does deleteConditionStatement below.
      return null;
    }

    public ISQLFix deleteConditionStatement(String name, String[] callParameters)
    {
      return null;
    }
}

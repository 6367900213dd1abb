/*
 * Maps rows of the PerformanceStats table to PerformanceStatsData beans, whose fields are count,
 * maximum, name, squares and sum, and builds the SQL that the BasicSQLServer base class runs for
 * fetches, inserts, updates and deletes. The single key column is name, and every ordered fetch
 * sorts on it. Three places depend on one column order (count, maximum, name, squares, sum): the
 * SELECT text, the result types set in setResultTypes, and the positional reads in both
 * unpackResult methods. A change to the columns must update all three together. fetchQueryFix
 * follows a separate path: it reads each row in whatever field order the caller's query asks for.
 */
package uk.co.calvanex.system.stats.server.Beanstore;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicSQLServer;
import uk.co.calvanex.system.base.server.ParseStringKey;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.QField;
import uk.co.calvanex.system.query.QFields;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QResultSet;
import uk.co.calvanex.system.query.QStatement;
import uk.co.calvanex.system.stats.server.PerformanceStatsData;

/**
 * Server for the PerformanceStats table.
 */

public class PerformanceStatsServer extends BasicSQLServer
 {
  protected static final BigDecimal ZERO=new BigDecimal(0);
  protected static final BigDecimal ONE=new BigDecimal(1);
  /**
   * Lists the key columns, indexed by position in fetchOpenStatement. It has one entry, so for
   * this table nequal plus ngte must not exceed one.
   */
  protected static final String[] keyName={  "\"PerformanceStats\".\"name\""
   };
  /**
   * Gives the SQL type for each entry in keyName, used to bind a typed NULL when a key value is
   * null.
   */
  protected static final int[] keyType={Types.VARCHAR
   };
  /**
   * Its column order must match setResultTypes and unpackResult. getSelectionClause builds the
   * same text.
   */
  protected static final String selectionClause=
   "SELECT \"PerformanceStats\".\"count\","+
   "\"PerformanceStats\".\"maximum\","+
   "\"PerformanceStats\".\"name\","+
   "\"PerformanceStats\".\"squares\","+
   "\"PerformanceStats\".\"sum\" FROM \"PerformanceStats\"";
  protected static final String orderClause=
   "ORDER BY \"PerformanceStats\".\"name\" ASC";
  protected static final String orderClauseDesc=
   "ORDER BY \"PerformanceStats\".\"name\" DESC";
  /**
   * Passed to server.getStatement with every SQL string.
   */
  protected String tablename=
   "\"PerformanceStats\"";


  /**
   * Return the server name.
   */

  public String getName()
   {
    return("PerformanceStats");
   }


  /**
   * Return the database class name.
   */

  public String getDatabaseClassName()
   {
    return("uk.co.calvanex.system.stats.server.Beanstore.Database");
   }


  /**
   * Return the database user.
   */

  public String getUser()
   {
    return(null);
   }


  /**
   * Return the database password.
   */

  public String getPassword()
   {
    return(null);
   }


  /**
   * Fetch the specified query with the specified translator.
   */

  public Vector fetchQueryFix(String profile,QQuery query,INameTranslationEx translator) throws VException
   {
    QFields fields;

    //  Build defaults

    if((fields=query.getFields())==null)
     {
      // When the query names no fields, all five columns are requested in table order.
      fields=new QFields();
      fields.addQField("IPerformanceStats","count");
      fields.addQField("IPerformanceStats","maximum");
      fields.addQField("IPerformanceStats","name");
      fields.addQField("IPerformanceStats","squares");
      fields.addQField("IPerformanceStats","sum");
      query.setFields(fields);
     }

    // When the query has no order, rows are sorted by name.
    if(query.getOrder()==null)
     {
      fields=new QFields();
      fields.addQField("IPerformanceStats","name");
      query.setOrder(fields);
     }

    QResultSet rset=fetchQueryImpl(query,translator);
    Vector v=new Vector();

    while(rset.next())
     {
      PerformanceStatsData bean=new PerformanceStatsData();

      // Result columns are read by the zero-based position of each requested field. For example,
      // fields [name, sum] read name from column 0 and sum from column 1.
      Vector queryFields=query.getFields().getVector();

      for(int ii=0 ; ii<queryFields.size() ; ii++)
       {
        QField field=(QField)queryFields.elementAt(ii);

        if(field.equals("IPerformanceStats","count"))
         {
          bean.count=rset.getInt(ii);
         }
        else if(field.equals("IPerformanceStats","maximum"))
         {
          bean.maximum=rset.getDouble(ii);
         }
        else if(field.equals("IPerformanceStats","name"))
         {
          bean.name=rset.getString(ii);
         }
        else if(field.equals("IPerformanceStats","squares"))
         {
          bean.squares=rset.getDouble(ii);
         }
        else if(field.equals("IPerformanceStats","sum"))
         {
          bean.sum=rset.getDouble(ii);
         }
        else
         {
          // Any field outside the five columns aborts the whole fetch, including the rows already
          // collected.
          throw new VException("PerformanceStatsServer.fetchQuery unknown field "+field);
         }
       }

      // Set to 0, the same value both unpackResult methods pass to the constructor.
      bean._action=0;
      v.add(bean);
     }

    return(v);
   }


  protected QStatement convertQuery(QQuery query)
   {
    return(null);
   }


  /**
   * When where is true, the clause ends with " WHERE ", so callers append a condition directly
   * after it.
   */
  protected String getSelectionClause(boolean where)
   {
    String s=
     "SELECT \"PerformanceStats\".\"count\","+
     "\"PerformanceStats\".\"maximum\","+
     "\"PerformanceStats\".\"name\","+
     "\"PerformanceStats\".\"squares\","+
     "\"PerformanceStats\".\"sum\" FROM \"PerformanceStats\"";

    if(where)
     s=s+" WHERE ";

    return(s);
   }


  /**
   * Binds key[0] to name. A null key is bound as a typed SQL NULL, and under SQL comparison rules
   * name=NULL is true for no row.
   */
  protected ISQLFix fetchEqualStatement(Object[] key) throws SQLException
   {
    ISQLFix stmt=setResultTypes(server.getStatement(
     getSelectionClause(true)+
     " \"PerformanceStats\".\"name\"=?",tablename,STMT_ONCE));

    int seq=0;

    int i=0;

    if(key[i]==null)
     stmt.setNull(++seq,keyType[i]);
    else
     stmt.setString(++seq,(String)key[i]);
    ++i;

    return(stmt);
   }


  protected ISQLFix fetchByStatement(String key,Object val) throws SQLException
   {
    ISQLFix stmt=null;

    // Only "name" is supported. Any other key throws SQLException before a statement is returned.
    if(key.equals("name"))
     {
      stmt=setResultTypes(server.getStatement(
       getSelectionClause(true)+" \"PerformanceStats\".\"name\"=? "+orderClause,tablename,STMT_ONCE));
      if(val==null)
       stmt.setNull(1,Types.VARCHAR);
      else
       stmt.setString(1,(String)val);
     }
    else
     throw new SQLException("fetchBy "+key+" not implemented");

    return(stmt);
   }


  protected ISQLFix fetchAllStatement() throws SQLException
   {
    return(setResultTypes(server.getStatement(
     getSelectionClause(false)+" "+orderClause,tablename,STMT_ONCE)));
   }


  /**
   * Adds WHERE in front of the caller's condition. The Ex variant below does not, so its condition
   * must bring its own WHERE.
   */
  protected ISQLFix fetchConditionStatement(String condition) throws SQLException
   {
    return(setResultTypes(server.getStatement(
     getSelectionClause(true)+" "+condition+" "+orderClause,tablename,STMT_MULTI)));
   }


  protected ISQLFix fetchConditionExStatement(String condition) throws SQLException
   {
    return(setResultTypes(server.getStatement(
     getSelectionClause(false)+" "+condition+" "+orderClause,tablename,STMT_MULTI)));
   }


  /**
   * Selects rows whose name is at or after the given key and that also satisfy the condition, in
   * ascending name order.
   */
  protected ISQLFix fetchConditionStatement(Object rkey,String condition) throws SQLException
   {
    String key=(String)rkey;

    ISQLFix stmt=null;

    stmt=setResultTypes(server.getStatement(
     getSelectionClause(true)+" \"PerformanceStats\".\"name\">=? AND "+condition+
     " "+orderClause,tablename,STMT_MULTI));

    if(key==null)
     stmt.setNull(1,Types.VARCHAR);
    else
     stmt.setString(1,key);

    return(stmt);
   }


  protected ISQLFix fetchOpenStatement(boolean desc) throws SQLException
   {
    ISQLFix stmt;

    if(desc)
     stmt=setResultTypes(server.getStatement(
      getSelectionClause(false)+" "+orderClauseDesc,tablename,STMT_MULTI));
    else
     stmt=setResultTypes(server.getStatement(
      getSelectionClause(false)+" "+orderClause,tablename,STMT_MULTI));

    return(stmt);
   }


  /**
   * Positions the scan at the key. Descending order takes names at or below the key, newest first
   * in sort order, and ascending order takes names at or above it.
   */
  protected ISQLFix fetchOpenStatement(Object rkey,boolean desc) throws SQLException
   {
    String key=(String)rkey;

    ISQLFix stmt;

    if(desc)
     {
      stmt=setResultTypes(server.getStatement(
       getSelectionClause(true)+
       " \"PerformanceStats\".\"name\"<=? "+orderClauseDesc,tablename,STMT_MULTI));
     }
    else
     {
      stmt=setResultTypes(server.getStatement(
       getSelectionClause(true)+
       " \"PerformanceStats\".\"name\">=? "+orderClause,tablename,STMT_MULTI));
     }

    if(key==null)
     stmt.setNull(1,Types.VARCHAR);
    else
     stmt.setString(1,key);

    return(stmt);
   }


  /**
   * Key values arrive in order: first the nequal equality values, then the ngte range values.
   * Equality tests are joined with AND. Range group i compares key columns nequal..nequal+i,
   * joined with OR, and every group except the last uses >= (or <= when descending). With one key
   * column: nequal=1 and ngte=0 gives "name=?"; nequal=0 and ngte=1 gives "(name>?)", a strict
   * comparison.
   */
  protected ISQLFix fetchOpenStatement(Object[] key,int nequal,int ngte,boolean desc) throws SQLException
   {
    // WHERE is added only when at least one comparison follows. With both counts at zero, the
    // whole table is selected.
    StringBuffer sb=new StringBuffer(getSelectionClause((nequal>0) || (ngte>0)));

    sb.append(" ");

    for(int i=0 ; i<nequal ; i++)
     {
      if(i>0)
       sb.append(" AND ");

      sb.append(keyName[i]).append("=?");
     }

    for(int i=0 ; i<ngte ; i++)
     {
      if((i==0) && (nequal==0))
       sb.append("(");
      else
       sb.append(" AND (");

      for(int j=0 ; j<=i ; j++)
       {
        if(j>0)
         sb.append(" OR ");

        sb.append(keyName[j+nequal]).append(desc?"<":">");

        if((i<ngte-1) && (j==i))
         sb.append("=");

        sb.append("?");
       }

      sb.append(")");
     }

    if(desc)
     sb.append(" ").append(orderClauseDesc);
    else
     sb.append(" ").append(orderClause);

    ISQLFix stmt=setResultTypes(server.getStatement(sb.toString(),tablename,STMT_MULTI));

    // Parameters are bound in the same order the placeholders were written. That is nequal values
    // plus i+1 values for each range group i, for nequal + ngte(ngte+1)/2 in total.
    int n=0;

    for(int i=0 ; i<nequal ; i++)
     {
      if(key[i]==null)
       stmt.setNull(++n,keyType[i]);
      else
       stmt.setObject(++n,key[i]);
     }

    for(int i=0 ; i<ngte ; i++)
     {
      for(int j=0 ; j<=i ; j++)
       {
        if(key[j+nequal]==null)
         stmt.setNull(++n,keyType[j+nequal]);
        else
         stmt.setObject(++n,key[j+nequal]);
       }
     }

    return(stmt);
   }


  /**
   * With no WHERE clause, this removes every row.
   */
  protected ISQLFix deleteAllStatement() throws SQLException
   {
    return(server.getStatement("DELETE FROM \"PerformanceStats\"",tablename,STMT_UPDATE));
   }


  /**
   * Deletes the row matching the bean's name. A null name is bound as SQL NULL.
   */
  protected ISQLFix deleteStatement(Object record) throws SQLException
   {
    PerformanceStatsData bean=(PerformanceStatsData)record;

    int seq=0;

    ISQLFix stmt=server.getStatement(
     "DELETE FROM \"PerformanceStats\" WHERE \"name\"=?",tablename,STMT_UPDATE);

    if(bean.name==null)
     stmt.setNull(++seq,Types.VARCHAR);
    else
     stmt.setString(++seq,bean.name);

    return(stmt);
   }


  /**
   * The SET values are bound first and name last, so name only selects the row and cannot be
   * changed through an update.
   */
  protected ISQLFix updateStatement(Object record) throws SQLException
   {
    PerformanceStatsData bean=(PerformanceStatsData)record;

    int seq=0;

    String sql="UPDATE \"PerformanceStats\" SET ";

    sql=sql+"\"count\"=?,\"maximum\"=?,\"squares\"=?,\"sum\"=? WHERE \"name\"=?";

    ISQLFix stmt=server.getStatement(sql,tablename,STMT_UPDATE);

    stmt.setInteger(++seq,bean.count);
    stmt.setDouble(++seq,bean.maximum);
    stmt.setDouble(++seq,bean.squares);
    stmt.setDouble(++seq,bean.sum);

    if(bean.name==null)
     stmt.setNull(++seq,Types.VARCHAR);
    else
     stmt.setString(++seq,bean.name);

    return(stmt);
   }


  /**
   * Columns are listed with name first, which differs from the SELECT order. The bindings below
   * follow this INSERT order.
   */
  protected ISQLFix insertStatement(Object record) throws SQLException
   {
    PerformanceStatsData bean=(PerformanceStatsData)record;

    int seq=0;

    String sql="INSERT INTO \"PerformanceStats\" (";

    sql=sql+"\"name\",\"count\",\"maximum\",\"squares\",\"sum\") VALUES (";

    sql=sql+"?,?,?,?,?)";

    ISQLFix stmt=server.getStatement(sql,tablename,STMT_UPDATE);

    if(bean.name==null)
     stmt.setNull(++seq,Types.VARCHAR);
    else
     stmt.setString(++seq,bean.name);

    stmt.setInteger(++seq,bean.count);
    stmt.setDouble(++seq,bean.maximum);
    stmt.setDouble(++seq,bean.squares);
    stmt.setDouble(++seq,bean.sum);

    return(stmt);
   }

   
  /**
   * Columns are read one-based and positionally in selection order, so this must stay in step with
   * selectionClause.
   */
  protected Object unpackResult(ISQLFixResult rset) throws SQLException
   {
    int column=0;

    return(new PerformanceStatsData(
     rset.getInteger(++column),
     rset.getDouble(++column),
     rset.getString(++column),
     rset.getDouble(++column),
     rset.getDouble(++column),
     0,
     null));
   }

   
  /**
   * Same field order as above, but read zero-based from a vector of strings and parsed by
   * ParseStringKey.
   */
  protected Object unpackResult(Vector results) throws SQLException
   {
    int seq=0;

    return(new PerformanceStatsData(
     ParseStringKey.parseInteger((String)results.elementAt(seq++)),
     ParseStringKey.parseDouble((String)results.elementAt(seq++)),
     ParseStringKey.parseString((String)results.elementAt(seq++)),
     ParseStringKey.parseDouble((String)results.elementAt(seq++)),
     ParseStringKey.parseDouble((String)results.elementAt(seq++)),
     0,
     null));
   }

   
  /**
   * Returns true because count, maximum, squares and sum exist alongside the name key.
   */
  protected boolean hasNonKeyFields()
   {
    return(true);
   }


  public String tableName()
   {
    return("\"PerformanceStats\"");
   }


  /**
   * Maps bean field names to quoted column names. Any other name is passed to the base class.
   */
  public String translateFieldName(String fieldName)
   {
    if(fieldName.equals("count"))
     return("\"count\"");
    else if(fieldName.equals("maximum"))
     return("\"maximum\"");
    else if(fieldName.equals("name"))
     return("\"name\"");
    else if(fieldName.equals("squares"))
     return("\"squares\"");
    else if(fieldName.equals("sum"))
     return("\"sum\"");
    else
     return(super.translateFieldName(fieldName));
   }


  /**
   * Runs only when the inherited useSetResultTypes flag is set, and declares the five result types
   * in selection order.
   */
  protected ISQLFix setResultTypes(ISQLFix stmt) throws SQLException
   {
    if(useSetResultTypes)
     {
      int i=0;
      stmt.setResultType(++i,Types.INTEGER);
      stmt.setResultType(++i,Types.DOUBLE);
      stmt.setResultType(++i,Types.VARCHAR);
      stmt.setResultType(++i,Types.DOUBLE);
      stmt.setResultType(++i,Types.DOUBLE);
     }
    return(stmt);
   }


  /**
   * No column in this table is a blob.
   */
  protected boolean hasBlobs()
   {
    boolean b=false;
    return(b);
   }


  /**
   * Selects the bean's row by name using the normal selection clause.
   */
  protected ISQLFix fetchBlobsStatement(Object record) throws SQLException
   {
    PerformanceStatsData bean=(PerformanceStatsData)record;

    ISQLFix stmt=setResultTypes(server.getStatement(
     getSelectionClause(true)+" \"PerformanceStats\".\"name\"=?",tablename,STMT_ONCE));

    stmt.setString(1,bean.name);

    return(stmt);
   }


  /**
   * There are no blob columns, so there is nothing to remove.
   */
  protected void deleteBlobs(ISQLFixResult rset) throws SQLException
   {
    int column=0;
   }

  public ISQLFix fetchConditionStatement(String condition, String[] cond)
   {
    return null;
   }


  public ISQLFix deleteConditionStatement(String condition, String[] cond)
   {
    return null;
   }
}

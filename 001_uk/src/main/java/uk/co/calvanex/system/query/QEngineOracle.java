/*
 * Turns a QQuery into one SQL select and runs it over JDBC, returning rows as vectors in the order
 * of the query's fields. execute resets the argument list, then convert walks the fields,
 * condition and order to give each distinct interface name a table alias and builds the select,
 * from, where and order by clauses. readRecords then binds the collected arguments, skips the
 * offset rows and reads each column by the type recorded in the mapping properties. The alias map,
 * alias counter and argument list are per-call state held on the instance, so conversion and
 * reading must run in that order on the same object.
 */
package uk.co.calvanex.system.query;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IQEngine;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.util.DateString;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;

/**
* Convert a Query into SQL and run it.
*/
public abstract class QEngineOracle extends BeansApplet implements QConstants,IQEngine,ISupport 
{
  /**
   * When true, date, time and timestamp columns are read with getString and parsed by DateString
   * instead of using the driver's native date types.
   */
  protected static boolean convertDateTimeToString=true;

  /**
   * Maps each interface name in the current query to its TableEntry; rebuilt by every convert
   * call.
   */
  protected Hashtable      tables; 
  /**
   * Aliases are handed out in order, one per distinct interface name, so a single query can span
   * at most 26 interfaces.
   */
  protected String[]       aliases={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","q","r","s","t","u","v","w","x","y","z"};
  protected int            nextAlias=0;

  protected static String propertiesName="QueryMapping.properties";

  /**
   * Declared after propertiesName so that static initialisation has already set the name when
   * getProperties runs; loaded once for the whole class.
   */
  protected static Properties properties=getProperties();

  /**
   * When true, each literal becomes a "?" placeholder and its value goes into arguments; when
   * false, literals are written into the SQL text.
   */
  protected boolean usePreparedStatement=true;  

  /**
   * Filled by literal in the same order as the "?" placeholders appear in the SQL, which is the
   * order readRecords binds them.
   */
  protected Vector arguments=null;

  /**
  * Run a query and return the QResults.
  */
  public QResultSet execute(QQuery query) throws VException
  { arguments=new Vector();
    // Conversion must come first because it fills arguments, which readRecords then binds to the
    // statement.
    QStatement statement=convertFix(query);
    Vector records=readRecords(statement,query);
    return new QResultSet(query.getFields(),records);
  }

  /**
  * Called from execute to do the convert; subclasses may override it
  * to adjust the statement afterwards.
  */
  protected QStatement convertFix(QQuery query) 
  { QStatement statement=convert(query);
    return statement;
  }
 
  /**
  * Convert the supplied query into a statement.
  */
  protected QStatement convert(QQuery query) 
  { tables=new Hashtable();
    // Aliases restart at "a" for each query, and all three parts are scanned before any SQL is
    // written so every field already has an alias when fieldList and operand look it up.
    nextAlias=0;
    findTables(query.getFields());
    findTables(query.getCondition());
    findTables(query.getOrder());
    String sql="select ";                  
    sql+=fieldList(query.getFields());
    sql+=" from ";
    sql+=tableList(tables);
    // A null condition leaves out the where clause, and an order that is null or empty leaves out
    // the order by clause.
    if (query.getCondition() != null)
    { sql+=" where ";
      sql+=where(query.getCondition());
    }
    if (query.getOrder() != null && !query.getOrder().getVector().isEmpty())
    { sql+=" order by ";
      sql+=fieldList(query.getOrder(),query.getReverseOrder());
    }
    return new QStatement(sql,arguments);
  }

  /**
   * Prints every key, then every alias and table name pair, to standard output.
   */
  protected void debugTables()
  { Enumeration k=tables.keys(); 
    while (k.hasMoreElements())
    { System.out.println("key=" + (String)k.nextElement());
    }
    Enumeration e=tables.elements(); 
    while (e.hasMoreElements())
    { TableEntry t=(TableEntry)e.nextElement();
      System.out.print("element=" + t.tableAlias + " " + t.tableName);
    } 

  }


  /**
  * Find all the different tables in the field list.
  */
  protected void findTables(QFields fields)
  { if (fields == null) return;
    Vector v=fields.getVector();
    for (int i=0;i<v.size();i++)
    { findTable((QField)v.elementAt(i)); 
    }
  }

  /**
  * Look for interface name in the table map.
  * If not found add it with the next alias.
  */
  protected void findTable(QField field)
  { String interfaceName=field.getInterfaceName();
    // The first sighting of an interface name fixes its alias, so fields are lettered first, then
    // the condition, then the order; for example Employee fields and a Dept condition give
    // Employee "a" and Dept "b". A repeated name reuses its entry.
    if (! tables.containsKey(interfaceName) )
    { TableEntry tableEntry=new TableEntry();
      tableEntry.tableAlias=aliases[nextAlias++];
      tableEntry.tableName=getTableName(interfaceName);
      tables.put(interfaceName,tableEntry);
    }
  }

  /**
  * Find all the different tables in the where clause.
  */
  protected void findTables(QCondition condition)
  { if (condition == null) return;
    findTables(condition.getOperand1());
    findTables(condition.getOperand2());
  }

  /**
  * Find all the different tables in any operand.
  */
  protected void findTables(Object operand)
  { if (operand instanceof QCondition)
    { findTables((QCondition)operand);
    }
    else
    if (operand instanceof QConcatenation)
    { QConcatenation concatenation = (QConcatenation) operand;
      // A concatenation adds the tables of all its fields; plain literals add no table.
      findTables(concatenation.getFields());
    }
    else
    if (operand instanceof QField)
    { findTable((QField)operand);
    }
  }

  /**
  * Convert a field list into an SQL equivalent.
  */
  protected String fieldList(QFields fields)
  { return fieldList(fields,null); 
  }

  /**
  * Convert a field list into an SQL equivalent reversing the ones specified.
  */
  protected String fieldList(QFields fields,boolean[] reverse)
  { String s="";
    Vector v=fields.getVector();
    for (int i=0;i<v.size();i++)
    { if (i != 0) s+=",";
      QField f=(QField) v.elementAt(i);
      TableEntry t=(TableEntry)tables.get(f.getInterfaceName()); 
      s+=t.tableAlias;
      s+=".";
      s+=getColumnName(f.getInterfaceName(),f.getAttributeName());
      // reverse is indexed by position in the field list, so reverse[1] true turns the second
      // order field into "b.COL desc".
      if (reverse != null && reverse[i]) s+=" desc";
    }
    return s;
  }

  /**
  * Convert a table list into an SQL equivalent.
  */
  protected String tableList(Hashtable tables)
  { String s="";
    // Hashtable gives no set order, so the from list may not follow alias order; each column still
    // names its alias, so the result is the same.
    Enumeration e=tables.elements();
    while (e.hasMoreElements())
    { TableEntry t=(TableEntry)e.nextElement();
      s+=t.tableName;
      s+=" ";
      s+=t.tableAlias;
      if (e.hasMoreElements()) s+=",";
    }
    return s;
  }

  /**
  * Convert a query condition into an SQL equivalent.
  */
  protected String where(QCondition condition)
  { String s="";  
    switch (condition.getOperator())
    { case QCO: case QNC: // contains / does not contain
        s+=contains(condition); 
        break;
      default:
        // AND and OR are wrapped in brackets so nested conditions keep their grouping, as in
        // "(a.X=? AND b.Y IS NOT NULL )".
        if (condition.getOperator() == QAND || condition.getOperator() == QOR) s+="(";
        s+=operand(condition.getOperand1());      
        // With no second operand, EQ and NE become IS NULL and IS NOT NULL, while TRUE and FALSE
        // compare the column to 1 and 0; any other operator writes only the first operand.
        if (condition.getOperand2() == null)
        { if (condition.getOperator() == QEQ) 
            s+= " IS NULL ";
          else
          if (condition.getOperator() == QNE) 
            s+= " IS NOT NULL ";
          else
          if (condition.getOperator() == QTRUE) 
            s+= "=1 ";
          else
          if (condition.getOperator() == QFALSE) 
            s+= "=0 ";
         } 
        else
        { s+=operator(condition.getOperator());
          s+=operand(condition.getOperand2());
        }
        if (condition.getOperator() == QAND || condition.getOperator() == QOR) s+=")";
        break;      
    }
    return s;
  }

  /**
  * Convert a query CONTAINS condition into an SQL equivalent.
  * Check the query.database property to see which database we have.
  */
  protected String contains(QCondition condition)
  { IConfigManager config=ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
    // The query.database setting is read on each call, defaults to "oracle" and is lowercased; any
    // other value logs an error and returns the message text in place of the SQL fragment.
    String database=config.getDynamicString("query.database","oracle").value.toLowerCase();
    log.logTrace("QEngineOracle.contains query.database="+database);
    if (database.equals("oracle"))
    { return oracleContains(condition); 
    }
    else
    if (database.equals("sqlserver"))
    { return sqlServerContains(condition); 
    }
    log.logError("QEngineOracle.contains unreconised query.database="+database);
    return "QEngineOracle.contains unrecognised query.database " + database;
  }

  /**
  * Converts to something like :
  * INSTR(field1,'A')>0
  * INSTR(field1,'A')=0
  */
  protected String oracleContains(QCondition condition)
  { String s="INSTR(";            
    // INSTR gives the 1-based position of operand2 in operand1 and 0 when it is absent, so ">0"
    // means contains and "=0" means does not contain.
    s+=operand(condition.getOperand1());      
    s+=",";            
    s+=operand(condition.getOperand2());      
    s+=")";   
    if (condition.getOperator() == QCO)
    { s+=">";
    }
    else
    { s+="=";
    }
    s+="0";         
    return s;
  }
  
  /**
  * Converts to something like :
  * CHARINDEX('A',field1)<>0
  * CHARINDEX('A',field1)=0
  */
  protected String sqlServerContains(QCondition condition)
  { String s="CHARINDEX(";            
    // CHARINDEX takes the search value first, so the operands swap places; placeholders still bind
    // in text order, so operand2's argument is added first.
    s+=operand(condition.getOperand2());            
    s+=",";  
    s+=operand(condition.getOperand1());            
    s+=")";   
    if (condition.getOperator() == QCO)
    { s+="<>";
    }
    else
    { s+="=";
    }
    s+="0";         
    return s;
  }

  /**
  * Convert a query operand into an SQL equivalent.
  */
  protected String operand(Object operand)
  { String s="";
    if (operand instanceof QCondition)
    { s+=where((QCondition)operand);    
    }
    else
    if (operand instanceof QConcatenation)
    { s+=concatenation((QConcatenation)operand);
    }
    else
    if (operand instanceof QField)
    { QField f=(QField)operand;  
      TableEntry t=(TableEntry)tables.get(f.getInterfaceName()); 
      // A field whose interface name was never aliased is written with the prefix "Unknown".
      if (t==null)
      { System.out.println("No alias found for " + f.getInterfaceName());
        s+="Unknown";
      }
      else
      { s+=t.tableAlias;
      }
      s+=".";
      s+=getColumnName(f.getInterfaceName(),f.getAttributeName());
    }
    else
    { s+=literal(operand); 
    }
    return s;
  }

  /**
  * Convert a query concatenation into an SQL equivalent.
  */
  protected String concatenation(QConcatenation concatenation)
  { String s="";
    Vector v=concatenation.getFields().getVector();
    boolean upperCase=concatenation.isUpperCase();
    if (upperCase) s+="UPPER(";
    for (int i=0;i<v.size();i++)
    { if (i != 0) s+="||' '||";
      QField f=(QField) v.elementAt(i);
      TableEntry t=(TableEntry)tables.get(f.getInterfaceName()); 
      s+=t.tableAlias;
      s+=".";
      s+=getColumnName(f.getInterfaceName(),f.getAttributeName());
    }
    if (upperCase) s+=")";
    return s;
  }

  /**
  * Convert a literal into a placeholder with an argument, or into inline SQL.
  */
  protected String literal(Object operand)
  { String s="";      
    if (usePreparedStatement) 
    { s+="?";
      // Dates, times and timestamps are bound as DateString text; every other value is bound as
      // the object itself.
      if (operand instanceof LocalDate)
      { arguments.add(DateString.toString((LocalDate)operand)); 
      }
      else
      if (operand instanceof LocalTime)
      { arguments.add(DateString.toString((LocalTime)operand)); 
      }
      else
      if (operand instanceof LocalTimestamp)
      { arguments.add(DateString.toString((LocalTimestamp)operand)); 
      }
      else
      { arguments.add(operand); 
      }
    }
    else
    if (operand instanceof BigDecimal)
    { s+=operand.toString(); 
    }
    else
    if (operand instanceof LocalDate)
    { s+="'" + DateString.toString((LocalDate)operand) + "'"; 
    }
    else
    if (operand instanceof LocalTime)
    { s+="'" + DateString.toString((LocalTime)operand) + "'"; 
    }
    else
    if (operand instanceof LocalTimestamp)
    { s+="'" + DateString.toString((LocalTimestamp)operand) + "'";
    }
    else
    { s+="'" + operand.toString().replace("'","''") + "'";
    }
    return s;
  }

  /**
  * Convert an operator into an SQL equivalent.
  */
  protected String operator(int operator)
  { switch (operator)
    { case QEQ :  return "=";
      case QNE :  return "<>";
      case QGE :  return ">=";
      case QGT :  return ">";
      case QLE :  return "<=";
      case QLT :  return "<";
      case QAND :  return " AND ";
      case QOR :  return " OR ";
      // AND and OR carry surrounding spaces because they sit between two whole conditions.
      default  : return "Unknown";
    }
  }

  /**
   * The mapping key is the bare interface name and its value, trimmed, is the table name.
   */
  protected String getTableName(String interfaceName)
  { String s=(String)properties.get(interfaceName);
    if (s == null)
    { System.out.println("No table in " + propertiesName + " for " + interfaceName);
    }
    return s.trim();
  }

  /**
   * Mapping values for "interface.attribute" have the form "column,type"; the part before the
   * first comma, trimmed, is the column, and a null attribute means a count, read from LCOUNT.
   */
  protected String getColumnName(String interfaceName,String attributeName)
  { if (attributeName == null) return "LCOUNT";
    String s=(String)properties.get(interfaceName + "." + attributeName);
    if (s == null)
    { System.out.println("No column name in " + propertiesName + " for " + interfaceName + "." + attributeName);
    }
    return s.substring(0,s.indexOf(",")).trim();
  }

  /**
   * Returns the text after the first comma, so "NAME, String" gives "String"; a count field is
   * typed BigDecimal.
   */
  protected String getColumnType(String interfaceName,String attributeName)
  { if (attributeName == null) return "BigDecimal";
    String s=(String)properties.get(interfaceName + "." + attributeName);
    if (s == null)
    { System.out.println("No column name in " + propertiesName + " for " + interfaceName + "." + attributeName);
    }
    return s.substring(s.indexOf(",")+1).trim();
  }

  /**
   * Subclasses supply the connection; readRecords closes it when done.
   */
  abstract protected Connection getDatabaseConnection() throws VException;

  /**
  * Read the vector of records for the given query, and return them as a vector.
  */
  protected Vector readRecords(QStatement qStatement,QQuery query) throws VException
  { Connection con = null;
    ResultSet result = null;
    PreparedStatement preparedStatement = null;
    Vector vector=new Vector();
    try 
    { try
      { con=getDatabaseConnection(); 
        preparedStatement = con.prepareStatement(qStatement.sql);
        Vector arguments = qStatement.arguments;
        // JDBC parameters are 1-based, so argument x binds to placeholder x+1.
        for (int x=0;x<arguments.size();x++)
        { preparedStatement.setObject(x+1,arguments.elementAt(x)); 
        }    
        result = preparedStatement.executeQuery();
        Vector fields=query.getFields().getVector();
        int columns=fields.size();
        // Skips offset rows by advancing the cursor, stopping early if rows run out.
        for (int offset=query.getOffset();offset>0 && result.next();offset--);
        // A maxRecords of 0 means no limit
        for (int maxRecords=query.getMaxRecords(),limit=(maxRecords==0)?1:0;limit!=0||maxRecords-->0;)
        { if (!result.next()) break;
          Vector record=new Vector();
          for (int i=0;i<columns;i++)
          { QField field=(QField)fields.elementAt(i); 
            // The column type is looked up from the mapping for each field, and results are read
            // by position, so column i+1 matches field i.
            String type=getColumnType(field.getInterfaceName(),field.getAttributeName());
            if (type.equals("String"))
            { record.add(result.getString(i+1));   
            }
            else
            if (type.equals("BigDecimal"))
            { record.add(result.getBigDecimal(i+1));   
            }
            else
            if (type.equals("Boolean"))
            { record.add(new Boolean(result.getBoolean(i+1)));   
            }
            else
            if (type.equals("Timestamp"))
            { record.add(result.getTimestamp(i+1)); 
            }
            else
            if (type.equals("LocalDate"))
            { LocalDate localDate=getLocalDate(result,i+1);
              record.add(localDate); 
            }
            else
            if (type.equals("LocalTime"))
            { LocalTime localTime=getLocalTime(result,i+1);
              record.add(localTime); 
            }
            else
            if (type.equals("LocalTimestamp"))
            { LocalTimestamp localTimestamp=getLocalTimestamp(result,i+1);
              record.add(localTimestamp); 
            }
            else
            if (type.equals("Int"))
            { record.add(new Integer(result.getInt(i+1)));   
            }
            else
            if (type.equals("Long"))
            { record.add(new Long(result.getLong(i+1)));   
            }
            else
            if (type.equals("Double"))
            { record.add(new Double(result.getDouble(i+1)));   
            }
            else
            { throw new VException("QEngineOracle.readRecords unknown type " + type + " in " + field);   
            }
          }
          vector.add(record);
        }          
      }
      catch (Exception e)
      { e.printStackTrace();
        // Any failure, including an unknown column type, is printed and rethrown as a VException
        // carrying the cause's text.
        throw new VException("QEngineOracle.readRecords " + e);
      } 
    }
    finally
    { try
      { if (result != null) result.close();
        if (preparedStatement != null) preparedStatement.close();
        if (con != null) con.close();
      } 
      catch (Exception e)   
      { throw new VException("EmployeeBaseLookup.fetchAll" + e);
      } 
    }
    return vector;
  }

  /**
   * A SQL NULL gives null instead of a LocalDate; the time and timestamp readers below follow the
   * same rule.
   */
  protected LocalDate getLocalDate(ResultSet result,int index) throws SQLException
  { Date d = convertDateTimeToString
                    ? DateString.parseDate(result.getString(index))  
                    : result.getDate(index); 
    return (d==null) ? null : new LocalDate(d);
  }

  protected LocalTime getLocalTime(ResultSet result,int index) throws SQLException
  { Time d = convertDateTimeToString
                ? DateString.parseTime(result.getString(index))
                : result.getTime(index); 
    return (d==null) ? null : new LocalTime(d);
  }

  protected LocalTimestamp getLocalTimestamp(ResultSet result,int index) throws SQLException
  { Timestamp d = convertDateTimeToString
                    ? DateString.parseTimestamp(result.getString(index))
                    : result.getTimestamp(index); 
    return (d==null) ? null : new LocalTimestamp(d);
  }

  /**
   * Loads every QueryMapping.properties visible to the class loader, then QueryMapping2 to
   * QueryMapping10 from the config file manager of the current instance; later files replace
   * earlier values for the same key, and a file that fails to load is reported and skipped.
   */
  protected static Properties getProperties()
  { Properties properties=new Properties();
    try
    { ClassLoader cl=QEngineOracle.class.getClassLoader();
      Enumeration e=cl.getResources(propertiesName);
      while (e.hasMoreElements())
      { URL url=(URL)e.nextElement();
        System.out.println("Loading " + url);
        InputStream sc=url.openConnection().getInputStream();
        properties.load(sc);
        sc.close();
      } 
    }
    catch (Exception e)
    { System.out.println("QEngineOracle.getProperties " + propertiesName + " " + e);
    }
    InputStream in=null;
    for (int x=2;x<11;x++)
    { try
      { in=ConfigFileManagerFactory.findConfigFileManager(InstanceThread.currentInstance())
            .getBufferedInputStream("QueryMapping" + x + ".properties");
        if (in != null)
        { properties.load(in);
          System.out.println("Loaded QueryMapping" + x + ",properties");
        }
      }
      catch (Exception e)
      { System.out.println("QEngineOracle.getProperties Error loading QueryMapping"+x+".properties"+" "+e);
      }
      finally
      { try
        { if (in != null) in.close();
        }
        catch (Exception e)
        { System.out.println("QEngineOracle.getProperties Error closing QueryMapping"+x+".properties"+" "+e);
        }
        // Clearing the stream means a failure before the next assignment cannot close the previous
        // stream again.
        in=null;
      }
    }   
    return properties; 
  }
  
  /**
   * Holds the table name and alias given to one interface name.
   */
  protected class TableEntry
  { public String tableName;
    public String tableAlias; 
  }

}

/*
 * Describes a query in one of two ways: as a query number with parameters and an offline flag, or
 * as select fields, a condition, an order with optional reverse flags, a row limit and an offset.
 * toString chooses which set to print by whether queryNumber is 0. The structured form is what
 * QEngineOracle turns into SQL.
 */
package uk.co.calvanex.system.query;

import java.io.Serializable;

/**
* Represents a query. 
*/
public class QQuery implements Serializable
{ protected QFields    fields=null;
  protected QCondition condition=null;
  protected QFields    order=null;
  protected boolean[]  reverseOrder=null;
  /**
   * 0 means no limit when the engine reads rows.
   */
  protected int        maxRecords=0;
  /**
   * Number of leading rows the engine skips before reading.
   */
  protected int        offset=0;
  protected int        queryNumber=0;
  protected Object     parameters=null;
  protected boolean    worksOffline=false;
  
  public QQuery()
  { 
  }

  public QQuery(int queryNumber,Object parameters)
  { this.queryNumber=queryNumber;
    this.parameters=parameters;
  }

  public QQuery(int queryNumber,Object parameters,boolean worksOffline)
  { this(queryNumber,parameters);
    this.worksOffline=worksOffline;
  }

  public QQuery(QFields fields,QCondition condition,QFields order)
  { this(fields,condition,order,0);   
  }

  public QQuery(QFields fields,QCondition condition,QFields order,int maxRecords) 
  { this(fields,condition,order,maxRecords,0);
  }

  public QQuery(QFields fields,QCondition condition,QFields order,int maxRecords,int offset) 
  { this.fields=fields;
    this.condition=condition;
    this.order=order;
    this.maxRecords=maxRecords;
    this.offset=offset;
  }

  public QFields getFields()
  { return fields;
  }

  public void setFields(QFields fields)
  { this.fields=fields;
  }

  public QCondition getCondition()
  { return condition;
  }

  public void setCondition(QCondition condition)
  { this.condition=condition;
  }

  public QFields getOrder()
  { return order;
  }

  /**
   * Clears any reverse flags, so every order field sorts ascending.
   */
  public void setOrder(QFields order)
  { setOrder(order,null);
  }

  /**
   * reverse[i] applies to the i-th field of order, so the array should line up with that list.
   */
  public void setOrder(QFields order,boolean[]  reverse)
  { this.order=order;
    this.reverseOrder=reverse;
  }

  public boolean[] getReverseOrder()
  { return reverseOrder;
  }

  public void setMaxRecords(int maxRecords)
  { this.maxRecords=maxRecords;
  }

  public int getMaxRecords()
  { return maxRecords;
  }

  public void setOffset(int offset)
  { this.offset=offset;
  }

  public int getOffset()
  { return offset;
  }

  public void setQueryNumber(int queryNumber)
  { this.queryNumber=queryNumber;
  }
  
  public int getQueryNumber()
  { return queryNumber;  
  }

  public void setParameters(Object parameters)
  { this.parameters=parameters;
  }

  public Object getParameters()
  { return parameters;  
  }

  public void setWorksOffline(boolean worksOffline)
  { this.worksOffline=worksOffline;
  }

  public boolean getWorksOffline()
  { return worksOffline;  
  }

  public String toString()
  { String s="QQuery(";
    // Widens the shared indent by ten spaces so nested fields and conditions print under this
    // query, and narrows it again before returning.
    QIndent.indent(10);
    if (queryNumber==0)
    { s+=fields;
      s+=QIndent.indent()+","+condition+"\n";
      s+=QIndent.indent()+","+order+"\n";
      s+=QIndent.indent()+","+reverseOrder+"\n";
      s+=QIndent.indent()+","+maxRecords+"\n";
      s+=QIndent.indent()+","+offset+"\n";
    }
    else
    { s+="queryNumber="+queryNumber+"\n";
      s+=QIndent.indent()+",parameters="+parameters+"\n";
      s+=QIndent.indent()+",worksOffline="+worksOffline+"\n";
    }
    s+=QIndent.indent()+")";
    QIndent.indent(-10);
    return s;
  }

}

/*
 * Keeps an ordered, growable list of QField objects. That order decides the select column order,
 * the position of each value in a result record and which reverse flag applies to each order
 * field. toString nests its output through the shared QIndent string.
 */
package uk.co.calvanex.system.query;

import java.io.Serializable;
import java.util.Vector;

/**
* Holds a list of fields. 
*/
public class QFields implements Serializable
{ protected Vector  vector=new Vector();

  public QFields()
  { // Need QFields to allow the creation of the field list
    // for example in an access object.
  }

  public QFields(String interfaceName, String[] attributeNames)
  { addQFields(interfaceName,attributeNames);
  }

  public QFields(QField field)
  { addQField(field);
  }

  public QFields(String interfaceName, String attributeName)
  { addQField(interfaceName,attributeName);
  }

  /**
   * Duplicates are kept, since the list is never checked for an existing equal field.
   */
  public void addQField(QField field)
  { vector.add(field);
  }

  public void addQField(String interfaceName, String attributeName)
  { vector.add(new QField(interfaceName,attributeName));
  }

  /**
  * Add a list of QFields to this list.
  */
  public void addQFields(QFields fields)
  { Vector v=fields.getVector();
    for (int i=0;i<v.size();i++)
    { addQField((QField)v.elementAt(i));
    }
  }

  public void addQFields(String interfaceName, String[] attributeNames)
  { for (int i=0;i<attributeNames.length;i++)
    { vector.add(new QField(interfaceName,attributeNames[i]));
    }
  }

  public Vector getVector()
  { return vector;
  }
  
  /**
   * Uses QField.equals, so a new field with the same names is found; gives -1 when absent.
   */
  public int indexOf(QField field)
  { return vector.indexOf(field);
  }
  
  public String toString()
  { String s="QFields(";
    // Widens the shared indent by eight spaces while the fields print and narrows it again before
    // returning.
    QIndent.indent(8);
    for (int i=0;i<vector.size();i++)
    { if (i!=0) s+=QIndent.indent()+",";
      s+=vector.elementAt(i).toString() + "\n";
    }
    s+=QIndent.indent()+")\n";
    QIndent.indent(-8);
    return s;    
  }
}

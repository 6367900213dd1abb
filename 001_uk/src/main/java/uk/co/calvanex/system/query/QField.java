/*
 * Names one mapped column as an interface name plus an attribute name, which the query engine
 * turns into a table alias and column through its mapping properties. A null attribute stands for
 * a count. Both equals methods treat two null attributes as a match.
 */
package uk.co.calvanex.system.query;

import java.io.Serializable;

/**
* Represents a field in a query. 
*/
public class QField implements Serializable
{
  protected String interfaceName; // Field could be drawn from more than one object.
  protected String attributeName; // Null means count

  public QField()
  {
  }

  public QField(String interfaceName,String attributeName)
  { this.interfaceName=interfaceName;
    this.attributeName=attributeName;
  }

  public String getInterfaceName()
  { return interfaceName;
  }

  public void setInterfaceName(String interfaceName)
  { this.interfaceName=interfaceName;
  }

  public String getAttributeName()
  { return attributeName;
  }

  public void setAttributeName(String opbjectName)
  { this.attributeName=opbjectName;
  }

  /**
   * Interface names must be equal and attributes either both null or equal; QFields.indexOf
   * depends on this.
   */
  public boolean equals(Object object)
  { if (this == object) return true;
    if (! (object instanceof QField) ) return false; 
    QField field = (QField) object;
    return (interfaceName.equals(field.getInterfaceName()) &&
           ((attributeName == null && field.getAttributeName() == null) || 
            (attributeName != null && attributeName.equals(field.getAttributeName())) ));
  }

  /**
   * When either attribute is null, the reference comparison is true only if both are null.
   */
  public boolean equals(String interfaceName,String attributeName)
  { if (attributeName == null || this.attributeName == null)
      return (this.interfaceName.equals(interfaceName) && this.attributeName == attributeName);
    else
      return (this.interfaceName.equals(interfaceName) && this.attributeName.equals(attributeName));
  }


  public String toString()
  { return"Qfield(" + interfaceName + "," + attributeName + ")";   
  }

}

/*
 * Holds one indentation string shared by all callers, which toString methods widen and narrow
 * around nested output.
 */
package uk.co.calvanex.system.query;

public class QIndent
{ protected static String indent = "";

  public static synchronized String indent(int i)
  { String s=indent;
    int j=i;
    for (;j>0;j--)
    {  indent +=" ";
    }
    if (j<0)
    { indent = indent.substring(-j);
    }
    return s;
  }
  
  public static synchronized String indent()
  { return indent;
  }
  
}

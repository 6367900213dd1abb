/*
 * Holds a property's name, type and non-null flag, set once by the constructor and read back
 * through the IPropertyInfo getters.
 */
package uk.co.calvanex.system.base.info;

import uk.co.calvanex.system.iface.info.IPropertyInfo;

public class PropertyInfo implements IPropertyInfo
{
   private String name;
   private Class type;
   private boolean nonNull;

   public PropertyInfo(String name_, Class type_, boolean nonNull_)
   {
     name    = name_;
     type    = type_;
     nonNull = nonNull_;
   }

   public String getName() { return name; }
   public Class getType() { return type; }
   public boolean isNonNull() { return nonNull; }
}

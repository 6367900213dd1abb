/*
 * Resolves dotted property paths against arbitrary objects and lists the property names an object
 * offers. getValueEx walks a path one segment at a time, reading each segment from an IData, a
 * Hashtable or, failing both, a bean through Inspector. getPropertiesEx resolves the part of a
 * pattern before its last dot and lists matching names of that object through getPropertyNames.
 * That method merges names from data keys, transaction fields, root properties, bean introspection
 * and Hashtable keys. Unresolvable paths give null or an empty array rather than an exception.
 */
package uk.co.calvanex.tools.format;

import java.applet.Applet;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.base.BasicTransaction;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.util.Inspector;
import uk.co.calvanex.system.util.PropertyInfo;

/**
 * Resolves values and lists property names of objects, e.g.
 *
 * public String[] getPropertyNames(Object owner)
 *
 * which returns the property names of an object as a String[]
 */

public class DataInspectorHelper
{
  /**
   * Names added for any IRootData owner on top of those found by introspection.
   */
  public String[] rootProperties = new String[] {
                     "systemData",
                     "stateData",
                     "appData",
                     "setData",
                     "transaction",
                     "transLine",
                     "mappingData",
                     "context"
                   };

  /**
   * Shared zero-length result; every empty answer is this one instance.
   */
  protected final static String[] emptyStringArray =  new String[0];

  /**
   * Accepts only a bracketed integer: "[3]" gives 3, while "[]", "[x]" and "3" give -1, as does
   * "[-1]" since the parsed value itself is -1.
   */
  protected int parseIndex(String dimension)
    {
      if (dimension == null) return -1;
      int len = dimension.length();
      if (len < 3 || (dimension.charAt(0) != '[') || (dimension.charAt(len-1) != ']')) return -1;
      try
      {
        return Integer.parseInt(dimension.substring(1,len - 1));
      }
      catch (NumberFormatException nfe)
      {
        return -1;
      }
    }

  /**
   * Example: "appData.items[2].name" splits at the first dot into "appData" and "items[2].name",
   * then at the next dot into "items[2]" and "name", so the index is applied to the items value
   * before "name" is read; any null step ends the walk with null.
   */
  public Object getValueEx(String name,Object owner)
    {
      if (name == null) return owner;
      int i = name.indexOf('.');
      if (i >= 0)
        {
          Object obj = getValueEx(name.substring(0,i),owner);
          if (obj != null)
            return getValueEx(name.substring(i + 1),obj);
          else
            return null;
        }
      int j = name.indexOf('[');
      // Indexing works only on a Vector; other types, negative indexes and indexes past the end
      // all give null.
      if (j >= 0)
        {
          Object obj = getValueEx(name.substring(0,j),owner);
          if (obj != null)
            {
              int idx = parseIndex(name.substring(j));
              if (idx < 0) return null;
              if (obj instanceof Vector)
                {
                  Vector v = (Vector)obj;
                  if (v.size() > idx)
                    return ((Vector)obj).elementAt(idx);
                }
            }
          return null;
        }
      int asterisk = name.indexOf('*');
      // A segment with an asterisk resolves to the owner itself, so "appData.*" yields the appData
      // object.
      if (asterisk >= 0) return owner;
      // IData is checked before Hashtable, so an object that is both is read through getValue.
      if (owner instanceof IData)
        return ((IData)owner).getValue(name);
      if (owner instanceof Hashtable)
        return ((Hashtable)owner).get(name);
      try
      {
        return new Inspector(owner).getValue(name);
      }
      catch (FatalError fe)
      {
        return null;
      }
    }

  public String[] getPropertiesEx(String pattern,Object owner)
    {
      if (owner == null) return emptyStringArray;
      // An empty or null pattern lists every property of the owner.
      if (pattern == null || pattern.length() == 0) pattern = "*";
      int asterisk = pattern.indexOf('*');
      if (asterisk >= 0)
        {
          // Text after the first asterisk is ignored: "appData.it*x" resolves "appData" and lists
          // its names starting with "it".
          String name = pattern.substring(0,asterisk);
          int i = name.lastIndexOf('.');
          if (i >= 0)
            {
              Object obj = getValueEx(name.substring(0,i),owner);
              if (obj != null)
                return getPropertiesStartingWith(name.substring(i + 1),obj);
              else
                return emptyStringArray;
            }
          else
            return getPropertiesStartingWith(name,owner);
        }
      // Without an asterisk the whole pattern is resolved and all names of the resulting object
      // are listed.
      Object obj = getValueEx(pattern,owner);
      if (obj != null)
        return getPropertyNames(obj);
      else
        return emptyStringArray;
    }

  public String[] getPropertiesStartingWith(String prefix, Object owner)
    {
      String[] propertyNames = getPropertyNames(owner);
      return getPropertiesStartingWith(prefix,propertyNames);
    }

  /**
   * Case-insensitive prefix match that keeps only the next path segment: with prefix "st", names
   * "status" and "store.name" give "status" and "store"; duplicates are not removed here.
   */
  public String[] getPropertiesStartingWith(String prefix, String[] propertyNames)
    {
      if (propertyNames == null || propertyNames.length == 0)
        return emptyStringArray;
      if (prefix == null || prefix.length() == 0) prefix = "*";
      Vector v = new Vector();
      int asterisk = prefix.indexOf('*');
      // The original case of each returned key is kept; only the comparison uses lower case.
      if (asterisk >= 0) prefix = prefix.substring(0,asterisk);
      prefix = prefix.toLowerCase();
      int len = prefix.length();
      for (int i = 0; i < propertyNames.length; i++)
        {
          String key = propertyNames[i];
          if (key.toLowerCase().startsWith(prefix))
            {
              int dot = key.substring(len).indexOf('.');
              if (dot >= 0) key = key.substring(0,len + dot);
              v.add(key);
            }
        }
      String[] ret = new String[v.size()];
      v.copyInto(ret);
      return ret;
    }


  /**
   * Recovers key names from the text of an IData: the text between the last delimiter ({ } [ ] : ,
   * ;) and each '=' is a candidate, kept only when data.getValue returns non-null for it. Example:
   * "a=1;b=2" yields "a" and "b" when both have values. Any '=' inside an open '{' is ignored, and
   * candidates are not trimmed, so a space after a delimiter becomes part of the key.
   */
  public Vector parseDataKeys(IData data)
    {
      Vector v = new Vector();
      if (data == null) return v;
      String s = data.toString();
      int l = 0;
      char c = 0;
      int start = 0;
      int brackets = 0;
      String key = null;
      if (s != null && (l = s.length()) > 0)
        {
          for (int i = 0; i < l; i++)
            {
              c = s.charAt(i);
              switch (c)
                {
                  case '{' : brackets++; continue;
                  case '}' : if (brackets > 0) brackets--;
                             start = i + 1;
                             continue;
                  case '[' : start = i + 1;
                             continue;
                  case ']' : start = i + 1;
                             continue;
                  case ':' : start = i + 1;
                             continue;
                  case ',' : start = i + 1;
                             continue;
                  case ';' : start = i + 1;
                             continue;
                  // An '=' right after a delimiter would give an empty key and is skipped.
                  case '=' : if (i <= start || brackets > 0) continue;
                             key = s.substring(start,i);
                             if (data.getValue(key) != null)
                               v.add(key);
                             else
                               start = i;
                             start = i + 1;
                }
            }
        }
      return v;
    }


  /**
   * Collects names from every source that applies to the owner into a HashSet, so duplicates merge
   * and the returned order is not defined.
   */
  public String[] getPropertyNames(Object owner)
    {
      if (owner == null) return emptyStringArray;
      HashSet set = new HashSet();
      String[] names = null;
      if (owner instanceof IData)
        {
          Vector v = parseDataKeys((IData)owner);
          if (v != null)
            for (int i = 0; i < v.size(); i++)
              set.add(v.elementAt(i));
        }
      if (owner instanceof BasicTransaction)
        {
          // Keys that are not Strings fail the cast and are skipped.
          Vector v = ((BasicTransaction)owner).hashtableKeys();
          for (int i = 0; i < v.size(); i++)
          try
          {
            set.add((String)v.elementAt(i));
          }
          catch (Exception x)
          { }
        }
      if (owner instanceof ITransaction)
        {
          names = getCommonTransactionProperties();
          for (int i = 0; i < names.length; i++)
            set.add(names[i]);
        }
      if (owner instanceof IRootData)
        {
          names = rootProperties;
          for (int i = 0; i < names.length; i++)
            set.add(names[i]);
        }
      Class theClass = null;
      String className;
      String propertyName;
      PropertyDescriptor[] propDesc = null;

      try
        {
          theClass   = owner.getClass();
          className  = theClass.getName();
          Hashtable propertyNames = new Hashtable();
          // For applet owners the BasicApplet or Applet class is passed to PropertyInfo along with
          // the owner's class.
          if (owner instanceof BasicApplet)
            propDesc = PropertyInfo.getPropertyDescriptors(theClass,BasicApplet.class);
          else if (owner instanceof Applet)
            propDesc = PropertyInfo.getPropertyDescriptors(theClass,Applet.class);
          else
            propDesc = PropertyInfo.getPropertyDescriptors(theClass);
          for (int i=0; i < propDesc.length; i++)
            {
              propertyName = propDesc[i].getName();
              if (propertyName.equals("bytes")) continue;
              set.add(propertyName);
            }
        }
      catch (IntrospectionException intro)
        {
        }
      if (owner instanceof Hashtable)
        {
          Enumeration e = ((Hashtable)owner).keys();
          Object element = null;
          while (e.hasMoreElements())
            {
              element = e.nextElement();
              if (element instanceof String)
                set.add((String)element);
            }
        }
      String[] ret = new String[set.size()];
      set.toArray(ret);
      return ret;
    }

  /**
   * Fixed names offered for any ITransaction; a new array is built on each call.
   */
  public String[] getCommonTransactionProperties()
    {
      String[] names = new String[] {
                             "absoluteBalance",
                             "balance",
                             "balanceString",
                             "discountLines",
                             "endData",
                             "externalRef",
                             "includeTax",
                             "itemCount",
                             "itemLines",
                             "lastItem",
                             "lastTender",
                             "localNcuMedia",
                             "ncuOrEuroBalance",
                             "numberOfDiscountLines",
                             "processingType",
                             "staffDiscountableItemCount",
                             "startData",
                             "status",
                             "store",
                             "supervisorCode",
                             "taxExempt",
                             "taxExemptCertificate",
                             "taxLines",
                             "tenderCount",
                             "tenderLines",
                             "totalDiscountableValue",
                             "transactionType",
                             "value",
                             "valueDiscountable",
                             "valueDiscounts",
                             "valueGross",
                             "valueNett",
                             "valueNoDiscounts",
                             "valueRounding",
                             "valueSavings",
                             "valueTax",
                             "valueTendered",
                             "voided"
                           };
      return names;
    }
}

/*
 * Holds settings in static, process-wide tables loaded from a properties file and written back to
 * the same file. Each key is split at its last dot into a group and a leaf, so "a.b.c" is stored
 * under leaf "c" in the table for group "a.b", while dotless keys sit in the top table. Values in
 * square brackets become Vectors of tokens. put marks the store dirty only on a changed value, and
 * save rewrites the file only when dirty.
 */
package uk.co.calvanex.tools.workbook;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class ConfigReader
{
  /**
   * Maps dotless keys to values and group prefixes to their own tables; groups never nest deeper
   * than one level.
   */
  private static Hashtable hash = new Hashtable();
  private static boolean dirty = false;
  private static String filename;

  public static Hashtable initialize(String filename) throws IOException
  {
    // Remembered so that save writes back to the file read here.
    ConfigReader.filename = filename;
    Properties config = new Properties();
    InputStream inp = new BufferedInputStream(new FileInputStream(filename));
    try
    {
      config.load(inp);
    }
    finally
    {
      inp.close();
    }

    Enumeration enumeration = config.propertyNames();
    while (enumeration.hasMoreElements())
    {
      String key = (String)enumeration.nextElement();
      String value = config.getProperty(key);
      // A key whose only dot comes first, such as ".x", has dot 0 and stays whole in the top
      // table.
      Hashtable table = hash;
      int dot = key.lastIndexOf('.');
      if (dot > 0)
      {
        String prefix = key.substring(0, dot);
        key = key.substring(dot+1);
        table = (Hashtable)hash.get(prefix);
        if (table == null)
        {
          table = new Hashtable();
          hash.put(prefix, table);
        }
      }
      // Only the text between the opening bracket and the last closing bracket is passed to
      // QuotedTokenizer, and its tokens become the Vector's elements.
      if (value.startsWith("[") && value.trim().endsWith("]"))
      {
        QuotedTokenizer tok = new QuotedTokenizer(value.substring(1, value.lastIndexOf(']')));
        Vector v = new Vector();
        while (tok.hasMoreTokens())
        {
          v.addElement(tok.nextToken());
        }
        table.put(key, v);
      }
      else
      {
        table.put(key, value);
      }
    }

    return hash;
  }

  public static Object get(String key)
  {
    Hashtable table = hash;
    int dot = key.lastIndexOf('.');
    if (dot > 0)
    {
      String prefix = key.substring(0, dot);
      key = key.substring(dot+1);
      table = (Hashtable)hash.get(prefix);
      if (table == null)
        return null;
    }
    return table.get(key);
  }

  public static String getProperty(String key)
  {
    Object o = get(key);
    // Vector values give null here, so lists must be read with get.
    return (o instanceof String) ? (String)o : null;
  }

  public static String getProperty(String key, String defaultValue)
  {
    String s = getProperty(key);
    return (s == null) ? defaultValue : s;
  }

  public static void put(String key, Object value)
  {
    Hashtable table = hash;
    int dot = key.lastIndexOf('.');
    if (dot > 0)
    {
      String prefix = key.substring(0, dot);
      key = key.substring(dot+1);
      table = (Hashtable)hash.get(prefix);
      if (table == null)
      {
        table = new Hashtable();
        hash.put(prefix, table);
      }
    }

    // The value must be non-null, since equals is called on it; an equal value leaves the dirty
    // flag unchanged.
    if (!value.equals(table.get(key)))
    {
      dirty = true;
    }
    table.put(key, value);
  }

  public static boolean isDirty()
  {
    return dirty;
  }

  public static void save() throws IOException
  {
    if (!dirty)
      return;
    
    Properties config = new SortedProperties();
    Enumeration keys = hash.keys();
    while (keys.hasMoreElements())
    {
      String key = (String)keys.nextElement();
      Object value = hash.get(key);
      if (value instanceof Hashtable)
      {
        Enumeration innerKeys = ((Hashtable)value).keys();
        while (innerKeys.hasMoreElements())
        {
          String innerKey = (String)innerKeys.nextElement();
          Object innerValue = ((Hashtable)value).get(innerKey);
          // Group entries are flattened back to "group.leaf" keys, the reverse of the split in
          // initialize.
          saveInner(config, key + "." + innerKey, innerValue);
        }
      }
      else
      {
        saveInner(config, key, value);
      }
    }

    OutputStream out = new BufferedOutputStream(new FileOutputStream(filename));
    try
    {
      config.save(out, "");
    }
    finally
    {
      out.close();
    }
    // Cleared only after the write returns, so a write that throws leaves the store dirty for a
    // later retry.
    dirty = false;
  }
  
  private static void saveInner(Properties config, String key, Object value)
  {
    // Only Strings and Vectors of Strings are written; values of any other type are skipped.
    if (value instanceof String)
    {
      config.put(key, value);
    }
    else if (value instanceof Vector)
    {
      StringBuffer sb = new StringBuffer();
      sb.append('[');
      for (int i = 0; i < ((Vector)value).size(); i++)
      {
        if (i > 0)
          sb.append(',');
        sb.append('"');
        Object obj = ((Vector)value).elementAt(i);
        char[] c = ((String)obj).toCharArray();
        for (int j = 0; j < c.length; j++)
        {
          // Quotes and backslashes inside an element get a backslash before them, so the element
          // a"b is written as "a\"b".
          if (c[j] == '"' || c[j] == '\\')
            sb.append('\\');
          sb.append(c[j]);
        }
        sb.append('"');
      }
      sb.append(']');
      config.put(key, sb.toString());
    }
  }
  
  static class SortedProperties extends Properties
  {
    /**
     * Returns a sorted snapshot of the keys; Arrays.sort uses natural ordering, which the String
     * keys put by saveInner provide.
     */
    public Enumeration keys()
    {
      Enumeration e = super.keys();
      Vector v = new Vector();
      while (e.hasMoreElements())
        v.addElement(e.nextElement());
      Object[] array = v.toArray();
      Arrays.sort(array);
      v = new Vector();
      for (int i = 0; i < array.length; i++)
        v.addElement(array[i]);
      return v.elements();
    }
  }
}

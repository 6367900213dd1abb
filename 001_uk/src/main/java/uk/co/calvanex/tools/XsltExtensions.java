/*
 * Static string helpers for XSLT that change the case of the first character; deDot upper-cases
 * each dot-separated segment and joins them, so "com.foo.bar" gives "ComFooBar", with empty
 * segments from ".." dropped.
 */
package uk.co.calvanex.tools;

import java.util.StringTokenizer;

public class XsltExtensions
{
  public static String lowerInitial(String s)
    {
      return s.length() == 0 ? "" : "" + Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

  public static String upperInitial(String s)
    {
      return s.length() == 0 ? "" : "" + Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

  public static String deDot(String s)
    {
      StringTokenizer st = new StringTokenizer(s,".");
      StringBuffer sb = new StringBuffer();
      while (st.hasMoreTokens())
        sb.append(upperInitial(st.nextToken()));
      return sb.toString();
    }
}

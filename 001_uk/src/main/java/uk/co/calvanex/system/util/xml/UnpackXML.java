/*
 * Pulls text values out of flat XML strings using index arithmetic alone, with no parsing. A value
 * whose text is the literal null becomes a null entry.
 */
package uk.co.calvanex.system.util.xml;

import java.util.Vector;

public class UnpackXML
{

public String[] unpackList(String line, String parameter)
{
  int pos=1;
  int startofvalue=0;
  int endofvalue=0;
  String val=null;
  Vector values = new Vector();

  // Assumes a <tag>value</tag> layout. The value starts one character past the tag name, skipping
  // the '>', and ends two characters before the next occurrence, skipping the '</'. For
  // "x<A>v</A>" with "A", start is 4, end is 5 and the value is "v". A match at index 0 is never
  // counted.
  while (line.indexOf(parameter, pos)>0)
  {
    startofvalue = line.indexOf(parameter,pos)+parameter.length()+1;
    endofvalue = line.indexOf(parameter,startofvalue)-2;
    val = line.substring( startofvalue, endofvalue );
    values.addElement(val.equals("null")?null:val );
    pos = line.indexOf(parameter, endofvalue)+parameter.length();
  }

  return (String[])values.toArray(new String[values.size()]);
}


public String[] unpackTags(String line){
  int pos=1;
  int startofvalue=0;
  int endofvalue=0;
  String val=null;
  Vector values = new Vector();

  // Collects the text between each '>' and the following '<'. The loop stops when no '>' remains
  // or the position reaches the end of the line.
  while (pos>0){
    startofvalue = line.indexOf(">", pos)+1;
    if (startofvalue == 0) break;
    endofvalue = line.indexOf("<", startofvalue);
    val = line.substring( startofvalue, endofvalue );
    values.addElement(val.equals("null")?null:val );
    pos = line.indexOf(">", endofvalue)+1;
    if (pos >= line.length()) break;
  }

  return (String[])values.toArray(new String[values.size()]);
}



// Get String from Tag
public String unpack(String line, String parameter)
{
    String value = null;

    int tagIndex = line.indexOf( parameter );

    // Only the first occurrence is read, with the same offsets as unpackList. A missing tag gives
    // null.
    if (tagIndex >= 0)
        value = line.substring( tagIndex + parameter.length() + 1, line.indexOf( parameter, tagIndex + 1) - 2 );

    return value;
}


}

/*
 * Translates PerformanceStatsData records between the server object and three outside forms: flat
 * string arrays, XML written to a PrintWriter, and key arrays used for lookups. Where serverData
 * is read, it is cast to PerformanceStatsData, so any other type fails with ClassCastException.
 * The XML output leaves out any field still holding its unset marker. An old flag adds the
 * previous values next to the current ones. Only name is handled as a key.
 */
package uk.co.calvanex.system.stats.server.mapping;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicMappedConverter;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.stats.server.PerformanceStatsData;

public class PerformanceStatsMappedConverter extends BasicMappedConverter implements IMappedConverter
{

/**
 * Convert Stats data to a string array
 */	
public String[] convertFromServerData(Object serverData)
{
   /* Cast the input Object into the Stats data class */
   PerformanceStatsData d = (PerformanceStatsData)serverData;
   
   /* Create a Vector to hold values from the server data */
   Vector v = new Vector();

   // Each field is turned into text by the inherited toString overloads, which gives a
   // five-element array.
   v.addElement(toString(d.count));
   v.addElement(toString(d.maximum));
   v.addElement(toString(d.name));
   v.addElement(toString(d.squares));
   v.addElement(toString(d.sum));
   
   // The array is sized from the Vector, so copyInto fills it exactly with no trailing null slots.
   String[] s = new String[v.size()];
   v.copyInto(s);

   return(s);
}

/**
 * Convert Stats data from a string array
 */	
public Object convertToServerData(String[] data, int action)
{
   /* Create a new server data object */
   PerformanceStatsData d = new PerformanceStatsData();
	// Entries are read by fixed position: 0 name, 1 count, 2 maximum, 3 squares, 4 sum. An array
	// shorter than five throws ArrayIndexOutOfBoundsException.
	int i = 0;

    d.name=parseString(data[i++]);
    d.count=parseInteger(data[i++]);
    d.maximum=parseDouble(data[i++]);
    d.squares=parseDouble(data[i++]);
    d.sum=parseDouble(data[i++]);

    d._action = action;
      
   /* Return the completed server data object as a generic Object */
   return(d);
}	


public void convertToXml3(final Object serverData, final PrintWriter out, final boolean old)
{
}


public void convertToXmlEx(final Object serverData, final PrintWriter out)
{
   // Delegates with old set to true, so by default the XML includes the previous values as old_
   // elements.
   convertToXmlEx(serverData, out, true);  
}


public void convertToXmlEx(final Object serverData, final PrintWriter out, final boolean old)
{
   final PerformanceStatsData d = (PerformanceStatsData)serverData;
   // The class attribute names the server data class and action carries the action code. The
   // version manager's XML is written before any field.
   out.println("<PerformanceStats class=\"uk.co.calvanex.system.stats.server.PerformanceStatsData\" action=\"" + d._action + "\">");           
   this.versionManager.toXml(out);
   final OpaqueData opaque = (OpaqueData)d._opaqueData;
   // Opaque data is optional and is written only when one is attached.
   if (opaque != null) opaque.toXml(out);

   // An element is left out while its field holds the unset marker: Integer.MIN_VALUE for count,
   // NEGATIVE_INFINITY for the doubles and null for name. For example, count 12 with sum at
   // -Infinity gives a count element and no sum element.
   if (d.count != Integer.MIN_VALUE)  out.println("  <count>" + toString(d.count) + "</count>");
   if (old && d.old_count != Integer.MIN_VALUE)  out.println("  <old_count>" + toString(d.old_count) + "</old_count>");
   if (d.maximum != Double.NEGATIVE_INFINITY) out.println("  <maximum>" + toString(d.maximum) + "</maximum>");
   if (old && d.old_maximum != Double.NEGATIVE_INFINITY) out.println("  <old_maximum>" + toString(d.old_maximum) + "</old_maximum>");
   if (d.name != null) out.println("  <name>" + toString(d.name) + "</name>");
   if (old && d.old_name != null) out.println("  <old_name>" + toString(d.old_name) + "</old_name>");
   if (d.squares != Double.NEGATIVE_INFINITY) out.println("  <squares>" + toString(d.squares) + "</squares>");
   if (old && d.old_squares != Double.NEGATIVE_INFINITY) out.println("  <old_squares>" + toString(d.old_squares) + "</old_squares>");
   if (d.sum != Double.NEGATIVE_INFINITY) out.println("  <sum>" + toString(d.sum) + "</sum>");
   if (old && d.old_sum != Double.NEGATIVE_INFINITY) out.println("  <old_sum>" + toString(d.old_sum) + "</old_sum>");

   out.println("</PerformanceStats>");
}

public void convertToXmlOld(final Object serverData, final PrintWriter out)
{
   // Writes the previous values under the current element names, so old_count appears as count. No
   // opaque data is written here.
   final PerformanceStatsData d = (PerformanceStatsData)serverData;
   out.println("<PerformanceStats class=\"uk.co.calvanex.system.stats.server.PerformanceStatsData\" action=\"" + d._action + "\">");           
   this.versionManager.toXml(out);

   if (d.old_count != Integer.MIN_VALUE)  out.println("  <count>" + toString(d.old_count) + "</count>");
   if (d.old_maximum != Double.NEGATIVE_INFINITY) out.println("  <maximum>" + toString(d.old_maximum) + "</maximum>");
   if (d.old_name != null) out.println("  <name>" + toString(d.old_name) + "</name>");
   if (d.old_squares != Double.NEGATIVE_INFINITY) out.println("  <squares>" + toString(d.old_squares) + "</squares>");
   if (d.old_sum != Double.NEGATIVE_INFINITY) out.println("  <sum>" + toString(d.old_sum) + "</sum>");

   out.println("</PerformanceStats>");
}


public void convertFromXmlEx(final Object serverData, final Hashtable values, final int action)
{
   final PerformanceStatsData d = (PerformanceStatsData)serverData;
   // All ten keys are looked up whether or not they are present. What an absent key yields depends
   // on the inherited parse helpers.
   d.count=parseInteger((String)values.get("count"));
   d.old_count=parseInteger((String)values.get("old_count"));
   d.maximum=parseDouble((String)values.get("maximum"));
   d.old_maximum=parseDouble((String)values.get("old_maximum"));
   d.name=parseString((String)values.get("name"));
   d.old_name=parseString((String)values.get("old_name"));
   d.squares=parseDouble((String)values.get("squares"));
   d.old_squares=parseDouble((String)values.get("old_squares"));
   d.sum=parseDouble((String)values.get("sum"));
   d.old_sum=parseDouble((String)values.get("old_sum"));
   d._action = action;
}

@Override
public void toCSVHeader(final PrintWriter out)
{
}

public void toCSV(final Object serverData,final PrintWriter out)
{
}

/**
 * Only the first key is converted, into name, and the other slots stay null, so three keys give
 * {name, null, null}. An empty keys array throws ArrayIndexOutOfBoundsException.
 */
public Object[] convertKeyParameters(final String[] keys)
{
    int i = 0;
    final Object[] obj = new Object[keys.length];
    obj[i] = parseString(keys[i]);
    i++;
    return(obj);
}

public Object[] convertKeyParameters(final String[] keys, final int max)
{
    int i = 0;
    final Object[] obj = new Object[keys.length];
    obj[i] = parseString(keys[i]);
    if (++i >= max) return(obj);
    return(obj);
}


/**
 * Builds a record that carries only the name from data[0] plus the action. Every other field keeps
 * PerformanceStatsData's default.
 */
public Object convertToServerDataFromKeys(final String[] data, final int action)
{
    int i=0;
    final PerformanceStatsData d = new PerformanceStatsData();
    
    d.name = parseString(data[i++]);
    d._action = action;
    return(d);
}


/**
 * Only the key name "name" is recognised, and its value is always read from keys[0]. Any other
 * keyName returns null, and a null keyName throws NullPointerException.
 */
public Object convertFetchByParameters(final String[] keys, final String keyName) {
	Object keyValue = null;
	if (keyName.equals("name")) {
		keyValue = parseString(keys[0]);
	}
	return keyValue;
}


}

/*
 * Converts ScratchTillData records between positional String arrays, XML, CSV and typed key
 * parameters for lookups by host name. convertFromServerData and toCSV emit the seven fields
 * alphabetically from cacheOk, while convertToServerData expects hostName first, so the two array
 * layouts differ. XML output writes current values and, when asked, old_ values, skipping any
 * field that holds its unset marker (false, null or Integer.MIN_VALUE). convertFromXmlEx reads
 * those same element names back as keys of a Hashtable. Each method casts its Object argument to
 * ScratchTillData, so any other type raises ClassCastException.
 */
package uk.co.calvanex.system.till.server.mapping;

import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicMappedConverter;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.iface.server.IMappedConverter;
import uk.co.calvanex.system.till.server.ScratchTillData;

/**
 *	This IMappedConverter implementation converts ScratchTillData objects
 *	to and from a String array.
 */
public class ScratchTillMappedConverter
extends BasicMappedConverter
implements IMappedConverter
{
	/* Converts a ScratchTillData object to a String array	*/
	public String[] convertFromServerData(Object serverData)
	{
		ScratchTillData d = (ScratchTillData) serverData;
		Vector v = new Vector();

		// Insertion order here is cacheOk, groupGroupName, hostName, online, recordCount,
		// resendRequest, upToDate, which puts hostName at index 2 of the result.
		v.addElement(toString(d.cacheOk));
		v.addElement(toString(d.groupGroupName));
		v.addElement(toString(d.hostName));
		v.addElement(toString(d.online));
		v.addElement(toString(d.recordCount));
		v.addElement(toString(d.resendRequest));
		v.addElement(toString(d.upToDate));

		// copyInto fills the seven slots in insertion order.
		String[] s = new String[v.size()];
		v.copyInto(s);
		return s;
	}

	/* Converts a String array (key field first) to a ScratchTillData object	*/
	public Object convertToServerData(String[] data, int action)
	{
		ScratchTillData d = new ScratchTillData();
		int i = 0;

		// Reads hostName from index 0 and the other six fields alphabetically after it. The array
		// needs at least seven entries, or ArrayIndexOutOfBoundsException is thrown.
		d.hostName = parseString(data[i++]);
		d.cacheOk = parseBoolean(data[i++]);
		d.groupGroupName = parseString(data[i++]);
		d.online = parseBoolean(data[i++]);
		d.recordCount = parseInteger(data[i++]);
		d.resendRequest = parseInteger(data[i++]);
		d.upToDate = parseBoolean(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts a ScratchTillData object to xml with old values	*/
	public void convertToXmlEx(Object serverData, PrintWriter out)
	{
		// Passes old as true, so both current and old_ elements are written.
		convertToXmlEx(serverData, out, true);
	}

	public void convertToXml3(Object serverData, PrintWriter out, boolean old)
	{
	}
	
	/* Converts a ScratchTillData object to xml with old values
	   (if old == true)	*/
	public void convertToXmlEx(Object serverData, PrintWriter out, boolean old)
	{
		ScratchTillData d = (ScratchTillData) serverData;

		// Only the action attribute varies. The element name and class attribute are fixed text.
		out.println("<ScratchTill class=\"uk.co.calvanex.system.till.server.ScratchTillData\" action=\"" + d._action + "\">");

		// Version manager
		versionManager.toXml(out);

		// opaque data
		OpaqueData opaque = (OpaqueData) d._opaqueData;
		// Opaque data is written only when present, and it comes before any field element.
		if (opaque != null) opaque.toXml(out);

		// Booleans are written only when true, so a false value produces no element at all. For
		// example, online=false yields no online line.
		if (d.cacheOk != false)	out.println("  <cacheOk>" + toString(d.cacheOk) + "</cacheOk>");
		if (old && d.old_cacheOk != false)	out.println("  <old_cacheOk>" + toString(d.old_cacheOk) + "</old_cacheOk>");
		if (d.groupGroupName != null)	out.println("  <groupGroupName>" + toString(d.groupGroupName) + "</groupGroupName>");
		if (old && d.old_groupGroupName != null)	out.println("  <old_groupGroupName>" + toString(d.old_groupGroupName) + "</old_groupGroupName>");
		if (d.hostName != null)	out.println("  <hostName>" + toString(d.hostName) + "</hostName>");
		if (old && d.old_hostName != null)	out.println("  <old_hostName>" + toString(d.old_hostName) + "</old_hostName>");
		if (d.online != false)	out.println("  <online>" + toString(d.online) + "</online>");
		if (old && d.old_online != false)	out.println("  <old_online>" + toString(d.old_online) + "</old_online>");
		// Integer.MIN_VALUE marks an unset integer. A recordCount of 0, or any other value above
		// MIN_VALUE, is still written.
		if (d.recordCount != Integer.MIN_VALUE)	out.println("  <recordCount>" + toString(d.recordCount) + "</recordCount>");
		if (old && d.old_recordCount != Integer.MIN_VALUE)	out.println("  <old_recordCount>" + toString(d.old_recordCount) + "</old_recordCount>");
		if (d.resendRequest != Integer.MIN_VALUE)	out.println("  <resendRequest>" + toString(d.resendRequest) + "</resendRequest>");
		if (old && d.old_resendRequest != Integer.MIN_VALUE)	out.println("  <old_resendRequest>" + toString(d.old_resendRequest) + "</old_resendRequest>");
		if (d.upToDate != false)	out.println("  <upToDate>" + toString(d.upToDate) + "</upToDate>");
		if (old && d.old_upToDate != false)	out.println("  <old_upToDate>" + toString(d.old_upToDate) + "</old_upToDate>");

		out.println("</ScratchTill>");
	}

	/* Converts a ScratchTillData object to old xml	*/
	public void convertToXmlOld(Object serverData, PrintWriter out)
	{
		// Writes the old_ values under the plain element names and adds no opaque data. The result
		// describes the record as it stood before the change.
		ScratchTillData d = (ScratchTillData) serverData;

		out.println("<ScratchTill class=\"uk.co.calvanex.system.till.server.ScratchTillData\" action=\"" + d._action + "\">");

		// Version manager
		versionManager.toXml(out);

		if (d.old_cacheOk != false)	out.println("  <cacheOk>" + toString(d.old_cacheOk) + "</cacheOk>");
		if (d.old_groupGroupName != null)	out.println("  <groupGroupName>" + toString(d.old_groupGroupName) + "</groupGroupName>");
		if (d.old_hostName != null)	out.println("  <hostName>" + toString(d.old_hostName) + "</hostName>");
		if (d.old_online != false)	out.println("  <online>" + toString(d.old_online) + "</online>");
		if (d.old_recordCount != Integer.MIN_VALUE)	out.println("  <recordCount>" + toString(d.old_recordCount) + "</recordCount>");
		if (d.old_resendRequest != Integer.MIN_VALUE)	out.println("  <resendRequest>" + toString(d.old_resendRequest) + "</resendRequest>");
		if (d.old_upToDate != false)	out.println("  <upToDate>" + toString(d.old_upToDate) + "</upToDate>");

		out.println("</ScratchTill>");
	}

	/* Converts xml to ScratchTillData object	*/
	public void convertFromXmlEx(Object serverData, Hashtable values, int action)
	{
		ScratchTillData d = (ScratchTillData) serverData;

		// Each value is looked up by element name. A missing name makes Hashtable.get return null,
		// and that null is passed straight to the parse method.
		d.cacheOk = parseBoolean((String) values.get("cacheOk"));
		d.old_cacheOk = parseBoolean((String) values.get("old_cacheOk"));
		d.groupGroupName = parseString((String) values.get("groupGroupName"));
		d.old_groupGroupName = parseString((String) values.get("old_groupGroupName"));
		d.hostName = parseString((String) values.get("hostName"));
		d.old_hostName = parseString((String) values.get("old_hostName"));
		d.online = parseBoolean((String) values.get("online"));
		d.old_online = parseBoolean((String) values.get("old_online"));
		d.recordCount = parseInteger((String) values.get("recordCount"));
		d.old_recordCount = parseInteger((String) values.get("old_recordCount"));
		d.resendRequest = parseInteger((String) values.get("resendRequest"));
		d.old_resendRequest = parseInteger((String) values.get("old_resendRequest"));
		d.upToDate = parseBoolean((String) values.get("upToDate"));
		d.old_upToDate = parseBoolean((String) values.get("old_upToDate"));

		// set handler state
		d._action = action;
	}

	/* Write CSV header to stream	*/
	@Override
	public void toCSVHeader(PrintWriter out)
	{
		// The seven names after the first column follow the order of the values written by toCSV.
		out.println("SCRATCHTILL,CACHEOK,GROUPNAME,HOSTNAME,IS_ONLINE,RECORDCOUNT,RESENDREQUEST,UPTODATE");
	}
	
	/* Save record to CSV stream	*/
	public void toCSV(Object serverData, PrintWriter out)
	{
		ScratchTillData d = (ScratchTillData) serverData;
		// The field order matches convertFromServerData, starting with cacheOk rather than
		// hostName.
		out.println(toCSVString(d.cacheOk) + "," + toCSVString(d.groupGroupName) + "," + toCSVString(d.hostName) + "," + toCSVString(d.online) + "," + toCSVString(d.recordCount) + "," + toCSVString(d.resendRequest) + "," + toCSVString(d.upToDate));
	}

	/* Converts String inputs to an object array	*/
	public Object[] convertKeyParameters(String[] keys)
	{
		// The array is sized to keys.length, but only index 0 is filled and any extra slots stay
		// null. An empty keys array throws ArrayIndexOutOfBoundsException.
		Object[] obj = new Object[keys.length];
		int i = 0;

		obj[i] = parseString(keys[i]);
		i++;

		return obj;
	}

	/* Converts String inputs to an object array	*/
	public Object[] convertKeyParameters(String[] keys, int max)
	{
		Object[] obj = new Object[keys.length];
		int i = 0;

		// With a single key field, both returns give the same array, so max never changes the
		// result here. ScratchTillByGroupMappedConverter overrides this method and uses the bound
		// to stop after one or two keys.
		obj[i] = parseString(keys[i]);
		if (++i >= max) return obj;
		return obj;
	}

	/* Converts String keys to a ScratchTillData object	*/
	public Object convertToServerDataFromKeys(String[] data, int action)
	{
		ScratchTillData d = new ScratchTillData();
		int i = 0;
		
		// Only hostName is set. Every other field keeps the default that ScratchTillData gives it.
		d.hostName = parseString(data[i++]);

		// set handler state
		d._action = action;

		return d;
	}

	/* Converts String fetchBy keys to a parameter object	*/
	public Object convertFetchByParameters(String[] keys, String keyName)
	{
		// Only "hostName" is recognised, and any other name returns null. A null keyName throws
		// NullPointerException.
		if (keyName.equals("hostName"))
		{
			return parseString(keys[0]);
		}
		return null;
	}

}
